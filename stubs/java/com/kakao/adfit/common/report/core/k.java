package com.kakao.adfit.common.report.core;

import android.os.Environment;
import android.os.StatFs;

/**
 * Stands in for the ad SDK's storage info: free and total space of the data dir.
 */
public final class k {
    private static final float GB = 1024f * 1024f * 1024f;

    private static StatFs d() {
        return new StatFs(Environment.getDataDirectory().getPath());
    }

    /** Free space in GB. */
    public static float a() {
        return d().getAvailableBytes() / GB;
    }

    /** Total space in GB. */
    public static float b() {
        return d().getTotalBytes() / GB;
    }

    /** Free space in percent of the total. */
    public static float c() {
        StatFs stat = d();
        long total = stat.getTotalBytes();
        return total == 0 ? 0f : 100f * stat.getAvailableBytes() / total;
    }
}
