package com.kakao.adfit.common.report.core;

import android.text.TextUtils;

import java.util.ArrayDeque;

/**
 * Stands in for the ad SDK's log buffer: the lines sent along with a crash report.
 */
public final class g {
    /** Only the latest lines are kept, so a long-running app's buffer stays bounded. */
    private static final int MAX_LINES = 100;
    private static final ArrayDeque<String> LINES = new ArrayDeque<>();
    private static boolean started;

    public static synchronized void a() {
        LINES.clear();
        started = true;
    }

    public static synchronized void a(String line) {
        if (!started) {
            return;
        }
        if (LINES.size() == MAX_LINES) {
            LINES.removeFirst();
        }
        LINES.addLast(line);
    }

    /** The lines, one a line. */
    public static synchronized String b() {
        return TextUtils.join("\n", LINES);
    }
}
