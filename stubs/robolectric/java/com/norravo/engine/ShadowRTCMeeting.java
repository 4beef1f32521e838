/*
 * Hands each shadowed RTCMeeting native on to the engine's parts: setCallback and setWBHelper
 * store their argument on Engine, and every other call is forwarded to Meeting, Mixers, Media,
 * Attrs or Boards, which hold the state and give the answers.
 */
package com.norravo.engine;

import android.graphics.Bitmap;

import com.norravo.sdk.RTCMeeting;
import com.norravo.sdk.RTCMeetingCallback;
import com.norravo.sdk.WBShapeData;
import com.norravo.sdk.WBShapePos;
import com.norravo.sdk.model.AudioCfg;
import com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF;
import com.norravo.sdk.model.MIXER_STATE;
import com.norravo.sdk.model.MediaInfo;
import com.norravo.sdk.model.MemberInfo;
import com.norravo.sdk.model.MixerCfg;
import com.norravo.sdk.model.MixerCotent;
import com.norravo.sdk.model.MixerOutPutCfg;
import com.norravo.sdk.model.PageMode;
import com.norravo.sdk.model.RawFrame;
import com.norravo.sdk.model.ScreenMarkData;
import com.norravo.sdk.model.ScreenShareCfg;
import com.norravo.sdk.model.UsrVideoId;
import com.norravo.sdk.model.UsrVideoInfo;
import com.norravo.sdk.model.VideoAttributes;
import com.norravo.sdk.model.VideoCfg;
import com.norravo.sdk.model.VideoEffects;
import com.norravo.sdk.model.VideoFrame;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the native meeting engine's RTCMeeting part (see Engine): a Robolectric shadow of
 * RTCMeeting's natives. A native with no method here returns 0/false/null.
 */
@Implements(RTCMeeting.class)
public class ShadowRTCMeeting {
    // ---- meeting, audio, video, screen share, marks, custom messages ----
    // The state and the answers are in Meeting.

    @Implementation
    protected void setCallback(RTCMeetingCallback cb) {
        Engine.get().meetingCallback = cb;
    }

    /** Main passes the nick name as the second argument. */
    @Implementation
    protected void enterMeeting(int roomId, String usrId) {
        Meeting.get().enter(roomId, usrId);
    }

    @Implementation
    protected void exitMeetingN() {
        Meeting.get().exit();
    }

    @Implementation
    protected String getMyUserID() {
        return Meeting.get().myUserID();
    }

    @Implementation
    protected void setNickName(String usrID, String nickname) {
        Meeting.get().setNickName(usrID, nickname);
    }

    @Implementation
    protected boolean isUserInMeeting(String userID) {
        return Meeting.get().isMember(userID);
    }

    @Implementation
    protected void getAllMembers(ArrayList<MemberInfo> list) {
        Meeting.get().allMembers(list);
    }

    @Implementation
    protected boolean getMemberInfo(String userID, MemberInfo info) {
        return Meeting.get().memberInfo(userID, info);
    }

    @Implementation
    protected void kickout(String usrID) {
        Meeting.get().kickout(usrID);
    }

    @Implementation
    protected void sendMeetingCustomMsg(String strjson, String objesonStr) {
        Meeting.get().sendCustomMsg(strjson, objesonStr);
    }

    @Implementation
    protected void openMic(String usrID) {
        Meeting.get().setMic(usrID, true);
    }

    @Implementation
    protected void closeMic(String usrID) {
        Meeting.get().setMic(usrID, false);
    }

    @Implementation
    protected void setAllAudioClose() {
        Meeting.get().setAllAudioClose();
    }

    @Implementation
    protected void getAudioCfg(AudioCfg audioCfg) {
        Meeting.get().getAudioCfg(audioCfg);
    }

    @Implementation
    protected void setAudioCfg(AudioCfg audioCfg) {
        Meeting.get().setAudioCfg(audioCfg);
    }

    @Implementation
    protected void setSpeakerMute(boolean mute) {
        Meeting.get().setSpeakerMute(mute);
    }

    @Implementation
    protected boolean getSpeakerMute() {
        return Meeting.get().speakerMute();
    }

    @Implementation
    protected boolean setSpeakerOut(boolean out) {
        return Meeting.get().setSpeakerOut(out);
    }

