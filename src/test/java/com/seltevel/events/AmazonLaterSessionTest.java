/*
 * Checks that on Amazon a recent recorded click goes unreported when the stored session count
 * shows the app ran before.
 */
package com.seltevel.events;

import static org.junit.Assert.assertNull;

import android.content.Context;

import com.seltevel.TestApp;
import com.seltevel.ads.TutoAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tracking.TrackingServer;

/** A JVM of its own: the session is counted once per process. */
@RunWith(RobolectricTestRunner.class)
public class AmazonLaterSessionTest {
    @Test
    public void laterSessionReportsNothing() throws Exception
    {
        TrackingServer server = new TrackingServer();
        InstallTracker.setTrackingUrl(server.url());
        // the app ran once before this process
        RuntimeEnvironment.getApplication().getSharedPreferences("tutoads", Context.MODE_PRIVATE).edit().putInt("sessions", 1).commit();
        Context context = TestApp.start("Amazon");
        // The click is an hour old, so only the session count can hold the report back.
        TestApp.recordClick(context, "utm_source=seltevel", System.currentTimeMillis() / 1000 - 3600);

        TutoAds.init(context, "42");
        InstallTracker.trackAmazon(context);
        assertNull(server.takeQuery(1));
        server.stop();
    }
}
