package com.norravo.engine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSON;
import com.norravo.screencapture.ScreenCaptureService;
import com.norravo.sdk.RTCMeetingCallback;
import com.norravo.sdk.model.ASTATUS;
import com.norravo.sdk.model.AudioCfg;
import com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF;
import com.norravo.sdk.model.CRVIDEOSDK_MEETING_DROPPED_REASON;
import com.norravo.sdk.model.MemberInfo;
import com.norravo.sdk.model.RawFrame;
import com.norravo.sdk.model.ScreenMarkData;
import com.norravo.sdk.model.ScreenShareCfg;
import com.norravo.sdk.model.Size;
import com.norravo.sdk.model.UsrVideoId;
import com.norravo.sdk.model.UsrVideoInfo;
import com.norravo.sdk.model.VIDEO_FORMAT;
import com.norravo.sdk.model.VSTATUS;
import com.norravo.sdk.model.VideoAttributes;
import com.norravo.sdk.model.VideoCfg;
import com.norravo.sdk.model.VideoEffects;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;
import static com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOT_IN_MEETING;
import static com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NO_SCREEN_SHARE;

/**
 * Stand-in for the native engine's meeting part (the meeting natives of RTCMeeting, see
 * ShadowRTCMeeting): the logged-in user in one of Engine.meetings, with microphone, cameras,
 * speaker, PCM capture, screen share, marks and custom messages. One process has one user, so that
 * user is the meeting's only member and what it sends to the meeting comes back to it. Devices are
 * plain: two cameras giving solid-colour frames, PCM capture giving silence, a screen capture
 * giving one colour.
 */
final class Meeting {
    static final short FRONT_CAM = 1;
    static final short BACK_CAM = 2;
    private static final String[] CAM_NAMES = {null, "Front camera", "Back camera"};
    // PCM: 16 kHz mono 16-bit, a block every 20 ms; aSide 0 mic, 1 speaker, 2 both mixed
    private static final int PCM_BLOCK_MS = 20;
    private static final int PCM_BLOCK_BYTES = 16000 * 2 * PCM_BLOCK_MS / 1000;
    private static final int MAX_SPEAKER_VOLUME = 255;

    final Engine engine;
    /** Who entered (the logged-in user then), or null. */
    private String user;
    private String nickName;
    private ASTATUS audio = ASTATUS.ACLOSE;
    private VSTATUS video = VSTATUS.VCLOSE;
    private short defVideo = FRONT_CAM;

    private AudioCfg audioCfg = new AudioCfg();
    private boolean speakerOut = true;
    private boolean speakerMute;
    private int speakerVolume = MAX_SPEAKER_VOLUME;
    /** Per aSide: 0 = not capturing, else the number of the running capture. */
    private final int[] pcmRun = new int[3];
    private int runs;

    private VideoCfg videoCfg = new VideoCfg();
    private VideoEffects effects = new VideoEffects();
    private final Map<Short, VideoAttributes> camAttrs = new HashMap<>();
    private final List<UsrVideoId> watched = new ArrayList<>();
    private boolean frameTicking;
    private long frameTime;

    private ScreenShareCfg shareCfg = new ScreenShareCfg();
    /** The running capture service while this user shares its screen, else null. */
    private ServiceController<ScreenCaptureService> capture;
    private long screenTime;
    private boolean marking;
    private boolean otherMark = true;
    private final Map<String, ScreenMarkData> marks = new LinkedHashMap<>();

    private Meeting(Engine engine) {
        this.engine = engine;
    }

    /**
     * The meeting state of the current Engine (a reset engine starts a new one). A meeting ended
     * meanwhile (destroyed, logged out) is left here, on the main thread, so its devices stop (the
     * views' render thread only reads frames).
     */
    static synchronized Meeting get() {
        Engine engine = Engine.get();
        Meeting meeting = engine.part(Meeting.class, () -> new Meeting(engine));
        if (meeting.user != null && !meeting.inMeeting() && Looper.myLooper() == Looper.getMainLooper()) {
            meeting.leave();
        }
        return meeting;
    }

    boolean inMeeting() {
        return user != null && user.equals(engine.loginUser) && engine.currentMeeting != 0
                && engine.meetings.contains(engine.currentMeeting);
    }

    /** Whether userID is a member: in one process only this user can be. */
    boolean isMember(String userID) {
        return inMeeting() && user.equals(userID);
    }

