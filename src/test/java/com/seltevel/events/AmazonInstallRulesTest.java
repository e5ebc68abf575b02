/*
 * Checks the cases in which trackAmazon sends no install report: a non-Amazon manufacturer, no
 * recorded ad click, and a click 72 hours old. Each test sets up through TestApp.
 * assertNothingSent then starts the SDK, calls trackAmazon and waits one second for a request.
 */
package com.seltevel.events;

import static org.junit.Assert.assertNull;

import android.content.Context;

import com.seltevel.TestApp;
import com.seltevel.ads.TutoAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tracking.TrackingServer;

/** Each test starts the SDK first, so that only the rule under test can hold the report back. */
@RunWith(RobolectricTestRunner.class)
public class AmazonInstallRulesTest {
    private TrackingServer server;
    /**
     * Seconds since the epoch, the unit that recorded click timestamps use.
     */
    private final long now = System.currentTimeMillis() / 1000;

    @Before
    public void startServer() throws Exception
    {
        server = new TrackingServer();
        InstallTracker.setTrackingUrl(server.url());
    }

    @After
    public void stopServer()
    {
        server.stop();
    }

    private void assertNothingSent(Context _context) throws Exception
    {
        TutoAds.init(_context, "42");
        InstallTracker.trackAmazon(_context);
        assertNull(server.takeQuery(1));
    }

    @Test
    public void notAmazonReportsNothing() throws Exception
    {
        Context context = TestApp.start("Google");
        // The click is an hour old, so only the manufacturer can hold the report back.
        TestApp.recordClick(context, "utm_source=seltevel", now - 3600);
        assertNothingSent(context);
    }

    @Test
    public void noReferrerReportsNothing() throws Exception
    {
        assertNothingSent(TestApp.start("Amazon"));
    }

    @Test
    public void clickOf72HoursOrMoreReportsNothing() throws Exception
    {
        Context context = TestApp.start("Amazon");
        // Exactly 72 hours already counts as too old, so the boundary itself is excluded.
        TestApp.recordClick(context, "utm_source=seltevel", now - 72 * 3600);
        assertNothingSent(context);
    }
}
