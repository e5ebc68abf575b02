package com.seltevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.seltevel.ads.TutoAds;
import com.seltevel.events.InstallTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import playstore.PlayStore;
import tracking.TrackingServer;

/**
 * The README's start command: an app that carries the SDK starts on Robolectric's device,
 * installed from the Play Store stand-in with a referrer, and prints the install report
 * that the tracking stand-in received. -Dproduction_id and -Dreferrer set its values.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception
    {
        String production_id = System.getProperty("production_id", "1234");
        String referrer = System.getProperty("referrer", "utm_source=tutoads&utm_campaign=example");
        long now = System.currentTimeMillis() / 1000;

        // the host's part: the device with its Play Store, the app's process with its provider
        Application app = RuntimeEnvironment.getApplication();
        // Click ten minutes ago, install start five minutes ago.
        PlayStore.install(app, referrer, now - 600, now - 300);
        TrackingServer server = new TrackingServer();
        // A maker other than Amazon makes TutoAds.init take the Play Store path; this also creates
        // the app's provider.
        TestApp.start("Google");

        // the app's part
        InstallTracker.setTrackingUrl(server.url());
        TutoAds.init(app, production_id);
        // Lets tasks that init posted to the main looper run before the report is awaited.
        shadowOf(Looper.getMainLooper()).idle();

        // Waits up to ten seconds; null means no report arrived.
        String query = server.takeQuery(10);
        System.out.println("Install report received by the tracking stand-in: " + (query == null ? "none" : server.url() + query));
        server.stop();
    }
}
