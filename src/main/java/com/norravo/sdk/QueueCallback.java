/*
 * Acts as the single RTCQueueCallback for queue events and relays each one, arguments unchanged,
 * to the listeners held in its CRCallBackMgr. Listeners join and leave through registerCallback
 * and unregisterCallback, and each event method wraps its call in a lambda for postCallbackList.
 * Unlike MgrCallback, it keeps no state of its own beyond the instance and the listener list.
 */
package com.norravo.sdk;

import com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF;
import com.norravo.sdk.model.QueueStatus;
import com.norravo.sdk.model.QueuingInfo;
import com.norravo.sdk.model.UserInfo;

final class QueueCallback implements RTCQueueCallback {

    /**
     * Null until the first getInstance call, which creates and stores the only instance.
     */
    private static QueueCallback mInstance = null;

    /**
     * TAG, though declared after this line, is a compile-time constant, so the manager is built
     * with the real tag.
     */
    private final CRCallBackMgr<RTCQueueCallback> mCallBackMgr = new CRCallBackMgr<RTCQueueCallback>(TAG);
    private static final String TAG = "QueueCallback";

    private QueueCallback() {
    }

    /**
     * Locks on the TAG string, so concurrent first calls create one instance, not two; the literal
     * differs from MgrCallback's, so the two singletons do not share a lock.
     */
    public static QueueCallback getInstance() {
        synchronized (TAG) {
            if (mInstance == null) {
                mInstance = new QueueCallback();
            }
        }

        return mInstance;
    }

    public void registerCallback(RTCQueueCallback callback) {
        mCallBackMgr.registerCallback(callback);
    }

    public void unregisterCallback(RTCQueueCallback callback) {
        mCallBackMgr.unregisterCallback(callback);
    }

    @Override
    public void initQueueDatRslt(CRVIDEOSDK_ERR_DEF result, String userData) {
        mCallBackMgr.postCallbackList(callback -> callback.initQueueDatRslt(result, userData));
    }

    @Override
    public void queueStatusChanged(QueueStatus status) {
        mCallBackMgr.postCallbackList(callback -> callback.queueStatusChanged(status));
    }

    @Override
    public void queuingInfoChanged(QueuingInfo queuingInfo) {
        mCallBackMgr.postCallbackList(callback -> callback.queuingInfoChanged(queuingInfo));
    }

    @Override
    public void startQueuingRslt(CRVIDEOSDK_ERR_DEF result, String userData) {
        mCallBackMgr.postCallbackList(callback -> callback.startQueuingRslt(result, userData));
    }

    @Override
    public void stopQueuingRslt(CRVIDEOSDK_ERR_DEF result, String userData) {
        mCallBackMgr.postCallbackList(callback -> callback.stopQueuingRslt(result, userData));
    }

    @Override
    public void startServiceRslt(int queueId, CRVIDEOSDK_ERR_DEF result, String userData) {
        // queueId is handed on as received, untouched, alongside the result.
        mCallBackMgr.postCallbackList(callback -> callback.startServiceRslt(queueId, result, userData));
    }

    @Override
    public void stopServiceRslt(int queueId, CRVIDEOSDK_ERR_DEF result, String userData) {
        mCallBackMgr.postCallbackList(callback -> callback.stopServiceRslt(queueId, result, userData));
    }

    @Override
    public void responseAssignUserRslt(CRVIDEOSDK_ERR_DEF result, String error) {
        mCallBackMgr.postCallbackList(callback -> callback.responseAssignUserRslt(result, error));
    }

    @Override
    public void autoAssignUser(UserInfo userInfo) {
        // The UserInfo object reaches each listener as the same reference, so changes one listener
        // makes to it are seen by the others.
        mCallBackMgr.postCallbackList(callback -> callback.autoAssignUser(userInfo));
    }

    @Override
    public void reqAssignUserRslt(CRVIDEOSDK_ERR_DEF result, UserInfo userInfo, String userData) {
        mCallBackMgr.postCallbackList(callback -> callback.reqAssignUserRslt(result, userInfo, userData));
    }

    /**
     * Unlike the other results, this one carries no CRVIDEOSDK_ERR_DEF: it names the queue and the
     * user whose assignment was cancelled.
     */
    @Override
    public void cancelAssignUser(int queueId, String userId) {
        mCallBackMgr.postCallbackList(callback -> callback.cancelAssignUser(queueId, userId));
    }

}
