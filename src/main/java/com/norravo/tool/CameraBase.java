package com.norravo.tool;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Camera capture set-up shared by the SDK's video devices.
 */
public final class CameraBase {
    private static final String TAG = "CameraBase";

    private CameraBase() {
    }

    /**
     * Logs whether the device has a camera, with the capture choices: useCamera2 (the capture
     * API) and useTexture (whether frames stay OES textures).
     */
    public static void initVideoCapture(Context context, boolean useCamera2, boolean useTexture) {
        boolean hasCamera = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        Log.i(TAG, "initVideoCapture hasCamera:" + hasCamera + " camera2:" + useCamera2 + " texture:" + useTexture);
    }
}
