package com.melredor.sdk.utils;

import org.json.JSONObject;

/**
 * String checks: emptiness, and whether the text parses as a JSON object.
 */
public class StringUtils {

    public static boolean isNullorEmpty(String str) {
        // A whitespace-only string counts as non-empty.
        return str == null || str.length() == 0;
    }

    /**
     * True when str parses as a JSON object.
     */
    public static boolean isJsonObject(String str) {
        if (isNullorEmpty(str)) {
            return false;
        }
        try {
            // A JSON array or bare value fails this parse and gives false.
            new JSONObject(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
