/*
 * Stand-in for the Play Store, a host that can't be had here: installs into Robolectric's device
 * the package com.android.vending with the install referrer service that the Install Referrer
 * client looks up and binds to; the service answers the referrer that it was given.
 */
package playstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.robolectric.shadows.ShadowPackageManager;

public class PlayStore {
    private static final String PACKAGE_NAME = "com.android.vending";
    private static final long VERSION_CODE = 80837300;
    private static final ComponentName SERVICE = new ComponentName(PACKAGE_NAME, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
    private static final String ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";

    public static void install(Application _application, final String _referrer, final long _click_seconds, final long _install_begin_seconds)
    {
        ShadowPackageManager package_manager = shadowOf(_application.getPackageManager());
        PackageInfo store = new PackageInfo();
        store.packageName = PACKAGE_NAME;
        store.setLongVersionCode(VERSION_CODE);
        package_manager.installPackage(store);
        package_manager.addServiceIfNotPresent(SERVICE);
        package_manager.addIntentFilterForService(SERVICE, new IntentFilter(ACTION));

        shadowOf(_application).setComponentNameAndServiceForBindService(SERVICE, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle _request)
            {
                Bundle details = new Bundle();
                details.putString("install_referrer", _referrer);
                details.putLong("referrer_click_timestamp_seconds", _click_seconds);
                details.putLong("install_begin_timestamp_seconds", _install_begin_seconds);
                details.putBoolean("google_play_instant", false);
                return details;
            }
        });
    }
}