    private CRVIDEOSDK_ERR_DEF memberErr(String userID) {
        return isMember(userID) ? CRVIDEOSDK_NOERR : CRVIDEOSDK_NOT_IN_MEETING;
    }

    // ---- meeting ----

    void enter(int meetingID, String nick) {
        CRVIDEOSDK_ERR_DEF err = CRVIDEOSDK_NOERR;
        if (engine.loginUser == null) {
            err = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOT_LOGIN;
        } else if (!engine.meetings.contains(meetingID)) {
            err = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_MEETING_NOT_EXIST;
        }
        final CRVIDEOSDK_ERR_DEF rslt = err;
        engine.toMeeting(cb -> cb.enterMeetingRslt(rslt));
        if (rslt != CRVIDEOSDK_NOERR) {
            return;
        }
        leave();
        String me = engine.loginUser;
        user = me;
        nickName = nick == null || nick.isEmpty() ? engine.nickName(me) : nick;
        engine.currentMeeting = meetingID;
        engine.toMeeting(cb -> cb.userEnterMeeting(me));
    }

    void exit() {
        String me = inMeeting() ? user : null;
        leave();
        if (me != null) {
            engine.toMeeting(cb -> cb.userLeftMeeting(me));
        }
    }

    /** This user's part ends: its devices stop and it is in no meeting. */
    private void leave() {
        endShare();
        audio = ASTATUS.ACLOSE;
        video = VSTATUS.VCLOSE;
        defVideo = FRONT_CAM;
        Arrays.fill(pcmRun, 0);
        watched.clear();
        if (user != null) {
            engine.currentMeeting = 0;
        }
        user = null;
    }

    String myUserID() {
        return engine.loginUser != null ? engine.loginUser : "";
    }

    void setNickName(String userID, String nick) {
        CRVIDEOSDK_ERR_DEF err = memberErr(userID);
        if (err == CRVIDEOSDK_NOERR && (nick == null || nick.isEmpty())) {
            err = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_PARAM_ERR;
        }
        final CRVIDEOSDK_ERR_DEF rslt = err;
        engine.toMeeting(cb -> cb.setNickNameRsp(rslt, userID, nick));
        if (rslt == CRVIDEOSDK_NOERR && !nick.equals(nickName)) {
            String old = nickName;
            nickName = nick;
            engine.toMeeting(cb -> cb.notifyNickNameChanged(userID, old, nick));
        }
    }

    void allMembers(List<MemberInfo> list) {
        if (inMeeting()) {
            list.add(fill(new MemberInfo()));
        }
    }

    boolean memberInfo(String userID, MemberInfo info) {
        if (!isMember(userID)) {
            return false;
        }
        fill(info);
        return true;
    }

    private MemberInfo fill(MemberInfo info) {
        info.userId = user;
        info.nickName = nickName;
        info.audioStatus = audio;
        info.videoStatus = video;
        return info;
    }

    /** Kicking out the only member: it gets the result, leaves, and learns it was dropped. */
    void kickout(String userID) {
        CRVIDEOSDK_ERR_DEF err = memberErr(userID);
        engine.toMeeting(cb -> cb.kickoutRslt(err, userID));
        if (err == CRVIDEOSDK_NOERR) {
            leave();
            engine.toMeeting(cb -> cb.userLeftMeeting(userID));
            engine.toMeeting(cb -> cb.meetingDropped(CRVIDEOSDK_MEETING_DROPPED_REASON.CRVIDEOSDK_DROPPED_KICKOUT));
        }
    }

    void sendCustomMsg(String text, String userData) {
        CRVIDEOSDK_ERR_DEF err = inMeeting() ? CRVIDEOSDK_NOERR : CRVIDEOSDK_NOT_IN_MEETING;
        engine.toMeeting(cb -> cb.sendMeetingCustomMsgRslt(err, userData));
        if (err == CRVIDEOSDK_NOERR) {
            String me = user;
            engine.toMeeting(cb -> cb.notifyMeetingCustomMsg(me, text));
        }
    }

    // ---- audio ----

    void setMic(String userID, boolean open) {
        ASTATUS cur = open ? ASTATUS.AOPEN : ASTATUS.ACLOSE;
        if (!isMember(userID) || audio == cur) {
            return;
        }
        ASTATUS old = audio;
        audio = cur;
        engine.toMeeting(cb -> cb.audioStatusChanged(userID, old, cur));
    }

