package com.dranerel.aptrentchart.helper;

import android.graphics.Color;

/**
 * Line colours of the charts: one per area line, and the complex, dong and sigungu series.
 */
public class ApartColor {

    /**
     * There are only eight entries; an index past 7 throws, so more area lines need wrapping.
     */
    public static final int[] SMALL_COLORS = {
            Color.rgb(25, 118, 210), Color.rgb(211, 47, 47), Color.rgb(56, 142, 60), Color.rgb(245, 124, 0),
            Color.rgb(123, 31, 162), Color.rgb(0, 151, 167), Color.rgb(194, 24, 91), Color.rgb(93, 64, 55)
    };

    /**
     * These three repeat SMALL_COLORS entries 1, 0 and 2.
     */
    public static final int COLOR_APT = Color.rgb(211, 47, 47);
    public static final int COLOR_DONGS = Color.rgb(25, 118, 210);
    public static final int COLOR_SIGUNGU = Color.rgb(56, 142, 60);
}
