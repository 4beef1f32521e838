/*
 * Drives the meeting calls of Main: entering and leaving, kickout and destroy, microphone and
 * speaker, camera and views, screen share and marks, and custom messages. Each test starts logged
 * in with a fresh meeting and asserts the events JS receives, in order, after looper seconds. A
 * second RTCMeetingCallback is registered on RTCMeeting's shared instance for each test. It
 * records into seen the callbacks that Main does not forward to JS, such as video frames,
 * default-video changes and marks, so the tests can check those as well. Some checks call
 * RTCMeeting directly, to read frames or send marks, next to the Main calls.
 */
package com.norravo.uniappWrap;

import static com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.norravo.sdk.RTCMeeting;
import com.norravo.sdk.RTCMeetingCallback;
import com.norravo.sdk.VideoUIView;
import com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF;
import com.norravo.sdk.model.RawFrame;
import com.norravo.sdk.model.ScreenMarkData;
import com.norravo.sdk.model.Size;
import com.norravo.sdk.model.UsrVideoId;
import com.norravo.sdk.model.VIDEO_FORMAT;
import com.norravo.sdk.model.VideoAttributes;
import com.norravo.sdk.model.VideoEffects;
import com.norravo.sdk.model.VideoFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The meeting calls (meeting, audio, video, screen share and marks, custom messages), through Main. */
public class MeetingCallsTest extends MainTestBase {
    /**
     * The ID returned by loginWithNewMeeting for this test. Offsetting it by one gives an ID that
     * does not exist.
     */
    private int meetingID;
    /** What the SDK hands an app's own RTCMeetingCallback but Main does not pass to JS. */
    private final List<String> seen = new ArrayList<>();
    /**
     * Each override only appends a short text, such as "video u1.-1" or "defVideo u1.2", so
     * assertions can count or compare the entries.
     */
    private final RTCMeetingCallback recorder = new RTCMeetingCallback() {
        @Override
        public void notifyVideoData(UsrVideoId id, long dataLen) {
            seen.add("video " + id);
        }

        @Override
        public void defVideoChanged(String userId, short videoID) {
            seen.add("defVideo " + userId + "." + videoID);
        }

        @Override
        public void sendMarkData(ScreenMarkData mark) {
            seen.add("mark " + mark.userId + " " + mark.data);
        }

        @Override
        public void delMarkData(List<String> ids, String userId) {
            seen.add("del " + ids + " " + userId);
        }
    };

    @Before
    public void setUp() {
        meetingID = loginWithNewMeeting(host);
        events();
        // Registered after login, so the recorder sees only the callbacks caused by the test body.
        RTCMeeting.getInstance().registerCallback(recorder);
    }

    @After
    public void tearDown() {
        // JUnit runs this @After before the base class's uninit(), so the recorder is removed from
        // the shared instance before Main shuts down.
        RTCMeeting.getInstance().unregisterCallback(recorder);
    }

    private void enter() {
        js.enterMeeting(meetingID, "Annie");
        events();
    }

    @Test
    public void meetingMembersAndNickNames() {
        // A meeting ID that does not exist gives only enterMeetingRslt with
        // CRVIDEOSDK_MEETING_NOT_EXIST, and no userEnterMeeting.
        js.enterMeeting(meetingID + 1, "Annie");
        List<JSONObject> got = events();
        assertEquals("enterMeetingRslt", methods(got));
        assertEquals(err(CRVIDEOSDK_MEETING_NOT_EXIST), got.get(0).getIntValue("sdkErr"));
        js.enterMeeting(meetingID, "Annie");
        got = events();
        assertEquals("enterMeetingRslt userEnterMeeting", methods(got));
        assertEquals(0, got.get(0).getIntValue("sdkErr"));
        assertEquals("u1", got.get(1).getString("userID"));
        assertEquals("u1", js.getMyUserID());
        assertEquals(List.of(Map.of("userId", "u1", "nickName", "Annie", "audioStatus", 0, "videoStatus", 0)),
                js.getAllMembers());
        js.setNickName("u1", "Ann B");
        // Renaming a user who is not in the meeting fails with CRVIDEOSDK_NOT_IN_MEETING and sends
        // no notifyNickNameChanged.
        js.setNickName("u2", "Bob B");
        got = events();
        assertEquals("setNickNameRslt notifyNickNameChanged setNickNameRslt", methods(got));
        assertEquals(0, got.get(0).getIntValue("sdkErr"));
        assertEquals("Annie>Ann B", got.get(1).getString("oldName") + ">" + got.get(1).getString("newName"));
        assertEquals(err(CRVIDEOSDK_NOT_IN_MEETING), got.get(2).getIntValue("sdkErr"));
        assertEquals("Ann B", js.getMemberInfo("u1").get("nickName"));
        js.exitMeeting();
        // Leaving sends userLeftMeeting, and the member list becomes empty.
        assertEquals("userLeftMeeting", methods(events()));
        assertFalse(js.isUserInMeeting("u1"));
        assertTrue(js.getAllMembers().isEmpty());
    }

