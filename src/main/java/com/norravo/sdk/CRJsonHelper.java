package com.norravo.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Turns the maps and lists JS hands over into the JSON text the native side takes. null gives
 * an empty object or array.
 */
final class CRJsonHelper {
    private CRJsonHelper() {
    }

    static String stringMapToJsonStr(Map<String, String> map) {
        return map == null ? "{}" : new JSONObject(map).toString();
    }

    static String objectMapToJsonStr(Map<String, Object> map) {
        return map == null ? "{}" : new JSONObject(map).toString();
    }

    static String stringListToJsonStr(List<String> list) {
        return list == null ? "[]" : new JSONArray(list).toString();
    }
}