    @Implementation
    protected boolean getSpeakerOut() {
        return Meeting.get().speakerOut();
    }

    @Implementation
    protected boolean setSpeakerVolume(int volume) {
        return Meeting.get().setSpeakerVolume(volume);
    }

    @Implementation
    protected int getSpeakerVolume() {
        return Meeting.get().speakerVolume();
    }

    @Implementation
    protected boolean startGetAudioPCM(int aSide, int getType, String jsonParam) {
        return Meeting.get().startPCM(aSide);
    }

    @Implementation
    protected void stopGetAudioPCM(int aSide) {
        Meeting.get().stopPCM(aSide);
    }

    @Implementation
    protected void openVideo(String usrID) {
        Meeting.get().openVideo(usrID);
    }

    @Implementation
    protected void closeVideo(String usrID) {
        Meeting.get().closeVideo(usrID);
    }

    @Implementation
    protected short getDefaultVideo(String usrID) {
        return Meeting.get().defaultVideo(usrID);
    }

    @Implementation
    protected void setDefaultVideo(String usrID, short devID) {
        Meeting.get().setDefaultVideo(usrID, devID);
    }

    @Implementation
    protected VideoCfg getVideoCfg() {
        return Meeting.get().videoCfg();
    }

    @Implementation
    protected void setVideoCfg(VideoCfg videoCfg) {
        Meeting.get().setVideoCfg(videoCfg);
    }

    @Implementation
    protected VideoEffects getVideoEffects() {
        return Meeting.get().effects();
    }

    @Implementation
    protected void setVideoEffects(VideoEffects videoEffects) {
        Meeting.get().setEffects(videoEffects);
    }

    @Implementation
    protected VideoAttributes getLocVideoAttributes(short devID) {
        return Meeting.get().locVideoAttributes(devID);
    }

    @Implementation
    protected void setLocVideoAttributes(short devID, VideoAttributes attr) {
        Meeting.get().setLocVideoAttributes(devID, attr);
    }

    @Implementation
    protected ArrayList<UsrVideoInfo> getAllVideoInfo(String usrID) {
        return Meeting.get().allVideoInfo(usrID);
    }

    @Implementation
    protected void getWatchableVideos(ArrayList<UsrVideoId> videos) {
        Meeting.get().watchableVideos(videos);
    }

    @Implementation
    protected void watchVideos(ArrayList<UsrVideoId> videos) {
        Meeting.get().watchVideos(videos);
    }

    @Implementation
    protected boolean getVideoImg(UsrVideoId usrVideoId, VideoFrame frame) {
        return Meeting.get().videoImg(usrVideoId, frame);
    }

    @Implementation
    protected boolean getVideoPrivImg(UsrVideoId usrVideoId, VideoFrame frame) {
        return Meeting.get().videoImg(usrVideoId, frame);
    }

    @Implementation
    protected void getScreenShareCfg(ScreenShareCfg cfg) {
        Meeting.get().getShareCfg(cfg);
    }

    @Implementation
    protected void setScreenShareCfg(ScreenShareCfg cfg) {
        Meeting.get().setShareCfg(cfg);
    }

    @Implementation
    protected void startScreenShare() {
        Meeting.get().startShare();
    }

    @Implementation
    protected void stopScreenShare() {
        Meeting.get().stopShare();
    }

    @Implementation
    protected boolean isScreenShareStarted() {
        return Meeting.get().sharing();
    }

    @Implementation
    protected boolean getShareScreenDecodeImg(RawFrame frame) {
        return Meeting.get().shareScreenImg(frame);
    }

    @Implementation
    protected void startScreenMark() {
        Meeting.get().startMark();
    }

    @Implementation
    protected void stopScreenMark() {
        Meeting.get().stopMark();
    }

    @Implementation
    protected boolean isEnableOtherMark() {
        return Meeting.get().otherMark();
    }

    @Implementation
    protected void enableOtherMark(boolean enable) {
        Meeting.get().enableOtherMark(enable);
    }

    @Implementation
    protected void sendMarkData(ScreenMarkData markData) {
        Meeting.get().sendMark(markData);
    }

    @Implementation
    protected void delMarkData(List<String> markIds) {
        Meeting.get().delMarks(markIds);
    }

    @Implementation
    protected void clearAllMarks() {
        Meeting.get().clearMarks();
    }

