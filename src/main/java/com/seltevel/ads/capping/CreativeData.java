/*
 * Counts loads of one creative, in total and per type code; the constructor counts the first load,
 * so a new instance starts with times_loaded at 1.
 */
package com.seltevel.ads.capping;

public class CreativeData {
    public int creative_id = 0;
    public int times_loaded = 0;
    public int loaded_as_static = 0;
    public int loaded_as_video_interstitial = 0;
    public int loaded_as_video = 0;
    public int loaded_as_panel = 0;

    public CreativeData(int _crid, int _type)
    {
        creative_id = _crid;
        incrementLoads(_type);
    }

    public void incrementLoads(int _type)
    {
        times_loaded++;
        // Codes outside 1 to 4 raise only times_loaded, so the four per-type counters can sum to
        // less than it.
        switch(_type)
        {
            case 1:
                loaded_as_static++;
                break;
            case 2:
                loaded_as_video++;
                break;
            case 3:
                loaded_as_video_interstitial++;
                break;
            case 4:
                loaded_as_panel++;
                break;
        }
    }
}
