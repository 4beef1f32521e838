/*
 * Robolectric shadow that answers RTCMgr calls from the shared Engine state returned by
 * Engine.get(). Login checks the given credentials against the accounts and tokens in the engine's
 * settings. Later requests first pass check, which refuses them in this order: not inited, not
 * logged in, calls turned off by the NoCall init parameter, then target offline. Both the
 * requester's results and the other party's notifications go through toMgr to the one callback
 * stored by setCallback, so both sides of a call, invite, message or file arrive on that same
 * callback. Calls and invites are kept in Engine maps keyed by IDs from newId. A file send moves
 * forward one block per postDelayed tick until it finishes or cancelSend removes its entry.
 */
package com.norravo.engine;

import static com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF.*;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.norravo.sdk.RTCMgr;
import com.norravo.sdk.RTCMgrCallback;
import com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF;
import com.norravo.sdk.model.INVITE_STATUS;
import com.norravo.sdk.model.MeetInfo;
import com.norravo.sdk.model.UserStatus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the native engine's RTCMgr part (see Engine): login, user status, messages and
 * files, calls, invites and meeting creation, answered by the server's settings and the state.
 * Arguments mean what Main passes: loginByToken(token, userID, userAuthCode, cookie),
 * acceptInvite/cancelInvite(ID, usrExtDat, cookie).
 */
@Implements(RTCMgr.class)
public class ShadowRTCMgr {
    /** A file goes in blocks of this many bytes, one every FILE_BLOCK_MS. */
    static final int FILE_BLOCK = 16384;
    static final long FILE_BLOCK_MS = 10;

    /** NOT_INIT/NOT_LOGIN; for a call NoCall refuses it; a target must be logged in. */
    static CRVIDEOSDK_ERR_DEF check(Engine e, boolean call, String target) {
        if (!e.inited) {
            return CRVIDEOSDK_NOT_INIT;
        }
        if (e.loginUser == null) {
            return CRVIDEOSDK_NOT_LOGIN;
        }
        if (call && "1".equals(e.initParams.get("NoCall"))) {
            return CRVIDEOSDK_FEATURE_DISABLED;
        }
        return target == null || e.isOnline(target) ? CRVIDEOSDK_NOERR : CRVIDEOSDK_USER_OFFLINE;
    }

    @Implementation
    protected void setCallback(RTCMgrCallback callback) {
        Engine.get().mgrCallback = callback;
    }

    // ---- login ----

    @Implementation
    public void loginByAppID(String authAcnt, String authPswd, String privAcnt, String privAuthCode, String extraData) {
        Engine e = Engine.get();
        String secret = e.settings.getJSONObject("accounts").getString(String.valueOf(authAcnt));
        if (secret == null) {
            login(e, CRVIDEOSDK_AUTH_ERR, "unknown app ID " + authAcnt, null, extraData);
        } else if (!secret.equals(authPswd)) {
            login(e, CRVIDEOSDK_AUTH_ERR, "wrong secret for app ID " + authAcnt, null, extraData);
        } else {
            login(e, TextUtils.isEmpty(privAcnt) ? CRVIDEOSDK_PARAM_ERR : CRVIDEOSDK_NOERR, "no user ID", privAcnt, extraData);
        }
    }

    /** Main passes (token, userID, userAuthCode, cookie): the token must stand for userID (or for
     *  anybody when userID is empty). */
    @Implementation
    public void loginByToken(String token, String userID, String userAuthCode, String cookie) {
        Engine e = Engine.get();
        JSONObject t = e.settings.getJSONObject("tokens").getJSONObject(String.valueOf(token));
        if (t == null) {
            login(e, CRVIDEOSDK_AUTH_ERR, "unknown token", null, cookie);
        } else if (!TextUtils.isEmpty(userID) && !userID.equals(t.getString("userID"))) {
            login(e, CRVIDEOSDK_AUTH_ERR, "the token is not for user " + userID, null, cookie);
        } else {
            login(e, CRVIDEOSDK_NOERR, "", t.getString("userID"), cookie);
        }
    }

    private static void login(Engine e, CRVIDEOSDK_ERR_DEF err, String desc, String user, String cookie) {
        if (!e.inited) {
            return;
        }
        e.authErrCode = err.value();
        e.authErrDesc = err == CRVIDEOSDK_NOERR ? "" : desc;
        if (err != CRVIDEOSDK_NOERR) {
            e.toMgr(cb -> cb.loginFail(err, cookie));
            return;
        }
        if (!user.equals(e.loginUser)) {
            e.forgetUser();
        }
        e.loginUser = user;
        e.toMgr(cb -> cb.loginSuccess(user, cookie));
    }

