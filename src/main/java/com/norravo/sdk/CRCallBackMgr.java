/*
 * Keeps an ordered list of listeners of one type and delivers an event to each by passing them,
 * one at a time, to a PostHandler. Registering and clearing must happen on the main thread:
 * registering from another thread throws, and clearing from another thread does nothing.
 * Unregistering from another thread is posted to the main looper instead. A shared dispatch cursor
 * lets a listener remove itself or an earlier listener during dispatch without the next listener
 * being skipped.
 */
package com.norravo.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

class CRCallBackMgr<E> {
    /**
     * Unsynchronized; register, unregister and clear only change it on the main thread.
     */
    private ArrayList<E> mCallbacks = new ArrayList();
    /**
     * Index of the next listener nextCallback hands out. Each dispatch resets it to 0, and
     * removals before it shift it down.
     */
    private int mDispatchIndex = 0;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mName = null;

    CRCallBackMgr(String name) {
        mName = name;
    }

    /**
     * 注册回调接口
     *
     * @param callback
     */
    public void registerCallback(E callback) {
        String callbackName;
        if (callback == null) {
            CRLog.w(mName + " registerCallback callback is null");
            return;
        }

        callbackName = callback.toString();
        // Shortened only for the log text; the list stores the object itself.
        callbackName = callbackName.replace("com.cloudroom.cloudroom", "");
        // Unlike unregisterCallback, this throws rather than posting to the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            CRLog.w(mName + " registerCallback(" + callbackName + "), Please call in the main thread!");
            throw new RuntimeException(mName + " registerCallback, not call in main thread!");
        }

        // contains uses equals, so a listener registered twice still gets each event once.
        if (mCallbacks.contains(callback)) {
            return;
        }

        try {
            // Appended at the end. If this runs during a dispatch, the loop reads the size at each
            // step, so the new listener also gets the current event.
            mCallbacks.add(callback);
            CRLog.i(mName + " registerCallback callback:" + callbackName + " Callbacks:"
                    + mCallbacks.size());
        } catch (Exception ex) {
            CRLog.i(mName + " registerCallback callback:" + callbackName + " ex:" + ex.getMessage());
        }
    }

    /**
     * 反注册接口
     *
     * @param callback
     */
    public void unregisterCallback(final E callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            CRLog.w(mName + " unregisterCallback(" + callback + "), Please call in the main thread!");
            // Until the posted removal runs, the listener can still receive events.
            mMainHandler.post(new Runnable() {
                public void run() {
                    unregisterCallbackSync(callback);
                }
            });
            return;
        }

        unregisterCallbackSync(callback);
    }

    private void unregisterCallbackSync(final E callback) {
        try {
            int index = mCallbacks.indexOf(callback);
            if (index >= 0 && index < mCallbacks.size()) {
                mCallbacks.remove(index);
                // Example: with list [A,B,C], B is being handled and the cursor is 2. B
                // unregisters at index 1, leaving [A,C], and the cursor drops to 1, so C comes
                // next. A removal at or after the cursor leaves the cursor unchanged.
                if (index < mDispatchIndex && mDispatchIndex > 0) {
                    CRLog.i(mName + " unregisterCallback index:" + index + " mDispatchIndex:" + mDispatchIndex);
                    mDispatchIndex--;
                }
                CRLog.i(mName + " unregisterCallback callback:" + callback + " Callbacks:" + mCallbacks.size());
            }
        } catch (Exception ex) {
            CRLog.i(mName + " unregisterCallback callback:" + callback + " ex:" + ex.getMessage());
        }
    }

    /**
     * 清除所有的注册接口
     */
    public void clearCallback() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            CRLog.w(mName + " unregisterCallback, Please call in the main thread!");
            return;
        }
        try {
            // The cursor is not reset, so a dispatch in progress sees size ≤ cursor and ends.
            mCallbacks.clear();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private E nextCallback() {
        E callback = null;
        // registerCallback rejects null, so null here only means the cursor has passed the end.
        if (mCallbacks.size() > mDispatchIndex) {
            callback = mCallbacks.get(mDispatchIndex++);
        }
        return callback;
    }

    void postCallbackList(PostHandler<E> handle) {
        E callback;
        // The cursor is shared. A postCallbackList started from inside a handler resets it, and
        // the outer loop then resumes from wherever the inner one stopped.
        mDispatchIndex = 0;
        for (; ; ) {
            callback = nextCallback();
            if (callback == null) break;
            handle.handle(callback);
        }
    }

    interface PostHandler<T> {
        void handle(T callback);
    }
}
