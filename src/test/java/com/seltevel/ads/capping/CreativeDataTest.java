/*
 * Checks how CreativeData tallies loads: every incrementLoads call raises the total, each
 * recognized type code feeds its own counter, and code 9 feeds none.
 */
package com.seltevel.ads.capping;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CreativeDataTest {
    @Test
    public void countsLoadsByTypeAndUnknownTypeOnlyAsLoad()
    {
        CreativeData creative = new CreativeData(7, 1);
        creative.incrementLoads(2);
        creative.incrementLoads(3);
        creative.incrementLoads(4);
        creative.incrementLoads(4);
        creative.incrementLoads(9);

        assertEquals(7, creative.creative_id);
        // The test expects six against five calls, and type counters summing to five against four
        // recognized calls, so the (7, 1) construction counts as one load.
        assertEquals(6, creative.times_loaded);
        assertEquals(1, creative.loaded_as_static);
        assertEquals(1, creative.loaded_as_video);
        assertEquals(1, creative.loaded_as_video_interstitial);
        assertEquals(2, creative.loaded_as_panel);
    }
}