    @Implementation
    public void logout() {
        Engine.get().forgetUser();
    }

    /** A token that is not the logged-in user's is refused: the auth error code/desc tell why. */
    @Implementation
    public void updateToken(String strAuthToken) {
        Engine e = Engine.get();
        JSONObject t = e.settings.getJSONObject("tokens").getJSONObject(String.valueOf(strAuthToken));
        CRVIDEOSDK_ERR_DEF err = check(e, false, null);
        if (err == CRVIDEOSDK_NOERR && (t == null || !e.loginUser.equals(t.getString("userID")))) {
            err = CRVIDEOSDK_AUTH_ERR;
        }
        e.authErrCode = err.value();
        e.authErrDesc = err == CRVIDEOSDK_NOERR ? "" : "token not accepted: " + err.name();
    }

    @Implementation
    public int getUserAuthErrCode() {
        return Engine.get().authErrCode;
    }

    @Implementation
    public String getUserAuthErrDesc() {
        return Engine.get().authErrDesc;
    }

    // ---- user status ----

    static UserStatus status(Engine e, String userID) {
        UserStatus s = new UserStatus();
        s.userID = userID;
        if (e.isOnline(userID)) {
            s.DNDType = e.dndStatus;
            boolean talking = e.calls.values().stream().anyMatch(c -> c.talking);
            s.userStatus = e.currentMeeting != 0 ? UserStatus.USER_STATUS.USTATUS_MEETING
                    : talking ? UserStatus.USER_STATUS.USTATUS_BUSY : UserStatus.USER_STATUS.USTATUS_ONLINE;
        }
        return s;
    }

    /** While status notify is on, the logged-in user's status goes out after each change. */
    static void statusChanged(Engine e) {
        if (e.statusNotify) {
            UserStatus s = status(e, e.loginUser);
            e.toMgr(cb -> cb.notifyUserStatus(s));
        }
    }

    @Implementation
    public void setDNDStatus(int iDNDStatus, String userData) {
        Engine e = Engine.get();
        CRVIDEOSDK_ERR_DEF err = iDNDStatus < 0 ? CRVIDEOSDK_PARAM_ERR : check(e, false, null);
        if (err != CRVIDEOSDK_NOERR) {
            e.toMgr(cb -> cb.setDNDStatusFail(err, userData));
            return;
        }
        e.dndStatus = iDNDStatus;
        e.toMgr(cb -> cb.setDNDStatusSuccess(userData));
        statusChanged(e);
    }

    /** An empty usrId asks for every user the server knows (and the logged-in one). */
    @Implementation
    public void getUserStatus(String userData, String usrId) {
        Engine e = Engine.get();
        CRVIDEOSDK_ERR_DEF err = check(e, false, null);
        ArrayList<UserStatus> list = new ArrayList<>();
        if (err == CRVIDEOSDK_NOERR) {
            Set<String> users = new LinkedHashSet<>();
            if (TextUtils.isEmpty(usrId)) {
                e.settings.getJSONArray("users").forEach(u -> users.add(((JSONObject) u).getString("userID")));
                users.add(e.loginUser);
            } else {
                users.add(usrId);
            }
            users.forEach(u -> list.add(status(e, u)));
        }
        e.toMgr(cb -> cb.getUserStatusRslt(err, list, userData));
    }

    @Implementation
    public void startUserStatusNotify(String userData) {
        statusNotify(true, userData);
    }

    @Implementation
    public void stopUserStatusNotify(String userData) {
        statusNotify(false, userData);
    }

    private static void statusNotify(boolean on, String userData) {
        Engine e = Engine.get();
        CRVIDEOSDK_ERR_DEF err = check(e, false, null);
        if (err == CRVIDEOSDK_NOERR) {
            e.statusNotify = on;
        }
        e.toMgr(cb -> {
            if (on) {
                cb.startStatusPushRslt(err, userData);
            } else {
                cb.stopStatusPushRslt(err, userData);
            }
        });
    }

    // ---- messages and files ----

    @Implementation
    public String sendCmd(String userId, String cmd) {
        return sendMsg(true, userId, cmd);
    }

    @Implementation
    public String sendBuffer(String userId, String buffer) {
        return sendMsg(false, userId, buffer);
    }

