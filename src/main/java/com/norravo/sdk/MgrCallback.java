/*
 * Acts as the single RTCMgrCallback that receives manager events and relays each one to the
 * listeners registered through registerCallback. Listeners are held in a CRCallBackMgr, and every
 * event method wraps its call in a lambda and hands it to postCallbackList, which decides when and
 * on which listeners it runs. The only state beyond the listener list is the login user id, which
 * loginSuccess records and getLoginUserId reads back. Callers reach the object through
 * getInstance, since the constructor is private.
 */
package com.norravo.sdk;

import com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF;
import com.norravo.sdk.model.INVITE_STATUS;
import com.norravo.sdk.model.MeetInfo;
import com.norravo.sdk.model.UserStatus;

import java.util.ArrayList;

final class MgrCallback implements RTCMgrCallback {
    /**
     * Stays null until the first getInstance call, then holds the one instance that every later
     * call returns; it is only written inside the lock in getInstance.
     */
    private static MgrCallback mInstance = null;

    /**
     * TAG is declared below, but as a static final String set from a literal it is a compile-time
     * constant, so its value is already in place when this instance field is initialised and the
     * manager receives the real tag.
     */
    private final CRCallBackMgr<RTCMgrCallback> mCallBackMgr = new CRCallBackMgr<RTCMgrCallback>(TAG);
    private static final String TAG = "MgrCallback";
    /**
     * Written only by loginSuccess; nothing in this class clears it, so after lineOff or loginFail
     * it still holds the id of the last successful login.
     */
    private String mLoginUserId = "";

    /**
     * Private so that getInstance is the only way to obtain an object, which keeps a single
     * listener list and a single login id.
     */
    private MgrCallback() {
    }

    /**
     * Creates the instance on the first call while holding the lock on the TAG string, so two
     * threads arriving together cannot both see null and each build one; later calls find it set
     * and return it.
     */
    public static MgrCallback getInstance() {
        synchronized (TAG) {
            if (mInstance == null) {
                mInstance = new MgrCallback();
            }
        }

        return mInstance;
    }

    /**
     * Adds a listener to the list that postCallbackList works on; how a listener registered twice
     * is treated is decided by CRCallBackMgr, not here.
     */
    public void registerCallback(RTCMgrCallback callback) {
        mCallBackMgr.registerCallback(callback);
    }

    /**
     * Counterpart of registerCallback, removing the listener through the same manager.
     */
    public void unregisterCallback(RTCMgrCallback callback) {
        mCallBackMgr.unregisterCallback(callback);
    }

    /**
     * Returns the id stored by the most recent loginSuccess, or the initial value if none has
     * arrived yet; being protected, it is also readable from other classes in this package.
     */
    protected String getLoginUserId() {
        return mLoginUserId;
    }

    @Override
    public void createMeetingFail(CRVIDEOSDK_ERR_DEF error, String extra) {
        // Same pattern as each event method below: the lambda captures the parameters and calls
        // the same-named method on each listener it is applied to, so arguments pass through
        // unchanged and this class adds no filtering or translation.
        mCallBackMgr.postCallbackList(callback -> callback.createMeetingFail(error, extra));
    }

    @Override
    public void createMeetingSuccess(MeetInfo meetInfo, String extra) {
        mCallBackMgr.postCallbackList(callback -> callback.createMeetingSuccess(meetInfo, extra));
    }

    @Override
    public void lineOff(CRVIDEOSDK_ERR_DEF reason) {
        // Only forwards the reason; mLoginUserId is left as it was.
        mCallBackMgr.postCallbackList(callback -> callback.lineOff(reason));
    }

    @Override
    public void loginFail(CRVIDEOSDK_ERR_DEF error, String extra) {
        mCallBackMgr.postCallbackList(callback -> callback.loginFail(error, extra));
    }

    @Override
    public void loginSuccess(String userId, String extra) {
        // Stored before listeners are notified, so a listener that reads getLoginUserId from its
        // own loginSuccess handler already sees the new id.
        mLoginUserId = userId;
        // The lambda captures the userId parameter, not the field, so each listener gets the id of
        // this login even if a later loginSuccess overwrites mLoginUserId before the lambda runs.
        mCallBackMgr.postCallbackList(callback -> callback.loginSuccess(userId, extra));
    }

    @Override
    public void setDNDStatusFail(CRVIDEOSDK_ERR_DEF error, String extra) {
        mCallBackMgr.postCallbackList(callback -> callback.setDNDStatusFail(error, extra));
    }

    @Override
    public void setDNDStatusSuccess(String extra) {
        mCallBackMgr.postCallbackList(callback -> callback.setDNDStatusSuccess(extra));
    }

    @Override
    public void destroyMeetingRslt(CRVIDEOSDK_ERR_DEF error, String extra) {
        mCallBackMgr.postCallbackList(callback -> callback.destroyMeetingRslt(error, extra));
    }

