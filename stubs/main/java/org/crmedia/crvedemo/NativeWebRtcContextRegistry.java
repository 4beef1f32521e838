package org.crmedia.crvedemo;

import android.content.Context;

/**
 * Stand-in for the media engine's Java part that hands the application context to its native
 * WebRTC layer (the engine is not served). Here it keeps the application context, once
 * registered, for the process.
 */
public class NativeWebRtcContextRegistry {
    private static Context sAppContext = null;

    public NativeWebRtcContextRegistry() {
    }

    public void register(Context context) {
        sAppContext = context.getApplicationContext();
    }
}
