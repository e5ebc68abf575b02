/*
 * Plain value holders. AppData carries a bundle ID, and Referrer carries one ad click's bundle ID,
 * production ID, referrer string and timestamp, but exposes only the referrer and timestamp.
 */
package com.seltevel.utils;

public class DataStructures {
    public static class AppData {
        private String bundle_id;

        public AppData(String _bundle_id)
        {
            bundle_id = _bundle_id;
        }

        public String getBundleID()
        {
            return bundle_id;
        }
    }

    public static class Referrer {
        private String bundle_id;
        private int production_id;
        private String referrer;
        /**
         * In seconds; the tests compare it with currentTimeMillis()/1000.
         */
        private long timestamp;

        public Referrer(String _bundle_id, int _production_id, String _referrer, long _timestamp)
        {
            bundle_id = _bundle_id;
            production_id = _production_id;
            referrer = _referrer;
            timestamp = _timestamp;
        }

        public String getReferrer()
        {
            return referrer;
        }

        public long getTimestamp()
        {
            return timestamp;
        }
    }
}
