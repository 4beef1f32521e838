package com.norravo.tool;

import android.content.Context;
import android.util.Log;

/**
 * The SDK's set-up check at init: it needs the application context.
 */
public final class MeetingHelper {
    private static final String TAG = "MeetingHelper";
    private static final MeetingHelper mInstance = new MeetingHelper();

    private MeetingHelper() {
    }

    public static MeetingHelper getInstance() {
        return mInstance;
    }

    /**
     * Returns false when there is no application context to set up with.
     */
    public boolean init(Context context, String oemID) {
        if (context == null || context.getApplicationContext() == null) {
            Log.e(TAG, "init: no application context");
            return false;
        }
        return true;
    }
}
