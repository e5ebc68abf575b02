/*
 * Passes ad-click referrers between apps through content providers. setAdClick writes a click row
 * into this app's own TutoProvider, tagged with a target bundle ID. getReferrers, running in the
 * target app, asks the provider of each app in Data.getAppList for rows whose bundle_id is this
 * package. It copies each match into a Referrer and deletes that row, so a stored click is
 * normally returned once.
 */
package com.seltevel.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.seltevel.utils.Data;
import com.seltevel.utils.DataStructures.AppData;
import com.seltevel.utils.DataStructures.Referrer;
import com.seltevel.utils.Logger;

import java.util.ArrayList;

public class DataManager {
    public static ArrayList<Referrer> getReferrers(Context context) {
        String bundle_id;
        int production_id;
        String referrer;
        Long timestamp;
        ArrayList<AppData> apps = Data.getAppList(context);
        Cursor cursor;

        ArrayList<Referrer> referrers = new ArrayList<Referrer>();
        for (AppData app : apps) {
            try {
                // LIKE treats '_' in the package name as a wildcard; the equals check below keeps
                // only exact matches.
                String wh_cls = "bundle_id LIKE ?";
                // The authority is the other app's bundle ID plus .tutoprovider; for an app
                // without that provider the query returns null or throws, and the app is skipped
                // either way.
                cursor = context.getContentResolver().query(Uri.parse("content://" + app.getBundleID() + ".tutoprovider/referrers"), null, wh_cls, new String[]{context.getPackageName()}, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            bundle_id = cursor.getString(cursor.getColumnIndex("bundle_id"));
                            production_id = cursor.getInt(cursor.getColumnIndex("production_app_id"));
                            referrer = cursor.getString(cursor.getColumnIndex("referrer"));
                            timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));

                            if (bundle_id.equals(context.getPackageName())) {
                                referrers.add(new Referrer(bundle_id, production_id, referrer, timestamp));
                                try {
                                    // Deletes by the exact row just read so the same click is not
                                    // returned by a later call; if the delete fails, the row can
                                    // be returned again.
                                    String delete_wh_cls = "bundle_id LIKE ? AND referrer LIKE ? AND timestamp = ?";
                                    context.getContentResolver().delete(Uri.parse("content://" + app.getBundleID() + ".tutoprovider/referrers"), delete_wh_cls, new String[]{bundle_id, referrer, String.valueOf(timestamp)});
                                }catch (SQLiteException e){
                                }
                            }
                        }
                        while(cursor.moveToNext());
                    }
                    cursor.close();
                }
            }
            catch (Exception e){
            }
        }
        // Empty when no app holds matching rows; order follows the app list, then cursor order.
        return referrers;
    }

    /**
     * Stores the current time in Unix seconds, which trackAmazon later compares with its own
     * clock. CONTENT_URI_AD_CLICKS is null until TutoProvider.onCreate runs, so an insert before
     * that fails and is only logged.
     */
    public static void setAdClick(Context _context, String _bundle_id, String _referrer, int _production_id)
    {
        ContentValues values = new ContentValues();
        values.put(TutoProvider.TABLE_REFERRERS_ROW_BUNDLE_ID, _bundle_id);
        values.put(TutoProvider.TABLE_REFERRERS_ROW_PRODUCTION_APP_ID, _production_id);
        values.put(TutoProvider.TABLE_REFERRERS_ROW_REFERRER, _referrer);
        values.put(TutoProvider.TABLE_REFERRERS_ROW_TIMESTAMP, System.currentTimeMillis()/1000);
        Logger.d("TutoAds", "DataManager:setAdClick with bundle_id "+_bundle_id+" prod_app_id "+_production_id+" referrer "+_referrer);
        try {
            _context.getContentResolver().insert(TutoProvider.CONTENT_URI_AD_CLICKS, values);
        }catch (Exception e){
            Logger.d("TutoAds", "DataManager:setAdClick Invalid authority exception");
        }
    }
}