    void setAllAudioClose() {
        if (!inMeeting()) {
            return;
        }
        String me = user;
        setMic(me, false);
        engine.toMeeting(cb -> cb.notifyAllAudioClose(me));
    }

    void getAudioCfg(AudioCfg out) {
        copyInto(audioCfg, out);
    }

    void setAudioCfg(AudioCfg cfg) {
        if (cfg != null) {
            audioCfg = copy(cfg);
        }
    }

    boolean speakerOut() {
        return speakerOut;
    }

    boolean setSpeakerOut(boolean out) {
        speakerOut = out;
        return true;
    }

    int speakerVolume() {
        return speakerVolume;
    }

    boolean setSpeakerVolume(int volume) {
        if (volume < 0 || volume > MAX_SPEAKER_VOLUME) {
            return false;
        }
        speakerVolume = volume;
        return true;
    }

    boolean speakerMute() {
        return speakerMute;
    }

    void setSpeakerMute(boolean mute) {
        speakerMute = mute;
    }

    boolean startPCM(int aSide) {
        if (!inMeeting() || aSide < 0 || aSide >= pcmRun.length) {
            return false;
        }
        if (pcmRun[aSide] == 0) {
            int run = ++runs;
            pcmRun[aSide] = run;
            engine.postDelayed(() -> pcmBlock(aSide, run), PCM_BLOCK_MS);
        }
        return true;
    }

    private void pcmBlock(int aSide, int run) {
        if (pcmRun[aSide] != run) {
            return;
        }
        if (!inMeeting()) {
            pcmRun[aSide] = 0;
            return;
        }
        RTCMeetingCallback cb = engine.meetingCallback;
        if (cb != null) {
            cb.notifyAudioPCMData(aSide, new byte[PCM_BLOCK_BYTES]);
        }
        engine.postDelayed(() -> pcmBlock(aSide, run), PCM_BLOCK_MS);
    }

    void stopPCM(int aSide) {
        if (aSide >= 0 && aSide < pcmRun.length) {
            pcmRun[aSide] = 0;
        }
    }

    // ---- video ----

    private static boolean isCamera(short devID) {
        return devID == FRONT_CAM || devID == BACK_CAM;
    }

    /** The camera a watched ID stands for: negative = the default one, else without the quality offset. */
    private short camOf(short videoID) {
        return videoID < 0 ? defVideo : (short) (videoID % 100);
    }

    /** Whether id is a video giving frames now: this member's open default camera. */
    boolean isOpen(UsrVideoId id) {
        return id != null && isMember(id.userId) && video == VSTATUS.VOPEN && camOf(id.videoID) == defVideo;
    }

    void openVideo(String userID) {
        boolean ok = isMember(userID);
        engine.toMeeting(cb -> cb.openVideoRslt(userID, ok));
        if (ok && video != VSTATUS.VOPEN) {
            VSTATUS old = video;
            video = VSTATUS.VOPEN;
            engine.toMeeting(cb -> cb.videoStatusChanged(userID, old, VSTATUS.VOPEN));
            scheduleFrames();
        }
    }

    void closeVideo(String userID) {
        if (!isMember(userID) || video == VSTATUS.VCLOSE) {
            return;
        }
        VSTATUS old = video;
        video = VSTATUS.VCLOSE;
        engine.toMeeting(cb -> cb.videoStatusChanged(userID, old, VSTATUS.VCLOSE));
    }

    short defaultVideo(String userID) {
        return userID != null && userID.equals(engine.loginUser) ? defVideo : -1;
    }

    void setDefaultVideo(String userID, short devID) {
        if (!isMember(userID) || !isCamera(devID) || devID == defVideo) {
            return;
        }
        defVideo = devID;
        engine.toMeeting(cb -> cb.defVideoChanged(userID, devID));
        scheduleFrames();
    }

    VideoCfg videoCfg() {
        return copy(videoCfg);
    }

    /** A size or frame rate under 1 is refused. */
    void setVideoCfg(VideoCfg cfg) {
        if (cfg != null && cfg.size != null && cfg.size.width > 0 && cfg.size.height > 0 && cfg.fps > 0) {
            videoCfg = copy(cfg);
        }
    }

    VideoEffects effects() {
        return copy(effects);
    }

    void setEffects(VideoEffects value) {
        if (value != null) {
            effects = copy(value);
        }
    }

    VideoAttributes locVideoAttributes(short devID) {
        return isCamera(devID) ? copy(camAttrs.getOrDefault(devID, new VideoAttributes())) : null;
    }

