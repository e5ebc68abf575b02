/*
 * Checks two things on an Amazon device. First, trackAmazon sends nothing before the SDK starts.
 * Second, once TutoAds.init runs, exactly one report goes out carrying the newest click's
 * referrer, the package name, production ID 42 and platform amazon.
 */
package com.seltevel.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.seltevel.TestApp;
import com.seltevel.ads.TutoAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.time.Duration;

import tracking.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class AmazonInstallTest {
    private TrackingServer server;

    @After
    public void stopServer()
    {
        server.stop();
    }

    @Test
    public void newestClickIsReportedOnceTheSdkStarts() throws Exception
    {
        server = new TrackingServer();
        InstallTracker.setTrackingUrl(server.url());
        Context context = TestApp.start("Amazon");
        long now = System.currentTimeMillis() / 1000;
        // The two clicks are an hour apart; the report must carry the one from an hour ago, not
        // the one from two hours ago.
        TestApp.recordClick(context, "utm_source=older", now - 7200);
        TestApp.recordClick(context, "utm_source=seltevel&utm_campaign=spring", now - 3600);

        InstallTracker.trackAmazon(context);
        assertNull(server.takeQuery(1));

        TutoAds.init(context, "42");
        // Advances the main looper one second so that work posted during init can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("id=com.seltevel&production_app_id=42&platform=amazon&ref="
                + URLEncoder.encode("utm_source=seltevel&utm_campaign=spring", "utf-8"), server.takeQuery(10));
        // A second request here would mean the click was reported twice.
        assertNull(server.takeQuery(1));
    }
}