    private static String sendMsg(boolean cmd, String to, String data) {
        Engine e = Engine.get();
        String id = e.newId(cmd ? "cmd" : "buf");
        CRVIDEOSDK_ERR_DEF err = check(e, false, to);
        String from = e.loginUser;
        e.toMgr(cb -> {
            if (cmd) {
                cb.sendCmdRlst(id, err, "");
            } else {
                cb.sendBufferRlst(id, err, "");
            }
        });
        if (err == CRVIDEOSDK_NOERR) {
            e.toMgr(cb -> {
                if (cmd) {
                    cb.notifyCmdData(from, data);
                } else {
                    cb.notifyBufferData(from, data);
                }
            });
        }
        return id;
    }

    /** Progress block by block, then the result; the receiver gets a copy under the data path
     *  (Main reads notifyFileData as sourceUserId, tmpFile, orgFileName). */
    @Implementation
    public String sendFile(String userId, String filePath) {
        Engine e = Engine.get();
        String id = e.newId("file");
        File file = new File(String.valueOf(filePath));
        CRVIDEOSDK_ERR_DEF err = check(e, false, userId);
        if (err == CRVIDEOSDK_NOERR && !file.isFile()) {
            err = CRVIDEOSDK_FILE_NOT_EXIST;
        }
        if (err != CRVIDEOSDK_NOERR) {
            CRVIDEOSDK_ERR_DEF fail = err;
            e.toMgr(cb -> cb.sendFileRlst(id, filePath, fail, ""));
            return id;
        }
        e.fileSends.put(id, userId);
        sendBlock(e, id, file, e.loginUser, 0);
        return id;
    }

    private static void sendBlock(Engine e, String id, File file, String from, long offset) {
        e.postDelayed(() -> {
            if (!e.fileSends.containsKey(id)) {
                return;
            }
            long total = file.length();
            long sent = Math.min(total, offset + FILE_BLOCK);
            e.toMgr(cb -> cb.sendProgress(id, (int) sent, (int) total, ""));
            if (sent < total) {
                sendBlock(e, id, file, from, sent);
                return;
            }
            e.fileSends.remove(id);
            File copy = new File(e.dataPath, "recv/" + id + "_" + file.getName());
            CRVIDEOSDK_ERR_DEF err = CRVIDEOSDK_NOERR;
            try {
                copy.getParentFile().mkdirs();
                Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception ex) {
                err = CRVIDEOSDK_UNKNOWERR;
            }
            CRVIDEOSDK_ERR_DEF rslt = err;
            e.toMgr(cb -> cb.sendFileRlst(id, file.getPath(), rslt, ""));
            if (rslt == CRVIDEOSDK_NOERR) {
                e.toMgr(cb -> cb.notifyFileData(from, copy.getPath(), file.getName()));
            }
        }, FILE_BLOCK_MS);
    }

    /** Only a file send still running can be cancelled; its receiver is told. */
    @Implementation
    public void cancelSend(String strMsgID) {
        Engine e = Engine.get();
        String to = e.fileSends.remove(strMsgID);
        CRVIDEOSDK_ERR_DEF err = to == null ? CRVIDEOSDK_PARAM_ERR : CRVIDEOSDK_NOERR;
        e.toMgr(cb -> cb.cancelSendRlst(strMsgID, err, ""));
        if (e.isOnline(to)) {
            e.toMgr(cb -> cb.notifyCancelSend(strMsgID));
        }
    }

    // ---- meetings ----

    @Implementation
    public void createMeeting(String request) {
        Engine e = Engine.get();
        CRVIDEOSDK_ERR_DEF err = check(e, false, null);
        if (err != CRVIDEOSDK_NOERR) {
            e.toMgr(cb -> cb.createMeetingFail(err, request));
            return;
        }
        MeetInfo info = new MeetInfo();
        info.ID = e.newMeeting();
        e.toMgr(cb -> cb.createMeetingSuccess(info, request));
    }

    @Implementation
    public void destroyMeeting(int meetId, String request) {
        Engine e = Engine.get();
        CRVIDEOSDK_ERR_DEF err = check(e, false, null);
        if (err == CRVIDEOSDK_NOERR && !e.meetings.remove(meetId)) {
            err = CRVIDEOSDK_MEETING_NOT_EXIST;
        }
        if (err == CRVIDEOSDK_NOERR && e.currentMeeting == meetId) {
            e.currentMeeting = 0;
            e.toMeeting(cb -> cb.meetingStopped());
        }
        CRVIDEOSDK_ERR_DEF rslt = err;
        e.toMgr(cb -> cb.destroyMeetingRslt(rslt, request));
    }

    // ---- calls ----