    void setLocVideoAttributes(short devID, VideoAttributes attr) {
        if (isCamera(devID) && attr != null) {
            camAttrs.put(devID, copy(attr));
        }
    }

    /** The cameras of a user: only the logged-in user's are known here. */
    ArrayList<UsrVideoInfo> allVideoInfo(String userID) {
        ArrayList<UsrVideoInfo> list = new ArrayList<>();
        if (userID == null || !userID.equals(engine.loginUser)) {
            return list;
        }
        for (short dev = FRONT_CAM; dev <= BACK_CAM; dev++) {
            UsrVideoInfo info = new UsrVideoInfo();
            info.userId = userID;
            info.videoID = dev;
            info.videoName = CAM_NAMES[dev];
            list.add(info);
        }
        return list;
    }

    void watchableVideos(List<UsrVideoId> list) {
        if (inMeeting() && video == VSTATUS.VOPEN) {
            list.add(new UsrVideoId(user, defVideo));
        }
    }

    void watchVideos(List<UsrVideoId> videos) {
        watched.clear();
        if (videos != null) {
            watched.addAll(videos);
        }
        scheduleFrames();
    }

    private void scheduleFrames() {
        if (!frameTicking) {
            frameTicking = true;
            engine.postDelayed(this::frameTick, 1000 / videoCfg.fps);
        }
    }

    /** One camera frame to every watched open video, at the configured frame rate. */
    private void frameTick() {
        List<UsrVideoId> open = new ArrayList<>();
        for (UsrVideoId id : watched) {
            if (isOpen(id)) {
                open.add(id);
            }
        }
        if (open.isEmpty()) {
            frameTicking = false;
            return;
        }
        frameTime = SystemClock.uptimeMillis();
        long dataLen = (long) videoCfg.size.width * videoCfg.size.height * 3 / 2;
        RTCMeetingCallback cb = engine.meetingCallback;
        for (UsrVideoId id : open) {
            if (cb != null) {
                cb.notifyVideoData(id, dataLen);
            }
        }
        engine.postDelayed(this::frameTick, 1000 / videoCfg.fps);
    }

    /**
     * The current frame of an open video. A size or ARGB32 format set in frame is the request;
     * otherwise the configured size in YUV420P.
     */
    boolean videoImg(UsrVideoId id, RawFrame frame) {
        if (!isOpen(id)) {
            return false;
        }
        boolean sized = frame.frameWidth > 0 && frame.frameHeight > 0;
        return Frames.fill(frame, frame.fmt, sized ? frame.frameWidth : videoCfg.size.width,
                sized ? frame.frameHeight : videoCfg.size.height, Frames.CAMERA_COLOR, frameTime);
    }

    Bitmap videoBitmap(UsrVideoId id) {
        return isOpen(id) ? Frames.bitmap(videoCfg.size.width, videoCfg.size.height, Frames.CAMERA_COLOR) : null;
    }

    int frontCam(UsrVideoId id) {
        return id != null && id.userId != null && id.userId.equals(engine.loginUser) && camOf(id.videoID) == FRONT_CAM ? 1 : 0;
    }

    // ---- screen share and marks ----

    void getShareCfg(ScreenShareCfg out) {
        copyInto(shareCfg, out);
    }

    void setShareCfg(ScreenShareCfg cfg) {
        if (cfg != null && cfg.fps > 0) {
            shareCfg = copy(cfg);
        }
    }

    boolean sharing() {
        return capture != null && inMeeting();
    }

    /**
     * Starts the capture service (its notification set up by the callbacks). The captured screen is
     * one colour, so it changes once: a single notifyScreenShareData.
     */
    void startShare() {
        CRVIDEOSDK_ERR_DEF err = inMeeting() ? CRVIDEOSDK_NOERR : CRVIDEOSDK_NOT_IN_MEETING;
        engine.toMeeting(cb -> cb.startScreenShareRslt(err));
        if (err != CRVIDEOSDK_NOERR || capture != null) {
            return;
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenCaptureService.class);
        capture = Robolectric.buildService(ScreenCaptureService.class, intent).create().startCommand(0, 1);
        String me = user;
        screenTime = SystemClock.uptimeMillis();
        Size size = screenSize();
        engine.toMeeting(cb -> cb.notifyScreenShareStarted(me));
        engine.toMeeting(cb -> cb.notifyScreenShareData(me, new Rect(0, 0, size.width, size.height), size));
    }

