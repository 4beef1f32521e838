package com.norravo.tool;

import android.content.Context;
import android.util.Log;

/**
 * Holds the application context and OEM ID the SDK was initialised with.
 */
public final class MeetingHelper {
    private static final String TAG = "MeetingHelper";
    private static final MeetingHelper mInstance = new MeetingHelper();
    private Context mAppContext = null;
    private String mOemID = null;

    private MeetingHelper() {
    }

    public static MeetingHelper getInstance() {
        return mInstance;
    }

    /**
     * Returns false when there is no application context to set up with.
     */
    public synchronized boolean init(Context context, String oemID) {
        Context appContext = context == null ? null : context.getApplicationContext();
        if (appContext == null) {
            Log.e(TAG, "init: no application context");
            return false;
        }
        mAppContext = appContext;
        mOemID = oemID;
        return true;
    }
}
