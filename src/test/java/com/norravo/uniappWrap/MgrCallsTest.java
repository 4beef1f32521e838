/*
 * Each test starts the SDK through init, usually logs in as u1, makes calls on js and then checks
 * the event stream. events() yields only the events raised since its previous call, methods()
 * joins their method names with spaces, and find() picks one event by its method name. Sends,
 * calls and invites to u1 come back to u1, so one logged-in user plays both sides. u2 and agent1
 * show as offline in status results, and requests aimed at u2 fail with USER_OFFLINE.
 */
package com.norravo.uniappWrap;

import static com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.alibaba.fastjson.JSONObject;
import com.norravo.engine.Engine;
import com.norravo.sdk.RTCMgr;
import com.norravo.sdk.RTCMgrCallback;
import com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF;
import com.norravo.sdk.model.LoginDat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The SDK and manager calls (SDK, login, status, messages, calls, invites, queues), getUserStatus's arguments, listener dispatch and the crash handler, through Main. */
public class MgrCallsTest extends MainTestBase {
    /**
     * A fresh folder per test, removed afterwards; it holds the file that is sent and the plain
     * file used as a save path that is not a directory.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * init reports its result only through the callback, so the code is collected into a list and
     * the first entry read; if the callback has not run by the time js.init returns, get(0)
     * throws.
     */
    private int init(String options) {
        List<Object> code = new ArrayList<>();
        js.init(JSONObject.parseObject(options), code::add);
        return (Integer) code.get(0);
    }

    /**
     * Only the secret and user vary: demoSecret logs in, any other secret gets AUTH_ERR.
     */
    private void login(String secret, String user) {
        LoginDat dat = new LoginDat();
        dat.authAcnt = "demoApp";
        dat.authPswd = secret;
        dat.privAcnt = user;
        js.login(dat, "c-login");
    }

    @Test
    public void sdkVersionInitAndServerAddress() {
        assertEquals("1.1.0.standin", js.GetRTCSDKVer());
        assertEquals(err(CRVIDEOSDK_NOERR), init("{}"));
        // A numeric NoCall string such as "2" is accepted, whereas "yes" in
        // failedInitRegistersNothing is refused with PARAM_ERR.
        assertEquals(err(CRVIDEOSDK_NOERR), init("{\"params\":{\"NoCall\":\"2\"}}"));
        assertEquals("127.0.0.1:2727", js.getServerAddr());
        js.setServerAddr("127.0.0.1:2828");
        assertEquals("127.0.0.1:2828", js.getServerAddr());
        // After uninit a login produces no events at all, the same result as after a failed init.
        js.uninit();
        login("demoSecret", "u1");
        assertEquals("", methods(events()));
    }

    @Test
    public void failedInitRegistersNothing() throws Exception {
        // A regular file, so the save path exists but is not a directory, and init refuses it with
        // PARAM_ERR.
        String notADir = tmp.newFile("plain-file").getPath();
        assertEquals(err(CRVIDEOSDK_PARAM_ERR), init("{\"sdkDatSavePath\":\"" + notADir + "\"}"));
        assertEquals(err(CRVIDEOSDK_PARAM_ERR), init("{\"params\":{\"NoCall\":\"yes\"}}"));
        // Neither failed init left anything that reports events, so the login yields an empty
        // list.
        login("demoSecret", "u1");
        assertEquals("", methods(events()));
    }

    @Test
    public void loginTokenAndLogout() {
        init("{}");
        login("wrongSecret", "u1");
        assertEquals(err(CRVIDEOSDK_AUTH_ERR), find(events(), "loginFail").getIntValue("sdkErr"));
        // A failed login also sets the auth error code and description, which are read without an
        // event.
        assertEquals(err(CRVIDEOSDK_AUTH_ERR), js.getUserAuthErrCode());
        assertTrue(js.getUserAuthErrDesc().contains("secret"));
        // The token only works for u2: used with u1 it fails with AUTH_ERR, and with u2 it logs in
        // and echoes the cookie.
        js.loginByToken("tok-u2-91c4", "u1", "", "c-tok");
        assertEquals(err(CRVIDEOSDK_AUTH_ERR), find(events(), "loginFail").getIntValue("sdkErr"));
        js.loginByToken("tok-u2-91c4", "u2", "", "c-tok");
        JSONObject ok = find(events(), "loginSuccess");
        assertEquals("u2", ok.getString("userID"));
        assertEquals("c-tok", ok.getString("cookie"));
        // updateToken reports only through getUserAuthErrCode, not an event: another user's token
        // sets AUTH_ERR, and u2's own token sets it back to 0.
        js.updateToken("tok-u1-7f3a");
        assertEquals(err(CRVIDEOSDK_AUTH_ERR), js.getUserAuthErrCode());
        js.updateToken("tok-u2-91c4");
        assertEquals(0, js.getUserAuthErrCode());
        js.logout();
        // After logout, requests that need a session fail with NOT_LOGIN in their result event.
        js.getUserStatus("u2", "c-st");
        assertEquals(err(CRVIDEOSDK_NOT_LOGIN), find(events(), "getUserStatusRslt").getIntValue("sdkErr"));
    }

