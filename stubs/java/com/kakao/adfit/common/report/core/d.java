package com.kakao.adfit.common.report.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the ad SDK's crash report: its fields in the order they were put.
 */
public final class d {
    final Map<String, String> a = new LinkedHashMap<>();

    public void put(String key, String value) {
        a.put(key, value);
    }
}