    void stopShare() {
        CRVIDEOSDK_ERR_DEF err = !inMeeting() ? CRVIDEOSDK_NOT_IN_MEETING : capture == null ? CRVIDEOSDK_NO_SCREEN_SHARE : CRVIDEOSDK_NOERR;
        engine.toMeeting(cb -> cb.stopScreenShareRslt(err));
        if (err != CRVIDEOSDK_NOERR) {
            return;
        }
        boolean wasMarking = marking;
        String me = user;
        endShare();
        if (wasMarking) {
            engine.toMeeting(RTCMeetingCallback::notifyScreenMarkStopped);
        }
        engine.toMeeting(cb -> cb.notifyScreenShareStopped(me));
    }

    private void endShare() {
        if (capture != null) {
            capture.destroy();
            capture = null;
        }
        marking = false;
        marks.clear();
    }

    private Size screenSize() {
        DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        return new Size(dm.widthPixels, dm.heightPixels);
    }

    /** The shared screen's current frame, ARGB32 at the screen's size. */
    boolean shareScreenImg(RawFrame frame) {
        if (!sharing()) {
            return false;
        }
        Size size = screenSize();
        return Frames.fill(frame, VIDEO_FORMAT.VFMT_ARGB32, size.width, size.height, Frames.SCREEN_COLOR, screenTime);
    }

    void startMark() {
        CRVIDEOSDK_ERR_DEF err = !inMeeting() ? CRVIDEOSDK_NOT_IN_MEETING : capture == null ? CRVIDEOSDK_NO_SCREEN_SHARE : CRVIDEOSDK_NOERR;
        engine.toMeeting(cb -> cb.startScreenMarkRslt(err));
        if (err == CRVIDEOSDK_NOERR && !marking) {
            marking = true;
            engine.toMeeting(RTCMeetingCallback::notifyScreenMarkStarted);
        }
    }

    void stopMark() {
        CRVIDEOSDK_ERR_DEF err = !inMeeting() ? CRVIDEOSDK_NOT_IN_MEETING : capture == null ? CRVIDEOSDK_NO_SCREEN_SHARE : CRVIDEOSDK_NOERR;
        engine.toMeeting(cb -> cb.stopScreenMarkRslt(err));
        if (err == CRVIDEOSDK_NOERR && marking) {
            marking = false;
            marks.clear();
            engine.toMeeting(RTCMeetingCallback::notifyScreenMarkStopped);
        }
    }

    private boolean marking() {
        return marking && sharing();
    }

    boolean otherMark() {
        return otherMark;
    }

    /** Only the sharer decides whether others may mark. */
    void enableOtherMark(boolean enable) {
        if (sharing()) {
            otherMark = enable;
            engine.toMeeting(cb -> cb.enableOtherMark(enable));
        }
    }

    /** A mark while marking: kept (an ID and this user given if missing) and sent to everyone. */
    void sendMark(ScreenMarkData mark) {
        if (!marking() || mark == null) {
            return;
        }
        ScreenMarkData kept = copy(mark);
        if (kept.markId == null || kept.markId.isEmpty()) {
            kept.markId = engine.newId("mark");
        }
        if (kept.userId == null || kept.userId.isEmpty()) {
            kept.userId = user;
        }
        marks.put(kept.markId, kept);
        engine.toMeeting(cb -> cb.sendMarkData(kept));
    }

    void delMarks(List<String> markIds) {
        if (!marking() || markIds == null) {
            return;
        }
        List<String> deleted = new ArrayList<>();
        for (String id : markIds) {
            if (marks.remove(id) != null) {
                deleted.add(id);
            }
        }
        if (!deleted.isEmpty()) {
            String me = user;
            engine.toMeeting(cb -> cb.delMarkData(deleted, me));
        }
    }

    void clearMarks() {
        if (marking()) {
            marks.clear();
            engine.toMeeting(RTCMeetingCallback::clearAllMarks);
        }
    }

    // ---- helpers ----

    /** A deep copy of a plain model object, so the caller's later changes don't reach the state. */
    @SuppressWarnings("unchecked")
    static <T> T copy(T value) {
        return (T) JSON.parseObject(JSON.toJSONString(value), value.getClass());
    }

    /** Copies the public fields of src into dst (an out-parameter the native side fills). */
    static void copyInto(Object src, Object dst) {
        if (dst == null) {
            return;
        }
        try {
            for (Field f : src.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.set(dst, f.get(src));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
