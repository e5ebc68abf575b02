/*
 * Collects install attribution data from one of two sources and reports it with one HTTP GET.
 * trackAmazon runs only when Data.isAmazon is true and this is the first session; it takes the
 * newest referrer that sibling apps stored through DataManager and accepts it only inside the time
 * window. trackAndroid reads the install referrer client once per install, guarded by a preference
 * flag. Both fill the shared static fields and call trackInstall, which polls every second through
 * the handler until the production ID and TutoAds initialization are present, then builds the
 * query string and sends it from a background thread.
 */
package com.seltevel.events;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.seltevel.ads.TutoAds;
import com.seltevel.providers.DataManager;
import com.seltevel.utils.Data;
import com.seltevel.utils.DataStructures.Referrer;
import com.seltevel.utils.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class InstallTracker {
    /**
     * Retry interval in milliseconds for postDelayed while waiting for core initialization.
     */
    private static final int POST_DELAY = 1000;
    /**
     * Compared with a difference of Unix seconds in trackAmazon, so this limit is in seconds.
     */
    private static final long TIME_LIMIT = 259200; //72 hours
    /**
     * Ends with '?', so the params string from trackInstall is appended directly; setTrackingUrl
     * can replace it.
     */
    private static String tracking_url = "https://tracy.tutoads.tv/v3/install?";
    /**
     * These statics are written by trackAmazon or trackAndroid and read by trackInstall; null
     * values are left out of the query, except ref, which is then sent as the literal text null.
     */
    private static String install_referrer = null;
    private static String bundle_id;
    private static String app_version;
    private static String ad_click_timestamp = null;
    private static String install_start_timestamp = null;
    private static String instant_experience_launched = null;

    /**
     * Created when the class loads, so it is bound to that thread's Looper and the retries of
     * waitForCoreInit run there.
     */
    private static Handler handler = new Handler();
    /**
     * Re-posts itself every POST_DELAY ms until isCoreInitialized holds, then calls trackInstall,
     * which checks the same condition again before sending.
     */
    private static final Runnable waitForCoreInit = new Runnable() {
        public void run() {
            if(!isCoreInitialized())
            {
                handler.postDelayed(waitForCoreInit, POST_DELAY);
            }
            else
            {
                trackInstall();
            }
        }
    };

    /**
     * Sends the request on a new thread so the caller never blocks on the network; every exception
     * is logged and swallowed, so a failed report is not retried.
     */
    private static void callUrl(String _url, String _params)
    {
        final String url = _url+_params;
        Logger.d("TutoAds", "InstallTracker::callUrl: Tracking URL: "+url);
        Thread thread = new Thread(() -> {
            try{
                URL obj = new URL(url);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("GET");
                // Reading the response code sends the request and waits for the reply; the body is
                // never read.
                con.getResponseCode();
                con.disconnect();
            }catch (MalformedURLException e){
                Logger.d("TutoAds", "InstallTracker::callUrl:MalformedURLException");
                e.printStackTrace();
            }catch (IOException e){
                Logger.d("TutoAds", "InstallTracker::callUrl:IOException");
                e.printStackTrace();
            }catch (Exception e){
                Logger.d("TutoAds", "InstallTracker::callUrl:Exception");
                e.printStackTrace();
            }
        });
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    /**
     * trackInstall sends the production ID as production_app_id, so sending waits until it is
     * non-empty and not "0" and TutoAds has finished initializing.
     */
    private static boolean isCoreInitialized()
    {
        if(Data.getProductionID() == null || Data.getProductionID().isEmpty() || Data.getProductionID().equals("0"))
            return false;
        if (!TutoAds.initialized)
            return false;
        return true;
    }

    public static void setTrackingUrl(String _url)
    {
        InstallTracker.tracking_url = _url;
    }

    /**
     * DataManager.getReferrers also deletes the rows it returns, so the referrers are consumed
     * even when the checks below reject them.
     */
    public static void trackAmazon(Context _context)
    {
        if(!Data.isAmazon()) {
            Logger.d("TutoAds", "InstallTracker::trackAmazon: On Android Install Tracker is disabled");
            return;
        }

        if(!Data.isFirstSession(_context)) {
            Logger.d("TutoAds", "InstallTracker::trackAmazon: This is not first session");
            return;
        }

        ArrayList<Referrer> referrers = DataManager.getReferrers(_context);
        if(referrers.size() == 0) {
            Logger.d("TutoAds", "InstallTracker::trackAmazon: Missing referrers");
            return;
        }
        // Keeps the referrer with the largest timestamp, the most recent click; on a tie the
        // element found first stays.
        Referrer referrer = referrers.get(0);
        for(Referrer ref : referrers) {
            if(ref.getTimestamp() > referrer.getTimestamp())
                referrer = ref;
        }

        // Both sides are Unix seconds; for example, a click at 1000 with now at 1300 gives 300,
        // which passes both checks below.
        long time_diff = (System.currentTimeMillis() / 1000) - referrer.getTimestamp();

        if(time_diff <= 0)
        {
            //app was installed before user tapped on ad
            Logger.d("TutoAds", "InstallTracker::trackAmazon: App was installed before user clicked on ad");
            return;
        }

        if(time_diff >= TIME_LIMIT) {
            Logger.d("TutoAds", "InstallTracker::trackAmazon: App was installed after 72hours limit");
            return;
        }

        // This path sets no click, install or instant values, so unless trackAndroid set them
        // earlier in the process those parameters are omitted.
        install_referrer = referrer.getReferrer();
        bundle_id = Data.getBundleID(_context);
        app_version = Data.getAppVersion(_context);

        trackInstall();
    }

    /**
     * Does nothing once the app_install_tracked preference is true; the flag is set right after
     * trackInstall is called, even if that call only schedules the send while core init is
     * pending.
     */
    public static void trackAndroid(final Context _context)
    {
        try {
            if (!Data.getBooleanValue(_context, "app_install_tracked", false)) {
                final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(_context).build();
                referrerClient.startConnection(new InstallReferrerStateListener() {
                    @Override
                    public void onInstallReferrerSetupFinished(int responseCode) {
                        switch (responseCode) {
                            case InstallReferrerClient.InstallReferrerResponse.OK:
                                // Connection established
                                ReferrerDetails response = null;
                                try {
                                    // If this throws RemoteException, the flag stays false and a
                                    // later call to trackAndroid tries again.
                                    response = referrerClient.getInstallReferrer();

                                    bundle_id = Data.getBundleID(_context);
                                    app_version = Data.getAppVersion(_context);
                                    install_referrer = response.getInstallReferrer();
                                    // Both timestamps are seconds, sent as decimal strings; the
                                    // instant flag is sent as "1" or "0".
                                    ad_click_timestamp = String.valueOf(response.getReferrerClickTimestampSeconds());
                                    install_start_timestamp = String.valueOf(response.getInstallBeginTimestampSeconds());
                                    instant_experience_launched = response.getGooglePlayInstantParam() ? "1" : "0";

                                    trackInstall();

                                    Data.setKeyValue(_context, "app_install_tracked", true);
                                } catch (RemoteException e) {
                                    Logger.d("TutoAds", "InstallTracker::startTracker: Error " + Log.getStackTraceString(e));
                                }
                                break;
                            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                                // API not available in the current Play Store app.
                                Logger.d("TutoAds", "InstallTracker::startTracker: Error API not available on the current Play Store app.");
                                break;
                            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                                // Connection couldn't be established.
                                Logger.d("TutoAds", "InstallTracker::startTracker: Error Connection couldn't be established.");
                                break;
                        }
                        // Runs after every setup result, including codes the switch does not list.
                        referrerClient.endConnection();
                    }

                    @Override
                    public void onInstallReferrerServiceDisconnected() {
                    }
                });
            }
        }
        catch (Exception e){
        }
    }

    /**
     * If the core is not ready, this only schedules waitForCoreInit; the statics are read when
     * that retry succeeds, so values set in the meantime are the ones sent.
     */
    private static void trackInstall()
    {
        if(!isCoreInitialized())
        {
            handler.postDelayed(waitForCoreInit, POST_DELAY);
            return;
        }
        // Example with bundle_id com.x, production ID 42, app version 1.0 and nothing else set:
        // id=com.x&production_app_id=42&platform=<name>&app_version=1.0&ref=null.
        String params = "id="+bundle_id;
        params += "&production_app_id="+Data.getProductionID();
        params += "&platform="+Data.getPlatformName();
        if(app_version != null)
            params += "&app_version="+app_version;
        if(ad_click_timestamp != null)
            params += "&ad_click_timestamp="+ad_click_timestamp;
        if(install_start_timestamp != null)
            params += "&install_start_timestamp="+install_start_timestamp;
        if(instant_experience_launched != null)
            params += "&instant_experience_launched="+instant_experience_launched;
        if(install_referrer != null) {
            try {
                // Only the referrer is URL-encoded, because it can itself hold & and = characters
                // that would otherwise split into extra parameters; if encoding fails, ref is left
                // out entirely.
                params += "&ref=" + URLEncoder.encode(install_referrer, "utf-8");
            }catch(UnsupportedEncodingException e){
                Logger.d("TutoAds", "InstallTracker::trackInstall:UnsupportedEncodingException");
                e.printStackTrace();
            }
        }
        else {
            params += "&ref=null";
        }
        InstallTracker.callUrl(tracking_url, params);
    }
}
