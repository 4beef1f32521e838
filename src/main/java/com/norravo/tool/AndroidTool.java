package com.norravo.tool;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.util.Log;
import android.util.TypedValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small Android helpers for the SDK.
 */
public final class AndroidTool {
    private static final String TAG = "AndroidTool";

    private AndroidTool() {
    }

    /**
     * The app's cache directory, ending in "/". Without a context (before init) it is "".
     */
    public static String getAppCachePath(Context context) {
        if (context == null) {
            Log.w(TAG, "getAppCachePath context is null");
            return "";
        }
        return context.getCacheDir().getAbsolutePath() + "/";
    }

    /**
     * Returns whether the directory exists afterwards.
     */
    public static boolean checkAndMakeDir(File file) {
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.exists();
    }

    /**
     * Copies the asset assetName to destPath, replacing what is there. Returns false if the asset
     * can't be read or the file can't be written.
     */
    public static boolean copyAsset(Context context, String destPath, String assetName) {
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(destPath)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (Exception e) {
            Log.w(TAG, "copyAsset " + assetName + " to " + destPath + " fail: " + e);
            return false;
        }
    }

    public static boolean supportOpenGLES20(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return info != null && info.reqGlEsVersion >= 0x20000;
    }

    public static float sp2px(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