    @Override
    public void acceptCallFail(String sessionId, CRVIDEOSDK_ERR_DEF error, String extra) {
        mCallBackMgr.postCallbackList(callback -> callback.acceptCallFail(sessionId, error, extra));
    }

    @Override
    public void acceptCallSuccess(String sessionId, String extra) {
        mCallBackMgr.postCallbackList(callback -> callback.acceptCallSuccess(sessionId, extra));
    }

    @Override
    public void callFail(String sessionId, CRVIDEOSDK_ERR_DEF error, String extra) {
        mCallBackMgr.postCallbackList(callback -> callback.callFail(sessionId, error, extra));
    }

    @Override
    public void callSuccess(String sessionId, String extra) {
        mCallBackMgr.postCallbackList(callback -> callback.callSuccess(sessionId, extra));
    }

    @Override
    public void hangupCallFail(String sessionId, CRVIDEOSDK_ERR_DEF error, String extra) {
        mCallBackMgr.postCallbackList(callback -> callback.hangupCallFail(sessionId, error, extra));
    }

    @Override
    public void hangupCallSuccess(String sessionId, String extra) {
        mCallBackMgr.postCallbackList(callback -> callback.hangupCallSuccess(sessionId, extra));
    }

    @Override
    public void notifyCallAccepted(String sessionId, MeetInfo meetInfo, String extra) {
        // The one MeetInfo object is captured once and passed to each listener the lambda reaches,
        // so a listener that changes it changes what the others see.
        mCallBackMgr.postCallbackList(callback -> callback.notifyCallAccepted(sessionId, meetInfo, extra));
    }

    @Override
    public void notifyCallHungup(String sessionId, String extra) {
        mCallBackMgr.postCallbackList(callback -> callback.notifyCallHungup(sessionId, extra));
    }

    @Override
    public void notifyCallIn(String sessionId, MeetInfo meetInfo, String callerId, String userData) {
        // The four arguments go through in the same order (session, meeting, caller id, userData);
        // no field of this class is updated on an incoming call.
        mCallBackMgr.postCallbackList(callback -> callback.notifyCallIn(sessionId, meetInfo, callerId, userData));
    }

    @Override
    public void notifyCallRejected(String sessionId, CRVIDEOSDK_ERR_DEF reason, String extra) {
        mCallBackMgr.postCallbackList(callback -> callback.notifyCallRejected(sessionId, reason, extra));
    }

    @Override
    public void rejectCallFail(String sessionId, CRVIDEOSDK_ERR_DEF error, String extra) {
        mCallBackMgr.postCallbackList(callback -> callback.rejectCallFail(sessionId, error, extra));
    }

    @Override
    public void rejectCallSuccess(String sessionId, String extra) {
        mCallBackMgr.postCallbackList(callback -> callback.rejectCallSuccess(sessionId, extra));
    }

    @Override
    public void sendCmdRlst(String sendId, CRVIDEOSDK_ERR_DEF error, String extra) {
        mCallBackMgr.postCallbackList(callback -> callback.sendCmdRlst(sendId, error, extra));
    }

    @Override
    public void sendBufferRlst(String sendId, CRVIDEOSDK_ERR_DEF error, String extra) {
        mCallBackMgr.postCallbackList(callback -> callback.sendBufferRlst(sendId, error, extra));
    }

    @Override
    public void sendFileRlst(String sendId, String fileName, CRVIDEOSDK_ERR_DEF error, String extra) {
        mCallBackMgr.postCallbackList(callback -> callback.sendFileRlst(sendId, fileName, error, extra));
    }

    @Override
    public void sendProgress(String sendId, int sentLen, int totalLen, String extra) {
        // sentLen and totalLen are passed through as received. No range check is made and no
        // percentage is computed here.
        mCallBackMgr.postCallbackList(callback -> callback.sendProgress(sendId, sentLen, totalLen, extra));
    }

    @Override
    public void cancelSendRlst(String userId, CRVIDEOSDK_ERR_DEF error, String extra) {
        mCallBackMgr.postCallbackList(callback -> callback.cancelSendRlst(userId, error, extra));
    }

    @Override
    public void notifyCmdData(String userId, String cmd) {
        mCallBackMgr.postCallbackList(callback -> callback.notifyCmdData(userId, cmd));
    }

    @Override
    public void notifyBufferData(String userID, String buffer) {
        mCallBackMgr.postCallbackList(callback -> callback.notifyBufferData(userID, buffer));
    }

    @Override
    public void notifyFileData(String userId, String fileName, String orgFileName) {
        mCallBackMgr.postCallbackList(callback -> callback.notifyFileData(userId, fileName, orgFileName));
    }

    @Override
    public void notifyCancelSend(String sendId) {
        mCallBackMgr.postCallbackList(callback -> callback.notifyCancelSend(sendId));
    }

