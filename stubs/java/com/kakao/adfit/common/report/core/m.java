package com.kakao.adfit.common.report.core;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Stands in for the ad SDK's memory info: free and total RAM.
 */
public final class m {
    private static final float MB = 1024f * 1024f;

    private static ActivityManager.MemoryInfo c(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    /** Free RAM in MB. */
    public static float a(Context context) {
        return c(context).availMem / MB;
    }

    /** Free RAM in percent of the total. */
    public static float b(Context context) {
        ActivityManager.MemoryInfo info = c(context);
        return info.totalMem == 0 ? 0f : 100f * info.availMem / info.totalMem;
    }

    /**
     * Total RAM in MB. With no Context to reach MemoryInfo, it reads MemTotal of /proc/meminfo,
     * which MemoryInfo.totalMem comes from; 0 when unreadable.
     */
    public static float a() {
        try (BufferedReader in = new BufferedReader(new FileReader("/proc/meminfo"))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith("MemTotal:")) {
                    return Long.parseLong(line.replaceAll("[^0-9]", "")) / 1024f;
                }
            }
        } catch (IOException | NumberFormatException ex) {
            // unreadable: 0 below
        }
        return 0f;
    }
}