    @Test
    public void kickoutAndDestroyEndTheMeeting() {
        enter();
        js.kickout("u2");
        js.kickout("u1");
        List<JSONObject> got = events();
        // Kicking the absent u2 fails. Kicking oneself succeeds and also ends one's own session,
        // with userLeftMeeting followed by meetingDropped.
        assertEquals("kickoutRslt kickoutRslt userLeftMeeting meetingDropped", methods(got));
        assertEquals(err(CRVIDEOSDK_NOT_IN_MEETING), got.get(0).getIntValue("sdkErr"));
        assertEquals(0, got.get(1).getIntValue("sdkErr"));
        assertFalse(js.isUserInMeeting("u1"));
        enter();
        assertTrue(js.isUserInMeeting("u1"));
        js.destroyMeeting(meetingID, "c-destroy");
        // meetingStopped arrives before the destroy result.
        assertEquals("meetingStopped destroyMeetingRslt", methods(events()));
        assertFalse(js.isUserInMeeting("u1"));
        js.openMic("u1");
        // After the meeting is destroyed, openMic produces no event at all.
        assertEquals("", methods(events()));
    }

    @Test
    public void micSpeakerAndPcmCapture() {
        // Without a meeting, PCM capture cannot start.
        assertFalse(RTCMeeting.getInstance().startGetAudioPCM(0, 0, ""));
        enter();
        // Opening u2's mic produces no event of its own, so got holds only u1's status change.
        js.openMic("u2");
        js.openMic("u1");
        List<JSONObject> got = events();
        assertEquals("audioStatusChanged", methods(got));
        assertEquals("u1 0>1", got.get(0).getString("userID") + " " + got.get(0).getIntValue("oldStatus")
                + ">" + got.get(0).getIntValue("newStatus"));
        assertEquals(1, js.getMemberInfo("u1").get("audioStatus"));
        js.setAllAudioClose();
        assertEquals(0, find(events(), "audioStatusChanged").getIntValue("newStatus"));

        js.setAudioCfg(JSONObject.parseObject("{\"aec\":false,\"agc\":true}"));
        JSONObject cfg = (JSONObject) js.getAudioCfg();
        assertFalse(cfg.getBooleanValue("aec"));
        // The read-back config leaves out the "_privEC" key.
        assertFalse(cfg.containsKey("_privEC"));
        // 256 is refused while 100 is accepted and read back.
        assertFalse(js.setSpeakerVolume(256));
        assertTrue(js.setSpeakerVolume(100));
        assertEquals(100, js.getSpeakerVolume(null));
        assertTrue(js.setSpeakerOut(false));
        assertFalse(js.getSpeakerOut());
        js.setSpeakerMute(true);
        assertTrue(js.getSpeakerMute());

        js.startGetAudioPCM(0, 0, "");
        got = events();
        // One looper second yields 50 PCM events of 640 samples each, so each event covers 20 ms.
        // All samples are zero.
        assertEquals(50, got.size());
        String silence = JSONObject.toJSONString(new int[640]);
        for (JSONObject e : got) {
            assertEquals("notifyAudioPCMData 0", e.getString("method") + " " + e.getIntValue("aSide"));
            assertEquals(silence, e.getJSONArray("audioDat").toJSONString());
        }
        js.stopGetAudioPCM(0);
        // After stopping, a further second brings no PCM events.
        assertEquals("", methods(events()));
    }

