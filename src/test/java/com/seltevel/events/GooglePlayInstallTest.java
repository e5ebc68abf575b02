package com.seltevel.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.seltevel.ads.TutoAds;
import com.seltevel.utils.Data;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import playstore.PlayStore;
import tracking.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayInstallTest {
    private TrackingServer server;
    private Application app;

    @Before
    public void startServer() throws Exception
    {
        server = new TrackingServer();
        InstallTracker.setTrackingUrl(server.url());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer()
    {
        server.stop();
    }

    private void startSdk()
    {
        TutoAds.init(app, "42");
        // Runs the work that init queued on the main looper, so the report can go out before the
        // assertion starts waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playStoreReferrerIsReportedOnce() throws Exception
    {
        PlayStore.install(app, "utm_source=seltevel&utm_campaign=spring", 1700000000L, 1700000600L);
        startSdk();
        assertEquals("id=com.seltevel&production_app_id=42&platform=android&ad_click_timestamp=1700000000"
                + "&install_start_timestamp=1700000600&instant_experience_launched=0&ref="
                + URLEncoder.encode("utm_source=seltevel&utm_campaign=spring", "utf-8"), server.takeQuery(10));

        startSdk();
        assertNull(server.takeQuery(1));
    }

    @Test
    public void withoutPlayStoreNothingIsSent() throws Exception
    {
        startSdk();
        assertNull(server.takeQuery(1));
        assertFalse(Data.getBooleanValue(app, "app_install_tracked", false));
    }
}
