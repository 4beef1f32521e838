package com.norravo.sdk;

import android.util.Log;

import com.norravo.sdk.model.SDK_LOG_LEVEL_DEF;

import java.util.Formatter;

/**
 * SDK logging: every line goes to logcat, and info and warning lines also to the SDK log
 * (RTCSDK.writeLog, which drops them until init has succeeded).
 */
public final class CRLog {
    private static final String TAG = "RTCSDK";

    private CRLog() {
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
        RTCSDK.logInfo(msg);
    }

    /**
     * If formatting throws, fmt is logged as it is.
     */
    public static void i(String fmt, Object... args) {
        String msg = fmt;
        try {
            msg = new Formatter().format(fmt, args).toString();
        } catch (Exception e) {
        }
        i(msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
        RTCSDK.getInstance().writeLog(SDK_LOG_LEVEL_DEF.SDKLEVEL_WARN, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
