package com.seltevel;

import android.content.ContentValues;
import android.content.Context;

import com.seltevel.providers.TutoProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** The host's part in tests: the app's process starting on a device, and clicks of a chosen age. */
public class TestApp {
    public static final String AUTHORITY = "com.seltevel.tutoprovider";

    /** Android creates the manifest's providers as the app's process starts; Robolectric does so when the authority is first touched. */
    public static Context start(String _manufacturer)
    {
        // Set before TutoAds.init, which reads Build.MANUFACTURER to choose the platform.
        ShadowBuild.setManufacturer(_manufacturer);
        Context context = RuntimeEnvironment.getApplication();
        // Only the provider's creation matters, so the client is closed at once.
        context.getContentResolver().acquireContentProviderClient(AUTHORITY).close();
        return context;
    }

    public static void recordClick(Context _context, String _referrer, long _timestamp)
    {
        ContentValues values = new ContentValues();
        values.put(TutoProvider.TABLE_REFERRERS_ROW_BUNDLE_ID, _context.getPackageName());
        // Fixed at 7; the reported production id is the one given to init, as AmazonInstallTest
        // shows.
        values.put(TutoProvider.TABLE_REFERRERS_ROW_PRODUCTION_APP_ID, 7);
        values.put(TutoProvider.TABLE_REFERRERS_ROW_REFERRER, _referrer);
        // Seconds since the epoch; callers pass past times to set the click's age.
        values.put(TutoProvider.TABLE_REFERRERS_ROW_TIMESTAMP, _timestamp);
        _context.getContentResolver().insert(TutoProvider.CONTENT_URI_AD_CLICKS, values);
    }
}