    // ---- local and cloud mixers, media playback, meeting and user attributes, whiteboard ----
    // The state and the answers are in Mixers, Media, Attrs and Boards.

    @Implementation
    protected CRVIDEOSDK_ERR_DEF createLocMixer(String mixID, MixerCfg cfg, ArrayList<MixerCotent> mixerCotents) {
        return Mixers.get().createLocMixer(mixID, cfg, mixerCotents);
    }

    @Implementation
    protected CRVIDEOSDK_ERR_DEF updateLocMixerContent(String mixID, ArrayList<MixerCotent> mixerCotents) {
        return Mixers.get().updateLocMixerContent(mixID, mixerCotents);
    }

    @Implementation
    protected CRVIDEOSDK_ERR_DEF addLocMixerOutput(String mixID, ArrayList<MixerOutPutCfg> output) {
        return Mixers.get().addLocMixerOutput(mixID, output);
    }

    @Implementation
    protected void rmLocMixerOutput(String mixID, ArrayList<String> outputIDs) {
        Mixers.get().rmLocMixerOutput(mixID, outputIDs);
    }

    @Implementation
    protected MIXER_STATE getLocMixerState(String mixID) {
        return Mixers.get().getLocMixerState(mixID);
    }

    @Implementation
    protected void destroyLocMixer(String mixID) {
        Mixers.get().destroyLocMixer(mixID);
    }

    @Implementation
    protected boolean setPicResourceBitmap(String resID, Bitmap bitmap) {
        return Mixers.get().setPicResourceBitmap(resID, bitmap);
    }

    @Implementation
    protected String createCloudMixer(String cloudMixCfg) {
        return Mixers.get().createCloudMixer(cloudMixCfg);
    }

    /** Main passes the new cfg JSON as the second argument. */
    @Implementation
    protected CRVIDEOSDK_ERR_DEF updateCloudMixerContent(String mixID, String cloudMixID) {
        return Mixers.get().updateCloudMixerContent(mixID, cloudMixID);
    }

    @Implementation
    protected String getCloudMixerInfo(String cloudMixID) {
        return Mixers.get().getCloudMixerInfo(cloudMixID);
    }

    @Implementation
    protected String getAllCloudMixerInfo() {
        return Mixers.get().getAllCloudMixerInfo();
    }

    @Implementation
    protected void destroyCloudMixer(String cloudMixID) {
        Mixers.get().destroyCloudMixer(cloudMixID);
    }

    @Implementation
    protected void startPlayMedia(String filePath, boolean autoloop, boolean needvocal) {
        Media.get().startPlayMedia(filePath, autoloop, needvocal);
    }

    @Implementation
    protected void pausePlayMedia(boolean pause) {
        Media.get().pausePlayMedia(pause);
    }

    @Implementation
    protected void stopPlayMedia() {
        Media.get().stopPlayMedia();
    }

    @Implementation
    protected void setMediaPlayPos(int msg) {
        Media.get().setMediaPlayPos(msg);
    }

    @Implementation
    protected boolean getMediaInfo(MediaInfo info) {
        return Media.get().getMediaInfo(info);
    }

    @Implementation
    protected int getMediaVolume() {
        return Media.get().getMediaVolume();
    }

    @Implementation
    protected void setMediaVolume(int volume) {
        Media.get().setMediaVolume(volume);
    }

    @Implementation
    protected void getMediaCfg(VideoCfg videoCfg) {
        Media.get().getMediaCfg(videoCfg);
    }

    @Implementation
    protected boolean setMediaCfg(VideoCfg videoCfg) {
        return Media.get().setMediaCfg(videoCfg);
    }

    @Implementation
    protected void getMeetingAllAttrs(String callbackId) {
        Attrs.get().getMeetingAttrs(null, callbackId, true);
    }

    @Implementation
    protected void getMeetingAttrs(String keyListJon, String callbackId) {
        Attrs.get().getMeetingAttrs(keyListJon, callbackId, false);
    }

    @Implementation
    protected void setMeetingAttrs(String strJson, String objJson, String callbackId) {
        Attrs.get().changeMeetingAttrs("set", strJson, null, objJson, callbackId);
    }

