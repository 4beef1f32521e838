package org.crmedia.crvedemo;

import android.content.Context;

/**
 * Stand-in for the media engine's Java part that hands the application context to its native
 * WebRTC layer (the engine is not served). That layer is not here, so register has nothing to
 * hand the context to.
 */
public class NativeWebRtcContextRegistry {
    public NativeWebRtcContextRegistry() {
    }

    public void register(Context context) {
    }
}