    @Override
    public void getUserStatusRslt(CRVIDEOSDK_ERR_DEF reason, ArrayList<UserStatus> userStatusList, String extra) {
        // The list itself, not a copy, is captured, so each listener that receives it shares one
        // ArrayList; a listener that adds or removes entries alters it for those served after it.
        mCallBackMgr.postCallbackList(callback -> callback.getUserStatusRslt(reason, userStatusList, extra));
    }

    @Override
    public void notifyUserStatus(UserStatus userStatus) {
        mCallBackMgr.postCallbackList(callback -> callback.notifyUserStatus(userStatus));
    }

    @Override
    public void startStatusPushRslt(CRVIDEOSDK_ERR_DEF reason, String extra) {
        mCallBackMgr.postCallbackList(callback -> callback.startStatusPushRslt(reason, extra));
    }

    @Override
    public void stopStatusPushRslt(CRVIDEOSDK_ERR_DEF reason, String extra) {
        mCallBackMgr.postCallbackList(callback -> callback.stopStatusPushRslt(reason, extra));
    }

    @Override
    public void callMorePartyRslt(String sessionId, CRVIDEOSDK_ERR_DEF error, String extra) {
        mCallBackMgr.postCallbackList(callback -> callback.callMorePartyRslt(sessionId, error, extra));
    }

    @Override
    public void cancelCallMorePartyRslt(String sessionId, CRVIDEOSDK_ERR_DEF error, String extra) {
        mCallBackMgr.postCallbackList(callback -> callback.cancelCallMorePartyRslt(sessionId, error, extra));
    }

    @Override
    public void notifyCallMorePartyStatus(String sessionId, INVITE_STATUS status) {
        mCallBackMgr.postCallbackList(callback -> callback.notifyCallMorePartyStatus(sessionId, status));
    }

    @Override
    public void notifyTokenWillExpire() {
        // With no arguments to capture, a method reference stands in for the lambda; it is
        // equivalent to callback -> callback.notifyTokenWillExpire().
        mCallBackMgr.postCallbackList(RTCMgrCallback::notifyTokenWillExpire);
    }

    @Override
    public void inviteSuccess(String inviteId, String extra) {
        mCallBackMgr.postCallbackList(callback -> callback.inviteSuccess(inviteId, extra));
    }

    @Override
    public void inviteFail(String inviteId, CRVIDEOSDK_ERR_DEF error, String extra) {
        mCallBackMgr.postCallbackList(callback -> callback.inviteFail(inviteId, error, extra));
    }

    @Override
    public void cancelInviteSuccess(String inviteId, String extra) {
        mCallBackMgr.postCallbackList(callback -> callback.cancelInviteSuccess(inviteId, extra));
    }

    @Override
    public void cancelInviteFail(String inviteId, CRVIDEOSDK_ERR_DEF error, String extra) {
        mCallBackMgr.postCallbackList(callback -> callback.cancelInviteFail(inviteId, error, extra));
    }

    @Override
    public void acceptInviteSuccess(String inviteId, String extra) {
        mCallBackMgr.postCallbackList(callback -> callback.acceptInviteSuccess(inviteId, extra));
    }

    @Override
    public void acceptInviteFail(String inviteId, CRVIDEOSDK_ERR_DEF error, String extra) {
        mCallBackMgr.postCallbackList(callback -> callback.acceptInviteFail(inviteId, error, extra));
    }

    @Override
    public void rejectInviteSuccess(String inviteId, String extra) {
        mCallBackMgr.postCallbackList(callback -> callback.rejectInviteSuccess(inviteId, extra));
    }

    @Override
    public void rejectInviteFail(String inviteId, CRVIDEOSDK_ERR_DEF error, String extra) {
        mCallBackMgr.postCallbackList(callback -> callback.rejectInviteFail(inviteId, error, extra));
    }

    @Override
    public void notifyInviteIn(String inviteId, String inviterId, String extra) {
        // The inviter's id is forwarded unchanged; unlike notifyCallIn, no MeetInfo comes with it.
        mCallBackMgr.postCallbackList(callback -> callback.notifyInviteIn(inviteId, inviterId, extra));
    }

    @Override
    public void notifyInviteAccepted(String inviteId, String extra) {
        mCallBackMgr.postCallbackList(callback -> callback.notifyInviteAccepted(inviteId, extra));
    }

    @Override
    public void notifyInviteRejected(String inviteId, CRVIDEOSDK_ERR_DEF error, String extra) {
        mCallBackMgr.postCallbackList(callback -> callback.notifyInviteRejected(inviteId, error, extra));
    }

    @Override
    public void notifyInviteCanceled(String inviteId, CRVIDEOSDK_ERR_DEF error, String extra) {
        mCallBackMgr.postCallbackList(callback -> callback.notifyInviteCanceled(inviteId, error, extra));
    }

    private interface PostHandler {
        void handle(RTCMgrCallback callback);
    }
}
