package com.kakao.adfit.common.report.core;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Stands in for the ad SDK's constants dump: a class's public static final fields as
 * "NAME=value,...".
 */
public final class n {

    public static String a(Class<?> type) {
        StringBuilder text = new StringBuilder();
        for (Field field : type.getFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) || !Modifier.isFinal(modifiers)) {
                continue;
            }
            Object value;
            try {
                value = field.get(null);
            } catch (IllegalAccessException ex) {
                continue;
            }
            if (text.length() > 0) {
                text.append(',');
            }
            text.append(field.getName()).append('=').append(value);
        }
        return text.toString();
    }
}
