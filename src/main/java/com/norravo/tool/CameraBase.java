package com.norravo.tool;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Camera capture set-up shared by the SDK's video devices.
 */
public final class CameraBase {
    private static final String TAG = "CameraBase";
    private static Context mAppContext = null;
    private static boolean mHasCamera = false;

    private CameraBase() {
    }

    /**
     * Keeps the application context for capture and notes whether the device has a camera.
     * useCamera2 and useTexture choose the capture API and whether frames stay OES textures.
     */
    public static synchronized void initVideoCatch(Context context, boolean useCamera2, boolean useTexture) {
        mAppContext = context.getApplicationContext();
        mHasCamera = mAppContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        Log.i(TAG, "initVideoCatch hasCamera:" + mHasCamera + " camera2:" + useCamera2 + " texture:" + useTexture);
    }
}
