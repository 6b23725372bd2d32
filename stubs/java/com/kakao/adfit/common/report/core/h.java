package com.kakao.adfit.common.report.core;

import android.content.Context;
import android.content.pm.FeatureInfo;

/**
 * Stands in for the ad SDK's device features: the system's available features, one a line.
 */
public final class h {

    public static String a(Context context) {
        FeatureInfo[] features = context.getPackageManager().getSystemAvailableFeatures();
        StringBuilder text = new StringBuilder();
        if (features != null) {
            for (FeatureInfo feature : features) {
                // The OpenGL ES entry has no name, only a version.
                text.append(feature.name != null ? feature.name : "glEsVersion=" + feature.getGlEsVersion())
                        .append('\n');
            }
        }
        return text.toString();
    }
}