    @Implementation
    protected void addOrUpdateMeetingAttrs(String strJson, String objJson, String callbackId) {
        Attrs.get().changeMeetingAttrs("addOrUpdate", strJson, null, objJson, callbackId);
    }

    @Implementation
    protected void delMeetingAttrs(String delKeyListJson, String objJson, String callbackId) {
        Attrs.get().changeMeetingAttrs("del", null, delKeyListJson, objJson, callbackId);
    }

    @Implementation
    protected void clearMeetingAttrs(String objJson, String callbackId) {
        Attrs.get().changeMeetingAttrs("clear", null, null, objJson, callbackId);
    }

    @Implementation
    protected void getUserAttrs(String userListJson, String keyListJson, String callbackId) {
        Attrs.get().getUserAttrs(userListJson, keyListJson, callbackId);
    }

    @Implementation
    protected void setUserAttrs(String userID, String strJson, String objJson, String callbackId) {
        Attrs.get().changeUserAttrs("set", userID, strJson, null, objJson, callbackId);
    }

    @Implementation
    protected void addOrUpdateUserAttrs(String userID, String strJson, String objJson, String callbackId) {
        Attrs.get().changeUserAttrs("addOrUpdate", userID, strJson, null, objJson, callbackId);
    }

    @Implementation
    protected void delUserAttrs(String userID, String delKeyListJson, String objJson, String callbackId) {
        Attrs.get().changeUserAttrs("del", userID, null, delKeyListJson, objJson, callbackId);
    }

    @Implementation
    protected void clearUserAttrs(String userID, String objJson, String callbackId) {
        Attrs.get().changeUserAttrs("clear", userID, null, null, objJson, callbackId);
    }

    @Implementation
    protected void clearAllUserAttrs(String objJson, String callbackId) {
        Attrs.get().changeUserAttrs("clearAll", null, null, null, objJson, callbackId);
    }

    @Implementation
    protected void setWBHelper(@ClassName("com.norravo.sdk.WBMgrHelper") Object helper) {
        Engine.get().wbHelper = helper;
    }

    @Implementation
    protected void createWhiteBoard(int maxPeople, int maxObjects, int maxPageNum, PageMode pageMode, String exInfo) {
        Boards.get().createWhiteBoard(maxPeople, maxObjects, maxPageNum, pageMode, exInfo);
    }

    @Implementation
    protected void closeBoard(String boardId) {
        Boards.get().closeBoard(boardId);
    }

    @Implementation
    protected void setCurrentBoard(String boardId) {
        Boards.get().setCurrentBoard(boardId);
    }

    @Implementation
    protected String getCurrentBoard() {
        return Boards.get().getCurrentBoard();
    }

    @Implementation
    protected void updateBoardExInfo(String boardId, String exInfo) {
        Boards.get().updateBoardExInfo(boardId, exInfo);
    }

    @Implementation
    protected void giveCtrlRight(String usrID) {
        Boards.get().ctrlRight(usrID, true);
    }

    @Implementation
    protected void releaseCtrlRight(String usrID) {
        Boards.get().ctrlRight(usrID, false);
    }

    /** WBMgrHelper passes the page index as shapeType, and as shapeID below. */
    @Implementation
    protected void addShape(String boardID, int shapeType, WBShapeData shapeData) {
        Boards.get().addShape(boardID, shapeType, shapeData);
    }

    @Implementation
    protected void appendShapeDat(String boardID, int shapeID, String key, byte[] payload) {
        Boards.get().appendShapeDat(boardID, shapeID, key, payload);
    }

    @Implementation
    protected void modifyShapeAttr(String boardID, int shapeID, String key, String val) {
        Boards.get().modifyShapeAttr(boardID, shapeID, key, val);
    }

    @Implementation
    protected void moveShape(String boardID, int shapeID, ArrayList<WBShapePos> pos) {
        Boards.get().moveShape(boardID, shapeID, pos);
    }

    @Implementation
    protected void delShape(String boardID, HashMap<Integer, ArrayList<String>> tagShapes) {
        Boards.get().delShape(boardID, tagShapes);
    }

    @Implementation
    protected void setWBScale(String boardID, int scale) {
        Boards.get().setWBScale(boardID, scale);
    }

    @Implementation
    protected void setWBCurrentPos(String boardID, float posx, float posy) {
        Boards.get().setWBCurrentPos(boardID, posx, posy);
    }
}