    @Test
    public void dndAndStatusNotify() {
        init("{}");
        login("demoSecret", "u1");
        // With status pushes on, the DND change also comes back as notifyUserStatus for u1, right
        // after setDNDStatusSuccess.
        js.startUserStatusNotify("c-on");
        js.setDNDStatus(1, "c-dnd");
        List<JSONObject> got = events();
        assertEquals("loginSuccess startStatusPushRslt setDNDStatusSuccess notifyUserStatus", methods(got));
        assertEquals("c-dnd", find(got, "setDNDStatusSuccess").getString("cookie"));
        assertEquals(1, find(got, "notifyUserStatus").getJSONObject("uStatus").getIntValue("DNDType"));
        // Once pushes are stopped, a DND change raises only its result, and a negative DND type
        // gets setDNDStatusFail.
        js.stopUserStatusNotify("c-off");
        js.setDNDStatus(0, "c-dnd2");
        js.setDNDStatus(-1, "c-bad");
        assertEquals("stopStatusPushRslt setDNDStatusSuccess setDNDStatusFail", methods(events()));
    }

    @Test
    public void getUserStatusSendsTheCookieAsUserData() {
        init("{}");
        login("demoSecret", "u1");
        // Drains loginSuccess so that the finds below see only the status results.
        events();
        // The cookie comes back in the result's cookie field; naming a user gives just that user,
        // here u1 with status 1.
        js.getUserStatus("u1", "c1");
        JSONObject one = find(events(), "getUserStatusRslt");
        assertEquals("c1", one.getString("cookie"));
        assertEquals("u1:1", statuses(one));
        // An empty user ID asks for every user, listed as u1, u2, agent1.
        js.getUserStatus("", "c2");
        JSONObject all = find(events(), "getUserStatusRslt");
        assertEquals("c2", all.getString("cookie"));
        assertEquals("u1:1 u2:0 agent1:0", statuses(all));
    }

    /**
     * Renders each userStatus entry as userID:status, joined by spaces in array order, e.g. "u1:1
     * u2:0 agent1:0".
     */
    private static String statuses(JSONObject event) {
        return event.getJSONArray("userStatus").stream()
                .map(o -> ((JSONObject) o).getString("userID") + ":" + ((JSONObject) o).getIntValue("userStatus"))
                .collect(Collectors.joining(" "));
    }

