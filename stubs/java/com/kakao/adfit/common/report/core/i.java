package com.kakao.adfit.common.report.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stands in for the ad SDK's installation id: a UUID made once and kept in SharedPreferences.
 */
public final class i {
    private static final String PREFS = "adfit_report";
    private static final String KEY = "installation_id";

    public static synchronized String a(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, id).apply();
        }
        return id;
    }
}
