package com.norravo.engine;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.norravo.sdk.RTCMeetingCallback;
import com.norravo.sdk.RTCMgrCallback;
import com.norravo.sdk.RTCQueueCallback;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the native meeting engine (libRTCSDK_Android, which can't be had) and the meeting
 * server it talks to. One small in-process state, shared by the Robolectric shadows of this
 * package; engine-settings.json beside it holds what the server is configured with. Results are
 * posted on the main looper to the callbacks the SDK handed in, as the engine does.
 */
public final class Engine {
    private static Engine sInstance;

    /** What the server is configured with (engine-settings.json). */
    public final JSONObject settings;
    public RTCMgrCallback mgrCallback;
    public RTCQueueCallback queueCallback;
    public RTCMeetingCallback meetingCallback;
    /** The WBMgrHelper given to setWBHelper. */
    public Object wbHelper;
    /** The logged-in user, or null. */
    public String loginUser;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Engine() {
        try (InputStream in = Engine.class.getResourceAsStream("/engine-settings.json")) {
            settings = JSONObject.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("engine-settings.json not readable", e);
        }
    }

    public static synchronized Engine get() {
        if (sInstance == null) {
            sInstance = new Engine();
        }
        return sInstance;
    }

    /** Forgets all state, as a new process would (called by ShadowRTCSDK's resetter). */
    public static synchronized void reset() {
        sInstance = null;
    }

    /** Runs r later on the main looper, as the engine's callbacks arrive. */
    public void post(Runnable r) {
        mainHandler.post(r);
    }

    public void postDelayed(Runnable r, long delayMs) {
        mainHandler.postDelayed(r, delayMs);
    }
}
