package com.kakao.adfit.ads;

/**
 * Stands in for the ad SDK's settings holder: {@code j} set to true keeps the crash report library
 * off (its initialization is skipped).
 */
public final class h {
    public static boolean j;
}
