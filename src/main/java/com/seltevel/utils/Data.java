/*
 * Static helpers over one private SharedPreferences file and the device. They count app sessions
 * once per process, keep the production ID in memory, read and write boolean flags, tell Amazon
 * devices from others, and read the package name and version. They also list installed packages
 * whose content provider authority ends in the provider suffix.
 */
package com.seltevel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Build;

import com.seltevel.utils.DataStructures.AppData;

import java.util.ArrayList;

public class Data {
    private static final String PREFERENCES_NAME = "tutoads";
    private static final String KEY_SESSIONS = "sessions";
    private static final String PROVIDER_SUFFIX = ".tutoprovider";

    /**
     * Keeps the session count from rising more than once per process, however many callers
     * initialize.
     */
    private static boolean preferences_initialized = false;
    /**
     * Stays false until initSharedPreferences runs, then is true only if the count it stored is 1.
     */
    private static boolean first_session = false;
    private static String production_id = null;

    private static SharedPreferences getPreferences(Context _context)
    {
        return _context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void initSharedPreferences(Context _context)
    {
        if(preferences_initialized)
            return;
        preferences_initialized = true;
        SharedPreferences preferences = getPreferences(_context);
        // A missing key reads as 0, so the very first session stores 1; a stored 3 becomes 4, and
        // first_session is false.
        int sessions = preferences.getInt(KEY_SESSIONS, 0) + 1;
        preferences.edit().putInt(KEY_SESSIONS, sessions).apply();
        first_session = sessions == 1;
    }

    /**
     * Initializes on demand, so the answer is right even if this is called before TutoAds.init.
     */
    public static boolean isFirstSession(Context _context)
    {
        initSharedPreferences(_context);
        return first_session;
    }

    public static boolean getBooleanValue(Context _context, String _key, boolean _default)
    {
        return getPreferences(_context).getBoolean(_key, _default);
    }

    public static void setKeyValue(Context _context, String _key, boolean _value)
    {
        getPreferences(_context).edit().putBoolean(_key, _value).apply();
    }

    public static String getProductionID()
    {
        return production_id;
    }

    public static void setProductionID(String _production_id)
    {
        production_id = _production_id;
    }

    public static boolean isAmazon()
    {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static String getPlatformName()
    {
        return isAmazon() ? "amazon" : "android";
    }

    public static String getBundleID(Context _context)
    {
        return _context.getPackageName();
    }

    public static String getAppVersion(Context _context)
    {
        try {
            return _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionName;
        }catch (PackageManager.NameNotFoundException e){
            // Gives null when the package manager cannot find this package.
            return null;
        }
    }

    public static ArrayList<AppData> getAppList(Context _context)
    {
        ArrayList<AppData> apps = new ArrayList<AppData>();
        for(PackageInfo package_info : _context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS)) {
            if(package_info.providers == null)
                continue;
            for(ProviderInfo provider : package_info.providers) {
                // Strips the suffix to get the bundle ID: com.seltevel.tutoprovider yields
                // com.seltevel. Packages with no providers were skipped above.
                if(provider.authority != null && provider.authority.endsWith(PROVIDER_SUFFIX))
                    apps.add(new AppData(provider.authority.substring(0, provider.authority.length() - PROVIDER_SUFFIX.length())));
            }
        }
        return apps;
    }
}
