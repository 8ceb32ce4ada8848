/*
 * Holds static animation data for two layered parts, fore and aft. The per-frame bounds tables are
 * fixed in code, and the frame data is loaded from raw resources by parseData. parseData must run
 * before frameDataFore or frameDataAft is read, because both are null until then.
 */
package com.melneria.metamorphabet.custom;

import com.melneria.metamorphabet.R;
import com.melneria.metamorphabet.system.CloudAnimParser;

public class ostrichAnimData {
    /**
     * These fields are static and shared by all callers, and parseData assigns both tables
     * together.
     */
    public static CustomArray<CustomArray<IntArray>> frameDataFore;
    public static CustomArray<CustomArray<IntArray>> frameDataAft;
    /**
     * Each bounds table below has 64 rows, so its length must match this count.
     */
    public static int totalFrames = 64;
    public static int loopFrame = 17;
    public static double aftOffsetX = 5;
    public static double aftOffsetY = 9;
    /**
     * Each row holds four ints and rows are indexed by frame number, so changing totalFrames means
     * adding or removing rows here and in frameBoundsAft.
     */
    public static int frameBoundsFore[][] = {{7,11,33,28},{7,11,33,28},{7,11,33,29},{7,11,33,29},{7,10,33,30},{6,10,33,31},{6,9,33,32},{5,8,33,34},{5,7,33,35},{4,6,33,37},{4,5,33,39},{3,3,33,40},{3,2,34,41},{3,2,34,42},{3,1,34,42},{2,1,34,43},{2,1,34,43},{2,1,34,42},{3,1,34,42},{3,1,34,41},{3,1,34,41},{3,1,34,41},{3,1,34,41},{3,1,34,41},{3,1,34,41},{3,1,34,41},{2,1,34,41},{2,1,34,40},{2,1,34,41},{2,1,34,41},{2,1,34,41},{2,1,34,40},{2,1,34,40},{2,1,34,41},{2,1,34,41},{2,1,34,41},{2,1,34,41},{2,1,34,41},{2,1,34,42},{2,1,34,42},{2,1,34,42},{2,1,34,42},{3,1,34,42},{3,1,34,43},{3,1,34,43},{3,1,34,43},{3,1,34,44},{3,1,34,44},{3,1,34,44},{3,1,34,44},{2,1,34,44},{2,1,34,44},{2,1,34,44},{2,1,34,44},{2,1,34,44},{2,1,34,44},{2,1,34,44},{2,1,34,44},{2,1,34,44},{2,1,34,44},{2,1,34,44},{2,1,34,43},{2,1,34,43},{2,1,34,43}};
    public static int frameBoundsAft[][] = {{9,3,15,11},{9,3,15,11},{9,3,15,11},{9,3,14,12},{9,3,14,12},{9,3,14,14},{9,3,15,15},{9,3,16,16},{9,3,16,18},{9,3,17,19},{8,3,18,21},{8,3,19,22},{8,3,20,23},{8,3,20,24},{8,3,21,25},{8,3,21,25},{8,3,21,25},{9,2,21,25},{9,2,21,25},{9,1,22,25},{9,1,22,25},{9,1,22,26},{10,2,21,26},{9,2,21,26},{9,2,20,27},{9,3,20,27},{9,3,20,27},{9,3,19,27},{8,3,18,27},{8,3,17,28},{7,3,16,28},{7,3,15,28},{7,3,15,28},{6,4,15,28},{6,4,15,28},{6,4,15,28},{6,4,15,28},{5,4,15,28},{5,4,15,28},{5,4,15,27},{4,4,15,27},{4,4,15,27},{3,3,14,27},{2,3,14,27},{1,3,14,27},{1,3,14,27},{2,4,14,26},{3,4,14,26},{2,4,15,25},{2,4,15,25},{2,4,15,24},{2,4,15,24},{2,4,15,24},{2,4,15,24},{3,4,14,25},{3,4,14,24},{3,4,14,25},{4,4,14,24},{4,4,14,24},{5,4,15,24},{5,4,17,25},{6,4,18,25},{7,3,19,25},{7,3,20,25}};
    public static void parseData() {
        // Each resource is parsed into nested arrays of IntArray, and calling parseData again
        // replaces both tables.
        frameDataFore = CloudAnimParser.loadAndParseResource(R.raw.ostrich_fore);
        frameDataAft = CloudAnimParser.loadAndParseResource(R.raw.ostrich_aft);
    }
}
