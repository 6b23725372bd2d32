package com.kakao.adfit.common.report.core;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stands in for the ad SDK's package helper: permission check and the app's version.
 */
public final class e {

    public static boolean a(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The app's versionName, null when unknown. */
    public static String a(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            return null;
        }
    }

    /** The app's versionCode, 0 when unknown. */
    @SuppressWarnings("deprecation")
    public static int b(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            return 0;
        }
    }
}