    @Implementation
    public String call(String invitee, MeetInfo meetInfo, String request, String userData) {
        Engine e = Engine.get();
        String id = e.newId("call");
        CRVIDEOSDK_ERR_DEF err = check(e, true, invitee);
        if (err != CRVIDEOSDK_NOERR) {
            e.toMgr(cb -> cb.callFail(id, err, userData));
            return id;
        }
        String caller = e.loginUser;
        e.calls.put(id, new Engine.Session(caller, invitee, false));
        e.toMgr(cb -> cb.callSuccess(id, userData));
        e.toMgr(cb -> cb.notifyCallIn(id, meetInfo, caller, request));
        return id;
    }

    /** invitee lists the callees ("a,b" or a JSON array); every one must be logged in. */
    @Implementation
    public String callMoreParty(String invitee, MeetInfo meetInfo, String request, String userData) {
        Engine e = Engine.get();
        String id = e.newId("call");
        Set<String> callees = new LinkedHashSet<>();
        for (String u : String.valueOf(invitee).replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            if (!u.isEmpty()) {
                callees.add(u);
            }
        }
        CRVIDEOSDK_ERR_DEF err = callees.isEmpty() ? CRVIDEOSDK_PARAM_ERR : check(e, true, null);
        for (String u : callees) {
            err = err == CRVIDEOSDK_NOERR ? check(e, true, u) : err;
        }
        CRVIDEOSDK_ERR_DEF rslt = err;
        e.toMgr(cb -> cb.callMorePartyRslt(id, rslt, userData));
        if (rslt == CRVIDEOSDK_NOERR) {
            String caller = e.loginUser;
            e.calls.put(id, new Engine.Session(caller, String.join(",", callees), true));
            e.toMgr(cb -> cb.notifyCallMorePartyStatus(id, INVITE_STATUS.INVITE_RINGING));
            callees.forEach(u -> e.toMgr(cb -> cb.notifyCallIn(id, meetInfo, caller, request)));
        }
        return id;
    }

    /** The ringing call with this ID, or null. */
    private static Engine.Session ringing(Engine e, String id) {
        Engine.Session s = e.calls.get(id);
        return s == null || s.talking ? null : s;
    }

    @Implementation
    public void cancelCallMoreParty(String strSessionID, String request, String userData) {
        Engine e = Engine.get();
        CRVIDEOSDK_ERR_DEF err = check(e, true, null);
        Engine.Session s = ringing(e, strSessionID);
        if (err == CRVIDEOSDK_NOERR && (s == null || !s.more)) {
            err = CRVIDEOSDK_CALL_NOT_EXIST;
        }
        CRVIDEOSDK_ERR_DEF rslt = err;
        e.toMgr(cb -> cb.cancelCallMorePartyRslt(strSessionID, rslt, userData));
        if (rslt == CRVIDEOSDK_NOERR) {
            e.calls.remove(strSessionID);
            e.toMgr(cb -> cb.notifyCallMorePartyStatus(strSessionID, INVITE_STATUS.INVITE_CANCELED));
            e.toMgr(cb -> cb.notifyCallHungup(strSessionID, request));
        }
    }

    @Implementation
    public void acceptCall(String iSessionId, MeetInfo meetInfo, String request, String userData) {
        Engine e = Engine.get();
        CRVIDEOSDK_ERR_DEF err = check(e, true, null);
        Engine.Session s = ringing(e, iSessionId);
        if (err == CRVIDEOSDK_NOERR && s == null) {
            err = CRVIDEOSDK_CALL_NOT_EXIST;
        }
        if (err != CRVIDEOSDK_NOERR) {
            CRVIDEOSDK_ERR_DEF fail = err;
            e.toMgr(cb -> cb.acceptCallFail(iSessionId, fail, userData));
            return;
        }
        s.talking = true;
        e.toMgr(cb -> cb.acceptCallSuccess(iSessionId, userData));
        e.toMgr(cb -> {
            if (s.more) {
                cb.notifyCallMorePartyStatus(iSessionId, INVITE_STATUS.INVITE_ACCEPTED);
            } else {
                cb.notifyCallAccepted(iSessionId, meetInfo, request);
            }
        });
        statusChanged(e);
    }

    @Implementation
    public void rejectCall(String iSessionId, String reason, String userData) {
        Engine e = Engine.get();
        CRVIDEOSDK_ERR_DEF err = check(e, true, null);
        Engine.Session s = ringing(e, iSessionId);
        if (err == CRVIDEOSDK_NOERR && s == null) {
            err = CRVIDEOSDK_CALL_NOT_EXIST;
        }
        if (err != CRVIDEOSDK_NOERR) {
            CRVIDEOSDK_ERR_DEF fail = err;
            e.toMgr(cb -> cb.rejectCallFail(iSessionId, fail, userData));
            return;
        }
        e.calls.remove(iSessionId);
        e.toMgr(cb -> cb.rejectCallSuccess(iSessionId, userData));
        e.toMgr(cb -> {
            if (s.more) {
                cb.notifyCallMorePartyStatus(iSessionId, INVITE_STATUS.INVITE_REJECTED);
            } else {
                cb.notifyCallRejected(iSessionId, CRVIDEOSDK_NOERR, reason);
            }
        });
    }

