/*
 * Treats null and whitespace-only text alike as null, and toInt turns null or text such as " 12a"
 * into 0.
 */
package com.seltano.mobileid.util;

public class StringUtil {

    public static boolean isNull(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
