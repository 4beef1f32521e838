package com.norravo.sdk;

import com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF;
import com.norravo.sdk.model.QueueStatus;
import com.norravo.sdk.model.QueuingInfo;
import com.norravo.sdk.model.UserInfo;

/**
 * Fans queue events out to every listener registered with mCallBackMgr. It holds no state beyond
 * the listener set and forwards each argument unchanged.
 */
final class QueueCallback implements RTCQueueCallback {

    private static QueueCallback mInstance = null;

    /**
     * TAG below is a static constant, so it is already assigned when this field is built.
     */
    private final CRCallBackMgr<RTCQueueCallback> mCallBackMgr = new CRCallBackMgr<RTCQueueCallback>(TAG);
    private static final String TAG = "QueueCallback";

    private QueueCallback() {
    }

    /**
     * One shared instance, created under the lock on first use so concurrent first calls yield the
     * same object.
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
    public void initQueueDatRslt(CRVIDEOSDK_ERR_DEF result, String error) {
        mCallBackMgr.postCallbackList(callback -> callback.initQueueDatRslt(result, error));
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
    public void startQueuingRslt(CRVIDEOSDK_ERR_DEF result, String error) {
        mCallBackMgr.postCallbackList(callback -> callback.startQueuingRslt(result, error));
    }

    @Override
    public void stopQueuingRslt(CRVIDEOSDK_ERR_DEF result, String error) {
        mCallBackMgr.postCallbackList(callback -> callback.stopQueuingRslt(result, error));
    }

    @Override
    public void startServiceRslt(int requestSeq, CRVIDEOSDK_ERR_DEF result, String error) {
        // requestSeq is handed on as received, untouched, alongside the result.
        mCallBackMgr.postCallbackList(callback -> callback.startServiceRslt(requestSeq, result, error));
    }

    @Override
    public void stopServiceRslt(int requestSeq, CRVIDEOSDK_ERR_DEF result, String error) {
        mCallBackMgr.postCallbackList(callback -> callback.stopServiceRslt(requestSeq, result, error));
    }

    @Override
    public void responseAssignUserRslt(CRVIDEOSDK_ERR_DEF result, String error) {
        mCallBackMgr.postCallbackList(callback -> callback.responseAssignUserRslt(result, error));
    }

    @Override
    public void autoAssignUser(UserInfo userInfo) {
        mCallBackMgr.postCallbackList(callback -> callback.autoAssignUser(userInfo));
    }

    @Override
    public void reqAssignUserRslt(CRVIDEOSDK_ERR_DEF result, UserInfo userInfo, String error) {
        mCallBackMgr.postCallbackList(callback -> callback.reqAssignUserRslt(result, userInfo, error));
    }

    /**
     * Unlike the other results, this one arrives as a plain int rather than a CRVIDEOSDK_ERR_DEF,
     * and it is passed on without conversion.
     */
    @Override
    public void cancelAssignUser(int result, String error) {
        mCallBackMgr.postCallbackList(callback -> callback.cancelAssignUser(result, error));
    }

}