    @Test
    public void uncaughtExceptionIsLoggedAtCritThenPassedOn() throws Exception {
        // The default handler is JVM-wide, so it is saved here and restored in finally; otherwise
        // later tests would keep the recording lambda.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, ex) -> passedOn.add(ex));
        try {
            // init runs after the recording handler is set, because the test expects the exception
            // both logged by the SDK and then handed on to that handler.
            init("{}");
            RuntimeException boom = new RuntimeException("boom-7");
            Thread crashing = new Thread(() -> { throw boom; });
            crashing.start();
            // join returns only after the thread has died, and the uncaught handlers run before
            // that, so the checks below see their results.
            crashing.join();
            assertTrue(Engine.get().logLines.stream().anyMatch(l -> l.startsWith("SDKLEVEL_CRIT") && l.contains("boom-7")));
            assertEquals(List.of(boom), passedOn);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void messagesToYourselfComeBackAsIncoming() throws Exception {
        init("{}");
        login("demoSecret", "u1");
        File file = tmp.newFile("report.bin");
        // 40000 bytes with only the last one non-zero, so the byte comparison catches a truncated
        // copy; this file gives three notifySendProgress events.
        byte[] bytes = new byte[40000];
        bytes[39999] = 7;
        Files.write(file.toPath(), bytes);
        // Each send to u1 yields its result followed by the matching incoming notify event.
        String cmdID = js.sendCmd("u1", "ring");
        js.sendBuffer("u1", "{\"a\":1}");
        String fileID = js.sendFile("u1", file.getPath());
        List<JSONObject> got = events();
        assertEquals("loginSuccess sendCmdRslt notifyCmdData sendBufferRslt notifyBufferData notifySendProgress"
                + " notifySendProgress notifySendProgress sendFileRslt notifyFileData", methods(got));
        assertEquals(cmdID, find(got, "sendCmdRslt").getString("sendId"));
        assertEquals("ring", find(got, "notifyCmdData").getString("data"));
        assertEquals("{\"a\":1}", find(got, "notifyBufferData").getString("data"));
        // Index 7 is the third notifySendProgress, which reports the full 40000 bytes.
        assertEquals(40000, got.get(7).getIntValue("sendedLen"));
        assertEquals(fileID, find(got, "sendFileRslt").getString("sendId"));
        JSONObject in = find(got, "notifyFileData");
        assertEquals("report.bin", in.getString("orgFileName"));
        // The received copy lands in its own temporary file, while orgFileName holds just the file
        // name, without its folder.
        assertArrayEquals(bytes, Files.readAllBytes(new File(in.getString("tmpFile")).toPath()));
        String cancelID = js.sendFile("u1", file.getPath());
        // Cancelled at once, so only cancelSendRslt and notifyCancelSend follow, with no progress
        // or file data; index 1 is notifyCancelSend, carrying the same sendId.
        js.cancelSend(cancelID);
        got = events();
        assertEquals("cancelSendRslt notifyCancelSend", methods(got));
        assertEquals(cancelID, got.get(1).getString("sendId"));
    }

    @Test
    public void sendsToAnOfflineUserOrOfAMissingFileFail() {
        init("{}");
        login("demoSecret", "u1");
        // Three failures, each only as the sdkErr of its result: u2 is offline, the file is
        // missing (FILE_NOT_EXIST), and the send ID is unknown (PARAM_ERR).
        js.sendCmd("u2", "ring");
        js.sendFile("u1", tmp.getRoot() + "/missing.bin");
        js.cancelSend("file-unknown");
        List<JSONObject> got = events();
        assertEquals("loginSuccess sendCmdRslt sendFileRslt cancelSendRslt", methods(got));
        assertEquals(err(CRVIDEOSDK_USER_OFFLINE), got.get(1).getIntValue("sdkErr"));
        assertEquals(err(CRVIDEOSDK_FILE_NOT_EXIST), got.get(2).getIntValue("sdkErr"));
        assertEquals(err(CRVIDEOSDK_PARAM_ERR), got.get(3).getIntValue("sdkErr"));
    }

    @Test
    public void callsReachTheCallee() {
        init("{}");
        login("demoSecret", "u1");
        // Calling yourself: the callee's notifyCallIn follows callRslt, and each accept or hangup
        // result is followed by a notification carrying its usrExtDat.
        String callID = js.call("u1", 80000001, "hi", "c-call");
        js.acceptCall(callID, 80000001, "ok", "c-acc");
        js.hangupCall(callID, "bye", "c-hang");
        List<JSONObject> got = events();
        assertEquals("loginSuccess callRslt notifyCallIn acceptCallRslt notifyCallAccepted hangupCallRslt notifyCallHungup",
                methods(got));
        assertEquals("u1", find(got, "notifyCallIn").getString("callerID"));
        assertEquals("ok", find(got, "notifyCallAccepted").getString("usrExtDat"));
        assertEquals("bye", find(got, "notifyCallHungup").getString("usrExtDat"));
        String rejected = js.call("u1", 80000001, "hi", "c-call2");
        js.rejectCall(rejected, "busy", "c-rej");
        // The parties are given as a JSON array; index 8 is the second notifyCallMorePartyStatus,
        // which follows the cancel and is expected to carry status 3, and the cancel also hangs up
        // the call it placed.
        String more = js.callMoreParty("[\"u1\"]", 80000001, "all", "c-more");
        js.cancelCallMoreParty(more, "", "c-cancel");
        // A rejected call no longer exists, so accepting it later fails with CALL_NOT_EXIST.
        js.acceptCall(rejected, 80000001, "", "c-late");
        got = events();
        assertEquals("callRslt notifyCallIn rejectCallRslt notifyCallRejected callMorePartyRslt notifyCallMorePartyStatus"
                + " notifyCallIn cancelCallMorePartyRslt notifyCallMorePartyStatus notifyCallHungup acceptCallRslt", methods(got));
        assertEquals("busy", find(got, "notifyCallRejected").getString("usrExtDat"));
        assertEquals(3, got.get(8).getIntValue("status"));
        assertEquals(err(CRVIDEOSDK_CALL_NOT_EXIST), got.get(10).getIntValue("sdkErr"));
    }

    @Test
    public void callsToOfflineUsersOrWithNoCallAreRefused() {
        // noCall in the init options refuses even a call to yourself with FEATURE_DISABLED; after
        // uninit, a new init without it allows calls again.
        init("{\"noCall\":true}");
        login("demoSecret", "u1");
        js.call("u1", 80000001, "", "c-nocall");
        assertEquals(err(CRVIDEOSDK_FEATURE_DISABLED), find(events(), "callRslt").getIntValue("sdkErr"));
        js.uninit();
        init("{}");
        login("demoSecret", "u1");
        js.call("u2", 80000001, "", "c-off");
        // Here the parties are a comma list; with u2 among them the whole request fails with
        // USER_OFFLINE.
        js.callMoreParty("u1,u2", 80000001, "", "c-off2");
        List<JSONObject> got = events();
        assertEquals(err(CRVIDEOSDK_USER_OFFLINE), find(got, "callRslt").getIntValue("sdkErr"));
        assertEquals(err(CRVIDEOSDK_USER_OFFLINE), find(got, "callMorePartyRslt").getIntValue("sdkErr"));
    }

    @Test
    public void invitesReachTheInvitee() {
        init("{}");
        login("demoSecret", "u1");
        String accepted = js.invite("u1", "join", "c-inv");
        js.acceptInvite(accepted, "yes", "c-acc");
        js.rejectInvite(js.invite("u1", "join", "c-inv2"), "no", "c-rej");
        js.cancelInvite(js.invite("u1", "join", "c-inv3"), "sorry", "c-can");
        // An accepted invite is over, so accepting it again fails with CALL_NOT_EXIST (index 13).
        js.acceptInvite(accepted, "again", "c-again");
        js.invite("u2", "join", "c-off");
        List<JSONObject> got = events();
        assertEquals("loginSuccess inviteRslt notifyInviteIn acceptInviteRslt notifyInviteAccepted inviteRslt notifyInviteIn"
                + " rejectInviteRslt notifyInviteRejected inviteRslt notifyInviteIn cancelInviteRslt notifyInviteCanceled"
                + " acceptInviteRslt inviteRslt", methods(got));
        // Index 2 is the first notifyInviteIn; 4, 8 and 12 are the accepted, rejected and
        // cancelled notifications; 14 is the result of the invite to offline u2.
        assertEquals("u1", got.get(2).getString("inviterUsrID"));
        assertEquals("yes", got.get(4).getString("usrExtDat"));
        assertEquals("no", got.get(8).getString("usrExtDat"));
        assertEquals("sorry", got.get(12).getString("usrExtDat"));
        assertEquals(err(CRVIDEOSDK_CALL_NOT_EXIST), got.get(13).getIntValue("sdkErr"));
        assertEquals(err(CRVIDEOSDK_USER_OFFLINE), got.get(14).getIntValue("sdkErr"));
    }

    @Test
    public void queuingUserIsAssignedToTheAgent() {
        init("{}");
        login("demoSecret", "u1");
        js.initQueue("c-init");
        // After initQueue, two queues are known.
        assertEquals(2, js.getAllQueueInfo().size());
        js.startService(1, 0, "c-srv");
        // With u1 serving queue 1 and also queuing in it, one user waits (waitNum 1 at index 6)
        // for reqAssignUser to hand out.
        js.startQueuing(1, "vip", "c-que");
        js.reqAssignUser("c-req");
        List<JSONObject> got = events();
        assertEquals("loginSuccess initQueueDatRslt startServiceRslt queueStatusChanged startQueuingRslt"
                + " queuingInfoChanged queueStatusChanged reqAssignUserRslt", methods(got));
        assertEquals("c-que", got.get(4).getString("cookie"));
        assertEquals(1, got.get(6).getJSONObject("queStatus").getIntValue("waitNum"));
        // Index 7 is reqAssignUserRslt, whose usr carries the queued user and the extra data given
        // when queuing.
        JSONObject usr = got.get(7).getJSONObject("usr");
        assertEquals("u1", usr.getString("usrID"));
        assertEquals("vip", usr.getString("usrExtDat"));
        // Accepting opens a session with u1 and takes u1 out of the queue, so queuing info reports
        // queID -1, while the agent still serves queue 1.
        js.acceptAssignUser(1, "u1", "c-acc");
        assertEquals(err(CRVIDEOSDK_NOERR), find(events(), "responseAssignUserRslt").getIntValue("sdkErr"));
        assertEquals("u1", js.getSessionInfo().peerID);
        assertEquals(-1, js.getQueuingInfo().queID);
        assertEquals(1, js.getQueueStatus(1).srvNum);
        assertEquals(List.of(1), js.getServiceQueues());
    }

    @Test
    public void autoAssignmentIsTakenBackWhenTheUserLeaves() {
        init("{}");
        login("demoSecret", "u1");
        js.initQueue("c-init");
        js.startService(2, 1, "c-srv");
        // Queue 9 does not exist, so the result at index 4 carries QUEUE_NOT_EXIST.
        js.startQueuing(9, "", "c-bad");
        js.startQueuing(2, "", "c-que");
        js.stopQueuing("c-stop");
        js.reqAssignUser("c-req");
        List<JSONObject> got = events();
        assertEquals(err(CRVIDEOSDK_QUEUE_NOT_EXIST), got.get(4).getIntValue("sdkErr"));
        // Started with 1 as its second argument, the agent gets the user queued in queue 2 through
        // autoAssignUser without asking; stopQueuing then takes it back with cancelAssignUser, so
        // the later reqAssignUser finds QUEUE_NO_USER.
        assertEquals("autoAssignUser", got.get(8).getString("method"));
        assertEquals("stopQueuingRslt cancelAssignUser", methods(got.subList(9, 11)));
        assertEquals(err(CRVIDEOSDK_QUEUE_NO_USER), find(got, "reqAssignUserRslt").getIntValue("sdkErr"));
    }

    @Test
    public void noQueueRefusesQueues() {
        // noQueue refuses both queue setup and queuing with FEATURE_DISABLED and leaves no queue
        // info.
        init("{\"noQueue\":true}");
        login("demoSecret", "u1");
        js.initQueue("c-init");
        js.startQueuing(1, "", "c-que");
        List<JSONObject> got = events();
        assertEquals(err(CRVIDEOSDK_FEATURE_DISABLED), find(got, "initQueueDatRslt").getIntValue("sdkErr"));
        assertEquals(err(CRVIDEOSDK_FEATURE_DISABLED), find(got, "startQueuingRslt").getIntValue("sdkErr"));
        assertEquals(0, js.getAllQueueInfo().size());
    }

    /** A listener that unregisters the one after it, while hearing an event, hears it once. */
    @Test
    public void listenerRemovingTheNextHearsTheEventOnce() {
        init("{}");
        List<String> heard = new ArrayList<>();
        // next overrides nothing, so it records nothing; it exists only to be unregistered while
        // loginSuccess is being dispatched.
        RTCMgrCallback next = new RTCMgrCallback() { };
        RTCMgrCallback first = new RTCMgrCallback() {
            @Override
            public void loginSuccess(String usrId, String userData) {
                heard.add(usrId);
                RTCMgr.getInstance().unregisterCallback(next);
            }
        };
        RTCMgr.getInstance().registerCallback(first);
        RTCMgr.getInstance().registerCallback(next);
        login("demoSecret", "u1");
        events();
        // Unregistered so that first does not stay on the RTCMgr instance for later tests.
        RTCMgr.getInstance().unregisterCallback(first);
        assertEquals(List.of("u1"), heard);
    }
}