    @Test
    public void cameraFramesForWatchedVideos() {
        enter();
        // Unlike openMic, a failed openVideo for an absent user still sends an openVideoRslt, with
        // success false.
        js.openVideo("u2");
        js.openVideo("u1");
        List<JSONObject> got = events();
        assertEquals("openVideoRslt openVideoRslt videoStatusChanged", methods(got));
        assertFalse(got.get(0).getBooleanValue("success"));
        assertTrue(got.get(1).getBooleanValue("success"));
        assertEquals(1, got.get(2).getIntValue("newStatus"));

        js.setVideoCfg(JSONObject.parseObject("{\"size\":{\"width\":320,\"height\":180},\"fps\":10}"));
        // A zero width does not replace the config, so fps 10 and width 320 from the previous call
        // remain.
        js.setVideoCfg(JSONObject.parseObject("{\"size\":{\"width\":0,\"height\":180},\"fps\":10}"));
        Map<?, ?> cfg = js.getVideoCfg();
        assertEquals("10 320", cfg.get("fps") + " " + ((Map<?, ?>) cfg.get("size")).get("width"));
        VideoEffects fx = new VideoEffects();
        fx.mirror = true;
        js.setVideoEffects(fx);
        assertTrue(js.getVideoEffects().mirror);
        VideoAttributes attr = new VideoAttributes();
        attr.fps = 5;
        js.setLocVideoAttributes((short) 2, attr);
        assertEquals(5, js.getLocVideoAttributes((short) 2).fps);
        // Video ID 7 has no attributes because u1 has only the two videos reported by
        // getAllVideoInfo.
        assertNull(js.getLocVideoAttributes((short) 7));
        assertEquals(2, js.getAllVideoInfo("u1").size());
        assertEquals("[u1.1]", js.getWatchableVideos().toString());

        // a view showing the default video subscribes it; frames come at the configured rate
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoUIView view = new VideoUIView(activity);
        activity.setContentView(view);
        // Video ID -1 stands for the user's default video, which is why the recorded entries read
        // "video u1.-1".
        view.setUsrVideoId(new UsrVideoId("u1", (short) -1));
        events();
        // The first events() settles the subscription. The recorder is then emptied, so the next
        // looper second counts exactly the 10 frames that fps 10 gives.
        seen.clear();
        events();
        assertEquals(10, seen.stream().filter("video u1.-1"::equals).count());

        VideoFrame argb = RTCMeeting.getInstance().getVideoImg(new UsrVideoId("u1", (short) 1), new Size(4, 2), VIDEO_FORMAT.VFMT_ARGB32);
        assertEquals(VIDEO_FORMAT.VFMT_ARGB32, argb.fmt);
        // A 4x2 ARGB image is 4 × 2 pixels × 4 bytes, which gives 32.
        assertEquals(32, argb.buffers[0].capacity());
        assertEquals(0x30, argb.buffers[0].get(4));
        VideoFrame yuv = RTCMeeting.getInstance().getVideoImg(new UsrVideoId("u1", (short) 1));
        // The YUV image has three buffers, and the first holds one byte per pixel: 320 × 180 =
        // 57600.
        assertEquals("320x180 3 " + 320 * 180, yuv.frameWidth + "x" + yuv.frameHeight + " " + yuv.buffers.length + " " + yuv.buffers[0].capacity());

        js.setDefaultVideo(JSONObject.parseObject("{\"userID\":\"u1\",\"videoID\":5}"));
        js.setDefaultVideo(JSONObject.parseObject("{\"userID\":\"u1\",\"videoID\":2}"));
        // Recorded callbacks are dropped after both calls, so seen.get(0) is the change to video 2
        // that arrives on the next looper run.
        seen.clear();
        events();
        assertEquals(2, js.getDefaultVideo("u1"));
        assertEquals("defVideo u1.2", seen.get(0));
        // Once the default is video 2, an image of video 1 is no longer available.
        assertNull(RTCMeeting.getInstance().getVideoImg(new UsrVideoId("u1", (short) 1)));

        js.closeVideo("u1");
        assertEquals(0, find(events(), "videoStatusChanged").getIntValue("newStatus"));
        seen.clear();
        events();
        // After closing, a full looper second brings no frames to the recorder, and the default
        // image is null.
        assertEquals("[]", seen.toString());
        assertNull(RTCMeeting.getInstance().getVideoImg(new UsrVideoId("u1", (short) -1)));
    }