    /** Either side ends a call, ringing or talking (also the call a queue assignment led to). */
    @Implementation
    public void hangupCall(String iSessionId, String reason, String userData) {
        Engine e = Engine.get();
        CRVIDEOSDK_ERR_DEF err = check(e, true, null);
        Engine.Session s = e.calls.remove(iSessionId);
        if (err == CRVIDEOSDK_NOERR && s == null) {
            err = CRVIDEOSDK_CALL_NOT_EXIST;
        }
        if (err != CRVIDEOSDK_NOERR) {
            CRVIDEOSDK_ERR_DEF fail = err;
            e.toMgr(cb -> cb.hangupCallFail(iSessionId, fail, userData));
            return;
        }
        if (e.session != null && iSessionId.equals(e.session.callID)) {
            e.session = null;
        }
        e.toMgr(cb -> cb.hangupCallSuccess(iSessionId, userData));
        e.toMgr(cb -> cb.notifyCallHungup(iSessionId, reason));
        if (s.talking) {
            statusChanged(e);
        }
    }

    // ---- invites ----

    @Implementation
    public String invite(String invitee, String request, String userData) {
        Engine e = Engine.get();
        String id = e.newId("invite");
        CRVIDEOSDK_ERR_DEF err = check(e, false, invitee);
        if (err != CRVIDEOSDK_NOERR) {
            e.toMgr(cb -> cb.inviteFail(id, err, userData));
            return id;
        }
        String inviter = e.loginUser;
        e.invites.put(id, new Engine.Session(inviter, invitee, false));
        e.toMgr(cb -> cb.inviteSuccess(id, userData));
        e.toMgr(cb -> cb.notifyInviteIn(id, inviter, request));
        return id;
    }

    /** Takes the invite out of the state, or gives the error that refuses the answer to it. */
    private static CRVIDEOSDK_ERR_DEF answer(Engine e, String id) {
        CRVIDEOSDK_ERR_DEF err = check(e, false, null);
        if (err == CRVIDEOSDK_NOERR && e.invites.remove(id) == null) {
            err = CRVIDEOSDK_CALL_NOT_EXIST;
        }
        return err;
    }

    /** Main passes (inviteID, usrExtDat, cookie): usrExtDat goes to the inviter. */
    @Implementation
    public void acceptInvite(String iSessionId, String iInviter, String userData) {
        Engine e = Engine.get();
        CRVIDEOSDK_ERR_DEF err = answer(e, iSessionId);
        if (err != CRVIDEOSDK_NOERR) {
            e.toMgr(cb -> cb.acceptInviteFail(iSessionId, err, userData));
            return;
        }
        e.toMgr(cb -> cb.acceptInviteSuccess(iSessionId, userData));
        e.toMgr(cb -> cb.notifyInviteAccepted(iSessionId, iInviter));
    }

    @Implementation
    public void rejectInvite(String iSessionId, String reason, String userData) {
        Engine e = Engine.get();
        CRVIDEOSDK_ERR_DEF err = answer(e, iSessionId);
        if (err != CRVIDEOSDK_NOERR) {
            e.toMgr(cb -> cb.rejectInviteFail(iSessionId, err, userData));
            return;
        }
        e.toMgr(cb -> cb.rejectInviteSuccess(iSessionId, userData));
        e.toMgr(cb -> cb.notifyInviteRejected(iSessionId, CRVIDEOSDK_NOERR, reason));
    }

    /** Main passes (inviteID, usrExtDat, cookie): usrExtDat goes to the invitee. */
    @Implementation
    public void cancelInvite(String iSessionId, String strUserID, String userData) {
        Engine e = Engine.get();
        CRVIDEOSDK_ERR_DEF err = answer(e, iSessionId);
        if (err != CRVIDEOSDK_NOERR) {
            e.toMgr(cb -> cb.cancelInviteFail(iSessionId, err, userData));
            return;
        }
        e.toMgr(cb -> cb.cancelInviteSuccess(iSessionId, userData));
        e.toMgr(cb -> cb.notifyInviteCanceled(iSessionId, CRVIDEOSDK_NOERR, strUserID));
    }
}
