/*
 * Exercises DataManager and TutoProvider on Robolectric's device. Of clicks stored for this
 * package and for another, only this package's come back, and only once. The provider answers null
 * for a path it does not serve.
 */
package com.seltevel.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.seltevel.TestApp;
import com.seltevel.utils.DataStructures.Referrer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    @Test
    public void clicksForThisAppAreHandedOnOnce()
    {
        Context context = TestApp.start("Google");
        long now = System.currentTimeMillis() / 1000;
        DataManager.setAdClick(context, context.getPackageName(), "utm_source=mine", 42);
        DataManager.setAdClick(context, "com.other.game", "utm_source=other", 42);

        ArrayList<Referrer> referrers = DataManager.getReferrers(context);
        assertEquals(1, referrers.size());
        assertEquals("utm_source=mine", referrers.get(0).getReferrer());
        // Expects the stored time within two seconds of now, measured in seconds.
        assertTrue(Math.abs(referrers.get(0).getTimestamp() - now) <= 2);
        // A second read comes back empty, so getReferrers hands each click on only once.
        assertTrue(DataManager.getReferrers(context).isEmpty());
    }

    @Test
    public void providerAnswersNoRowsForUriItDoesNotServe()
    {
        Context context = TestApp.start("Google");
        // A URI under the provider's authority but with a path it does not serve yields null, not
        // an empty cursor.
        assertNull(context.getContentResolver().query(Uri.parse("content://" + TestApp.AUTHORITY + "/clicks"), null, null, null, null));
    }
}