    @Test
    public void screenShareWithNotificationAndMarks() {
        JSONObject notify = JSONObject.parseObject("{\"title\":\"Sharing\",\"contentText\":\"Tap to stop\"}");
        js.startScreenShare(notify);
        // Sharing needs a meeting, and marking needs a share, so each is refused with its own
        // error code.
        assertEquals(err(CRVIDEOSDK_NOT_IN_MEETING), find(events(), "startScreenShareRslt").getIntValue("sdkErr"));
        enter();
        js.startScreenMark();
        assertEquals(err(CRVIDEOSDK_NO_SCREEN_SHARE), find(events(), "startScreenMarkRslt").getIntValue("sdkErr"));
        js.setScreenShareCfg(JSONObject.parseObject("{\"fps\":5,\"maxbps\":800000}"));
        JSONObject cfg = (JSONObject) js.getScreenShareCfg();
        // After setting fps and maxbps, the read-back config has no "qp" key.
        assertEquals("5 800000 false", cfg.getIntValue("fps") + " " + cfg.getIntValue("maxbps") + " " + cfg.containsKey("qp"));

        js.startScreenShare(notify);
        List<JSONObject> got = events();
        assertEquals("startScreenShareRslt notifyScreenShareStarted", methods(got));
        assertEquals(0, got.get(0).getIntValue("sdkErr"));
        assertEquals("u1", got.get(1).getString("sharerID"));
        assertTrue(js.isScreenShareStarted());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Sharing", shown.extras.getString(Notification.EXTRA_TITLE));
        RawFrame screen = RTCMeeting.getInstance().getShareScreenDecodeImg();
        assertEquals(VIDEO_FORMAT.VFMT_ARGB32, screen.fmt);
        // The decoded screen frame is ARGB, so its buffer holds 4 bytes for each pixel.
        assertEquals(screen.frameWidth * screen.frameHeight * 4, screen.buffers[0].capacity());

        RTCMeeting meeting = RTCMeeting.getInstance();
        // This mark is sent before marking starts and does not reach the recorder. seen ends up
        // with only the later mark.
        meeting.sendMarkData(new ScreenMarkData());
        js.startScreenMark();
        assertEquals("startScreenMarkRslt notifyScreenMarkStarted", methods(events()));
        ScreenMarkData mark = new ScreenMarkData();
        mark.data = "line 1,1 9,9";
        meeting.sendMarkData(mark);
        events();
        assertEquals("[mark u1 line 1,1 9,9]", seen.toString());
        seen.clear();
        // Deleting a mark ID that does not exist triggers no delMarkData callback.
        meeting.delMarkData(List.of("no-such-mark"));
        events();
        assertEquals("[]", seen.toString());

        js.stopScreenShare();
        // Stopping the share also stops marking, and its notification is removed.
        assertEquals("stopScreenShareRslt notifyScreenMarkStopped notifyScreenShareStopped", methods(events()));
        assertFalse(js.isScreenShareStarted());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertNull(meeting.getShareScreenDecodeImg());
        js.stopScreenShare();
        // A second stop, with no share running, is refused with CRVIDEOSDK_NO_SCREEN_SHARE.
        assertEquals(err(CRVIDEOSDK_NO_SCREEN_SHARE), find(events(), "stopScreenShareRslt").getIntValue("sdkErr"));
    }

    @Test
    public void customMessageComesBackToTheSender() {
        js.sendMeetingCustomMsg("hi", "c1");
        List<JSONObject> got = events();
        assertEquals("sendMeetingCustomMsgRslt", methods(got));
        assertEquals(err(CRVIDEOSDK_NOT_IN_MEETING), got.get(0).getIntValue("sdkErr"));
        enter();
        js.sendMeetingCustomMsg("hello", "c2");
        got = events();
        // The sender receives its own message back as notifyMeetingCustomMsg, with fromUserID u1.
        assertEquals("sendMeetingCustomMsgRslt notifyMeetingCustomMsg", methods(got));
        assertEquals("0 c2", got.get(0).getIntValue("sdkErr") + " " + got.get(0).getString("cookie"));
        assertEquals("u1: hello", got.get(1).getString("fromUserID") + ": " + got.get(1).getString("text"));
    }
}
