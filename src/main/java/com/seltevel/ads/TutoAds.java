/*
 * Starts the SDK: counts this process's session, stores the production ID, marks the SDK as
 * started and, on devices whose manufacturer is not Amazon, starts Play Store install tracking.
 */
package com.seltevel.ads;

import android.content.Context;

import com.seltevel.events.InstallTracker;
import com.seltevel.utils.Data;
import com.seltevel.utils.Logger;

public class TutoAds {
    public static boolean initialized = false;

    public static void init(Context _context, String _production_id)
    {
        Logger.d("TutoAds", "TutoAds::init with production_id "+_production_id);
        Data.initSharedPreferences(_context);
        Data.setProductionID(_production_id);
        initialized = true;
        if(!Data.isAmazon())
            InstallTracker.trackAndroid(_context);
    }
}
