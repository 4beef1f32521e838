/*
 * Typed JSONObject readers that return the caller's default only when the key is absent; a present
 * key goes to the strict getter, which throws JSONException if its value cannot be converted to
 * that type.
 */
package com.norravo.sdk

import org.json.JSONObject

fun JSONObject.getStringVal(key: String, defVal: String = ""): String {
    if (!this.has(key)) {
        return defVal
    }
    return this.getString(key)
}

fun JSONObject.getIntVal(key: String, defVal: Int = 0): Int {
    if (!this.has(key)) {
        return defVal
    }
    return this.getInt(key)
}

fun JSONObject.getLongVal(key: String, defVal: Long = 0): Long {
    if (!this.has(key)) {
        return defVal
    }
    return this.getLong(key)
}

fun JSONObject.getBooleanVal(key: String, defVal: Boolean = false): Boolean {
    if (!this.has(key)) {
        return defVal
    }
    return this.getBoolean(key)
}
