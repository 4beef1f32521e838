/*
 * Bridges a uni-app JavaScript page to the RTC SDK singletons (RTCSDK, RTCMgr, RTCMeeting,
 * RTCQueue), mostly by forwarding each annotated call unchanged or after turning JSON objects,
 * arrays and maps into SDK model objects. Results reach JS in three ways: as a method's return
 * value, through the UniJSCallback given to init, or later as global events. Those events come
 * from the three listener fields mMgrCallback, mMeetingCallback and mQueueCallback, whose handlers
 * copy their arguments into a HashMap tagged with a "method" key and fire it under the single
 * event name "mgrCallback". init must return NOERR before any listener is registered, and uninit
 * removes the same listener objects before shutting the SDK down. Cookie strings from JS are
 * passed to the SDK, and the result events carry a cookie field back so JS can tell its requests
 * apart.
 */
package com.norravo.uniappWrap;

import android.app.Notification;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.norravo.screencapture.ScreenCaptureService;
import com.norravo.sdk.RTCMeeting;
import com.norravo.sdk.RTCMeetingCallback;
import com.norravo.sdk.RTCMgr;
import com.norravo.sdk.RTCMgrCallback;
import com.norravo.sdk.RTCQueue;
import com.norravo.sdk.RTCQueueCallback;
import com.norravo.sdk.RTCSDK;
import com.norravo.sdk.model.ASTATUS;
import com.norravo.sdk.model.AudioCfg;
import com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF;
import com.norravo.sdk.model.CRVIDEOSDK_MEETING_DROPPED_REASON;
import com.norravo.sdk.model.INVITE_STATUS;
import com.norravo.sdk.model.LoginDat;
import com.norravo.sdk.model.MEDIA_STOP_REASON;
import com.norravo.sdk.model.MIXER_STATE;
import com.norravo.sdk.model.MIXER_VCONTENT_TYPE;
import com.norravo.sdk.model.MediaInfo;
import com.norravo.sdk.model.MeetInfo;
import com.norravo.sdk.model.MeetingAttr;
import com.norravo.sdk.model.MemberInfo;
import com.norravo.sdk.model.MixerCfg;
import com.norravo.sdk.model.MixerCotent;
import com.norravo.sdk.model.MixerOutPutCfg;
import com.norravo.sdk.model.MixerOutputInfo;
import com.norravo.sdk.model.QueueInfo;
import com.norravo.sdk.model.QueueStatus;
import com.norravo.sdk.model.QueuingInfo;
import com.norravo.sdk.model.ScreenShareCfg;
import com.norravo.sdk.model.SdkInitDat;
import com.norravo.sdk.model.Size;
import com.norravo.sdk.model.UserInfo;
import com.norravo.sdk.model.UserStatus;
import com.norravo.sdk.model.UsrVideoId;
import com.norravo.sdk.model.VSTATUS;
import com.norravo.sdk.model.VideoAttributes;
import com.norravo.sdk.model.VideoCfg;
import com.norravo.sdk.model.VideoEffects;
import com.norravo.sdk.model.VideoSessionInfo;
import com.norravo.uniappWrap.utils.Utils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Reaches the SDK only through the getInstance() accessors, and keeps as its own state just the
 * log tag and the three listener objects below. mUniSDKInstance, inherited from UniModule,
 * supplies both the Android context and the channel that fires events to JS.
 */
public class Main extends UniModule {
    /**
     * Log tag shared by the Log.e and Log.i calls in this class; the anonymous listeners read it
     * from the enclosing instance.
     */
    String TAG = "RTCSDK";
    /**
     * Returns the SDK's version string unchanged; uiThread = false keeps the call off the UI
     * thread.
     */
    @UniJSMethod(uiThread = false)
    public String GetRTCSDKVer() {
        return RTCSDK.getInstance().GetRTCSDKVer();
    }
    //初始化
    @UniJSMethod(uiThread = true)
    public void init(JSONObject options, UniJSCallback callback) {
        // The uni-app JSONObject is written to a string and parsed back so fastjson fills
        // SdkInitDat fields by key name; JS keys with no matching field are ignored, and fields JS
        // leaves out keep SdkInitDat's own defaults.
        SdkInitDat sdkInitDat = JSONObject.parseObject(options.toJSONString(), SdkInitDat.class);
        CRVIDEOSDK_ERR_DEF code = RTCSDK.getInstance().init(mUniSDKInstance.getContext(), sdkInitDat);
        // Listeners are attached only after a NOERR result, so a failed init leaves JS with no
        // events at all; any later login or meeting call would then produce no result event.
        if (code == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR){
            RTCMgr.getInstance().registerCallback(mMgrCallback);
            RTCMeeting.getInstance().registerCallback(mMeetingCallback);
            RTCQueue.getInstance().registerCallback(mQueueCallback);

        }
        // Runs on success and failure alike, so JS always receives exactly one value here, e.g.
        // NOERR's value on success or the failing code's value otherwise.
        callback.invoke(code.value());

    }
    //卸载
    @UniJSMethod(uiThread = true)
    public void uninit() {
        RTCMgr.getInstance().unregisterCallback(mMgrCallback);
        RTCMeeting.getInstance().unregisterCallback(mMeetingCallback);
        RTCQueue.getInstance().unregisterCallback(mQueueCallback);
        RTCSDK.getInstance().uninit();
    }

    /**
     * Synchronous read of the configured server address from the SDK.
     */
    @UniJSMethod(uiThread = false)
    public String getServerAddr() {
       return RTCSDK.getInstance().serverAddr();
    }
    /**
     * Stores a new server address in the SDK; the address is also written to the log at error
     * level on every call.
     */
    @UniJSMethod(uiThread = false)
    public void setServerAddr(String addr) {
        Log.e(TAG,"setServerAddr:"+addr);
        RTCSDK.getInstance().setServerAddr(addr);
    }
    /**
     * The LoginDat argument is converted from the JS value by the bridge, not by this method. The
     * outcome arrives later as a loginSuccess or loginFail event carrying the cookie.
     */
    @UniJSMethod(uiThread = true)
    public void login(LoginDat loginDat, String cookie){
        Log.e(TAG,"login:");
        RTCMgr.getInstance().login(loginDat,cookie);
    }
    /**
     * Token-based login; like login, it returns nothing and reports through the loginSuccess and
     * loginFail events.
     */
    @UniJSMethod(uiThread = true)
    public void loginByToken(String token, String userID, String userAuthCode, String cookie){
        Log.e(TAG,"loginByToken:");
        RTCMgr.getInstance().loginByToken(token,userID,userAuthCode,cookie);
    }

    /**
     * Passes a replacement token to the manager; it takes no cookie and produces no event of its
     * own in this class.
     */
    @UniJSMethod(uiThread = true)
    public void updateToken(String token){
        RTCMgr.getInstance().updateToken(token);
    }

    /**
     * Synchronous read of the last user-auth error code, returned straight to JS even though the
     * method is marked to run on the UI thread.
     */
    @UniJSMethod(uiThread = true)
    public int getUserAuthErrCode(){
        return RTCMgr.getInstance().getUserAuthErrCode();
    }

    /**
     * Text that goes with getUserAuthErrCode; both are plain reads with no event.
     */
    @UniJSMethod(uiThread = true)
    public String getUserAuthErrDesc(){
        return RTCMgr.getInstance().getUserAuthErrDesc();
    }

    /**
     * Sets the do-not-disturb status; the reply comes back as a setDNDStatusSuccess or
     * setDNDStatusFail event, each with the cookie.
     */
    @UniJSMethod(uiThread = true)
    public void setDNDStatus(int status, String cookie){
        RTCMgr.getInstance().setDNDStatus(status,cookie);
    }

    @UniJSMethod(uiThread = true)
    public void getUserStatus(String userID, String cookie){
        // userID must not be null, because isEmpty would throw. The cookie goes as userData; an
        // empty userID asks for every user's status.
        if(userID.isEmpty()){
            RTCMgr.getInstance().getUserStatus(cookie, "");
        }else{
            RTCMgr.getInstance().getUserStatus(cookie, userID);
        }

    }

    /**
     * Asks the server to push user status changes; the reply is a startStatusPushRslt event, and
     * each later change arrives as a notifyUserStatus event.
     */
    @UniJSMethod(uiThread = true)
    public void startUserStatusNotify(String cookie){
        RTCMgr.getInstance().startUserStatusNotify(cookie);
    }

    /**
     * Ends the pushes started above; the reply is a stopStatusPushRslt event.
     */
    @UniJSMethod(uiThread = true)
    public void stopUserStatusNotify(String cookie){
        RTCMgr.getInstance().stopUserStatusNotify(cookie);
    }

    /**
     * Logs out through the manager; no result event is fired for it in this class.
     */
    @UniJSMethod(uiThread = false)
    public void logout() {
        RTCMgr.getInstance().logout();
    }
    /**
     * Returns the send ID the manager gives out for this command. The sendCmdRslt,
     * notifySendProgress and cancelSendRslt events carry a sendId field that JS can compare with
     * it, and cancelSend takes such an ID.
     */
    @UniJSMethod(uiThread = false)
    public String sendCmd(String targetUserID, String cmdData){
        return RTCMgr.getInstance().sendCmd(targetUserID,cmdData);
    }

    /**
     * Same pattern as sendCmd for a buffer; its result arrives as a sendBufferRslt event.
     */
    @UniJSMethod(uiThread = false)
    public String sendBuffer(String targetUserID, String jsonBufferSend){
        return RTCMgr.getInstance().sendBuffer( targetUserID,  jsonBufferSend);
    }
    /**
     * Same pattern for a file; its result arrives as a sendFileRslt event that also carries
     * fileName.
     */
    @UniJSMethod(uiThread = false)
    public String sendFile(String targetUserID, String file){
        return RTCMgr.getInstance().sendFile( targetUserID,  file);
    }
    /**
     * Cancels a pending send by its ID; the reply arrives as cancelSendRslt and the other side
     * gets notifyCancelSend.
     */
    @UniJSMethod(uiThread = false)
    public void cancelSend(String sendID){
        RTCMgr.getInstance().cancelSend(sendID);
    }
    /**
     * Only MeetInfo.ID is filled from the JS argument; every other MeetInfo field keeps the value
     * a new instance has. The returned call ID matches the callID field of the later callRslt
     * event.
     */
    @UniJSMethod(uiThread = false)
    public String call(String targetUserID, int meetingID, String usrExtDat, String cookie){
        MeetInfo meetInfo = new MeetInfo();
        meetInfo.ID = meetingID;
        return RTCMgr.getInstance().call(targetUserID,meetInfo,usrExtDat,cookie);
    }
    /**
     * Accepting also builds a MeetInfo holding just the meeting ID; the reply is an acceptCallRslt
     * event.
     */
    @UniJSMethod(uiThread = false)
     public void acceptCall(String callID, int meetingID, String usrExtDat, String cookie){
            MeetInfo meetInfo = new MeetInfo();
            meetInfo.ID = meetingID;
            RTCMgr.getInstance().acceptCall(callID,meetInfo,usrExtDat,cookie);
     }
    /**
     * Rejects an incoming call; the reply is a rejectCallRslt event.
     */
    @UniJSMethod(uiThread = false)
    public void rejectCall(String callID,  String usrExtDat, String cookie){
        RTCMgr.getInstance().rejectCall(callID,usrExtDat,cookie);
    }
    /**
     * Ends a call; the reply is a hangupCallRslt event, and the far side sees notifyCallHungup.
     */
    @UniJSMethod(uiThread = false)
    public void hangupCall(String callID,  String usrExtDat, String cookie){
        RTCMgr.getInstance().hangupCall(callID,usrExtDat,cookie);
    }

    /**
     * targetUserIDs goes to the manager as one string and is not split here. Only MeetInfo.ID is
     * set. Progress of each party arrives as notifyCallMorePartyStatus events.
     */
    @UniJSMethod(uiThread = false)
    public String callMoreParty(String targetUserIDs, int meetingID, String usrExtDat, String cookie){
        MeetInfo meetInfo = new MeetInfo();
        meetInfo.ID = meetingID;
        return RTCMgr.getInstance().callMoreParty( targetUserIDs,  meetInfo,  usrExtDat,  cookie);
    }

    /**
     * Withdraws a multi-party call; the reply is a cancelCallMorePartyRslt event.
     */
    @UniJSMethod(uiThread = false)
    public void cancelCallMoreParty(String callID,  String usrExtDat, String cookie){
        RTCMgr.getInstance().cancelCallMoreParty(callID,usrExtDat,cookie);
    }
    /**
     * Returns the invite ID from the manager; the reply is an inviteRslt event with that inviteID
     * field.
     */
    @UniJSMethod(uiThread = false)
    public String invite(String targetUserID, String usrExtDat, String cookie){
       return RTCMgr.getInstance().invite(targetUserID,usrExtDat,cookie);
    }
    /**
     * Accepts an invite by ID; the reply is an acceptInviteRslt event.
     */
    @UniJSMethod(uiThread = false)
    public void acceptInvite(String inviteID, String usrExtDat, String cookie){
        RTCMgr.getInstance().acceptInvite(inviteID,usrExtDat,cookie);
    }
    /**
     * Rejects an invite by ID; the reply is a rejectInviteRslt event.
     */
    @UniJSMethod(uiThread = false)
    public void rejectInvite(String inviteID, String usrExtDat, String cookie){
        RTCMgr.getInstance().rejectInvite(inviteID,usrExtDat,cookie);
    }
    /**
     * Cancels an invite this user sent; the reply is a cancelInviteRslt event, and the invitee
     * gets notifyInviteCanceled.
     */
    @UniJSMethod(uiThread = false)
    public void cancelInvite(String inviteID, String usrExtDat, String cookie){
        RTCMgr.getInstance().cancelInvite(inviteID,usrExtDat,cookie);
    }

    /**
     * Loads queue data; the reply is an initQueueDatRslt event. The synchronous queue getters
     * below read from the queue object.
     */
    @UniJSMethod(uiThread = false)
    public void initQueue(String cookie) {
        RTCQueue.getInstance().initQueue(cookie);
    }
    /**
     * Returns the SDK's QueueInfo objects as they are and leaves serialization to the bridge,
     * unlike getAllMembers, which builds plain maps by hand.
     */
    @UniJSMethod(uiThread = false)
    public ArrayList<QueueInfo> getAllQueueInfo() {
        return RTCQueue.getInstance().getAllQueueInfo();
    }
    /**
     * Looks up one queue's status by ID; pushed changes arrive later as queueStatusChanged events
     * with the same type.
     */
    @UniJSMethod(uiThread = false)
    public QueueStatus getQueueStatus(int queueID) {
        return  RTCQueue.getInstance().getQueueStatus( queueID);
    }

    /**
     * Returns this user's own queuing state; changes arrive as queuingInfoChanged events.
     */
    @UniJSMethod(uiThread = false)
    public QueuingInfo getQueuingInfo() {
        return RTCQueue.getInstance().getQueuingInfo();
    }
    /**
     * Returns the IDs of the queues this user serves, as the SDK's list of Integer.
     */
    @UniJSMethod(uiThread = false)
    public ArrayList<Integer> getServiceQueues() {
        return RTCQueue.getInstance().getServiceQueues();
    }

    /**
     * Returns the current session info object without conversion.
     */
    @UniJSMethod(uiThread = false)
    public VideoSessionInfo getSessionInfo() {
        return RTCQueue.getInstance().getSessionInfo();
    }

    /**
     * Joins queue queID as a queuing user; the reply is a startQueuingRslt event.
     */
    @UniJSMethod(uiThread = false)
    public void startQueuing(int queID, String usrExtDat, String cookie) {
        RTCQueue.getInstance().startQueuing( queID, usrExtDat, cookie);
    }

    /**
     * Leaves the queue; the reply is a stopQueuingRslt event.
     */
    @UniJSMethod(uiThread = false)
    public void stopQueuing(String cookie) {
        RTCQueue.getInstance().stopQueuing( cookie);
    }

    /**
     * Starts serving queue queID with the given limit passed through unchecked; the reply is a
     * startServiceRslt event whose queID field names the queue.
     */
    @UniJSMethod(uiThread = false)
    public void startService(int queID, int maxQueuingCanAccept, String cookie) {
        RTCQueue.getInstance().startService(queID,maxQueuingCanAccept,cookie);
    }

    /**
     * Stops serving one queue; the reply is a stopServiceRslt event with queID.
     */
    @UniJSMethod(uiThread = false)
    public void stopService(int queID, String cookie) {
        RTCQueue.getInstance().stopService(queID,cookie);
    }

    /**
     * Asks for a queued user to be assigned; the reply is a reqAssignUserRslt event carrying a
     * UserInfo.
     */
    @UniJSMethod(uiThread = false)
    public void reqAssignUser(String cookie) {
        RTCQueue.getInstance().reqAssignUser(cookie);
    }

    /**
     * Accepts an assigned user for a queue; the reply is a responseAssignUserRslt event.
     */
    @UniJSMethod(uiThread = false)
    public void acceptAssignUser(int queID, String usrID, String cookie) {
        RTCQueue.getInstance().acceptAssignUser( queID,  usrID,  cookie);
    }

    /**
     * Declines an assigned user; it also reports through responseAssignUserRslt.
     */
    @UniJSMethod(uiThread = false)
    public void rejectAssignUser(int queID, String usrID, String cookie) {
        RTCQueue.getInstance().rejectAssignUser( queID,  usrID,  cookie);
    }

    /**
     * Synchronous read of this user's own meeting ID.
     */
    @UniJSMethod(uiThread = false)
    public String getMyUserID(){
        return RTCMeeting.getInstance().getMyUserID();
    }
    /**
     * Builds one map per MemberInfo with only four keys, userId, nickName, audioStatus and
     * videoStatus, turning both status enums into their value(). An empty member list gives an
     * empty result; a null list would throw NullPointerException in the loop.
     */
    @UniJSMethod(uiThread = false)
    public ArrayList<Map> getAllMembers(){
        ArrayList<MemberInfo> list = RTCMeeting.getInstance().getAllMembers();
        ArrayList<Map> retList = new ArrayList<>();
        for(MemberInfo info:list){
            Map user = new HashMap<String,Object>();
            user.put("userId",info.userId);
            user.put("nickName",info.nickName);
            user.put("audioStatus",info.audioStatus.value());
            user.put("videoStatus",info.videoStatus.value());
            retList.add(user);
        }
        return  retList;
    }
    /**
     * Same four-key map as getAllMembers for a single member. If the SDK returns null for the ID,
     * the first field read throws NullPointerException.
     */
    @UniJSMethod(uiThread = false)
    public Map getMemberInfo(String id){
        MemberInfo info = RTCMeeting.getInstance().getMemberInfo(id);
        Map user = new HashMap<String,Object>();
        user.put("userId",info.userId);
        user.put("nickName",info.nickName);
        user.put("audioStatus",info.audioStatus.value());
        user.put("videoStatus",info.videoStatus.value());
        return  user;
    }

    /**
     * Renames a member; the reply is a setNickNameRslt event, and other members see
     * notifyNickNameChanged.
     */
    @UniJSMethod(uiThread = true)
    public void setNickName(String userId, String nickName){
        RTCMeeting.getInstance().setNickName(userId,nickName);
    }

    /**
     * Synchronous membership check for one user ID.
     */
    @UniJSMethod(uiThread = false)
    public boolean  isUserInMeeting(String userId) {
        return RTCMeeting.getInstance().isUserInMeeting(userId);
    }

    /**
     * Meetings are created through RTCMgr, not RTCMeeting; the new ID arrives in a
     * createMeetingSuccess event, or createMeetingFail carries the error.
     */
    @UniJSMethod(uiThread = true)
    public void createMeeting(String cookie){
        RTCMgr.getInstance().createMeeting(cookie);
    }
    /**
     * Joins a meeting by numeric ID under the given nickname; the reply is an enterMeetingRslt
     * event, and members see userEnterMeeting.
     */
    @UniJSMethod(uiThread = true)
    public void enterMeeting(int meetingID,String nickName){
        RTCMeeting.getInstance().enterMeeting(meetingID,nickName);
    }

    /**
     * Destroying, like creating, goes through RTCMgr; the reply is a destroyMeetingRslt event.
     */
    @UniJSMethod(uiThread = true)
    public void destroyMeeting(int meetingID,String cookie){
        RTCMgr.getInstance().destroyMeeting(meetingID,cookie);
    }

    /**
     * Leaves the current meeting; no result event for it is fired in this class.
     */
    @UniJSMethod(uiThread = true)
    public void exitMeeting(){
        RTCMeeting.getInstance().exitMeeting();
    }

    /**
     * Removes a member; the reply is a kickoutRslt event naming the user.
     */
    @UniJSMethod(uiThread = true)
    public void kickout(String userId){
        RTCMeeting.getInstance().kickout(userId);
    }
    /**
     * Opens a user's microphone; the change shows up as an audioStatusChanged event with old and
     * new status values.
     */
    @UniJSMethod(uiThread = true)
    public void openMic(String userId){
        RTCMeeting.getInstance().openMic(userId);

    }

    /**
     * Closes a user's microphone; reported through audioStatusChanged like openMic.
     */
    @UniJSMethod(uiThread = true)
    public void closeMic(String userId){
        RTCMeeting.getInstance().closeMic(userId);
    }

    /**
     * Converts the AudioCfg bean to a JSONObject and strips five keys before JS sees it. The cast
     * relies on fastjson turning a bean into a JSONObject; removing a key the bean lacks does
     * nothing.
     */
    @UniJSMethod(uiThread = false)
    public Object getAudioCfg(){
         AudioCfg cfg = RTCMeeting.getInstance().getAudioCfg();
        com.alibaba.fastjson.JSONObject result = (com.alibaba.fastjson.JSONObject)com.alibaba.fastjson.JSONObject.toJSON(cfg);
        result.remove("_privEC");
        result.remove("_privAgc");
        result.remove("_HILevelEC");
        result.remove("echoSuppression");
        result.remove("echoCancelDelay");

        return result;
    }
    /**
     * Round-trips the JS object through a JSON string into a fresh AudioCfg, so keys JS omits
     * leave those fields at whatever a newly built AudioCfg holds.
     */
    @UniJSMethod(uiThread = true)
    public void setAudioCfg(com.alibaba.fastjson.JSONObject audioCfg){
        AudioCfg cfg = JSONObject.parseObject(JSONObject.toJSONString(audioCfg),AudioCfg.class);

        RTCMeeting.getInstance().setAudioCfg(cfg);
    }
    /**
     * Closes audio for everyone in one call; no result event for it is fired in this class.
     */
    @UniJSMethod(uiThread = true)
    public void setAllAudioClose(){

        RTCMeeting.getInstance().setAllAudioClose();
    }

    /**
     * Returns whether output goes to the loudspeaker.
     */
    @UniJSMethod(uiThread = false)
    public boolean getSpeakerOut(){
        return RTCMeeting.getInstance().getSpeakerOut();
    }

    /**
     * Switches between loudspeaker and other output and returns the SDK's boolean result directly.
     */
    @UniJSMethod(uiThread = false)
    public boolean setSpeakerOut(boolean isLoudspeaker){
        return RTCMeeting.getInstance().setSpeakerOut(isLoudspeaker);
    }

    @UniJSMethod(uiThread = false)
    public int getSpeakerVolume(com.alibaba.fastjson.JSONObject audioCfg){
        return RTCMeeting.getInstance().getSpeakerVolume();
    }
    /**
     * Sets the speaker volume and returns the SDK's boolean result; the range is left to the SDK.
     */
    @UniJSMethod(uiThread = false)
    public boolean setSpeakerVolume(int volume){
        return RTCMeeting.getInstance().setSpeakerVolume(volume);
    }

    /**
     * Returns the speaker mute flag.
     */
    @UniJSMethod(uiThread = false)
    public boolean getSpeakerMute(){
        return RTCMeeting.getInstance().getSpeakerMute();
    }

    /**
     * Sets the speaker mute flag; nothing is returned.
     */
    @UniJSMethod(uiThread = false)
    public void setSpeakerMute(boolean bMute){
        RTCMeeting.getInstance().setSpeakerMute(bMute);
    }

    /**
     * Starts PCM capture for side nASide; the data then arrives as notifyAudioPCMData events, and
     * stopGetAudioPCM must be called with the same nASide.
     */
    @UniJSMethod(uiThread = false)
    public void startGetAudioPCM(int nASide, int getType, String StrOption){
        RTCMeeting.getInstance().startGetAudioPCM(nASide,getType,StrOption);
    }
    /**
     * Stops the capture started for nASide.
     */
    @UniJSMethod(uiThread = false)
    public void stopGetAudioPCM(int nASide){
        RTCMeeting.getInstance().stopGetAudioPCM(nASide);
    }
    /**
     * Opens a video device; the outcome arrives as an openVideoRslt event with the device ID and a
     * success flag.
     */
    @UniJSMethod(uiThread = true)
    public void openVideo(String strDeviceID){
        RTCMeeting.getInstance().openVideo(strDeviceID);
    }

    /**
     * Closes a video device; status changes are reported through videoStatusChanged events.
     */
    @UniJSMethod(uiThread = true)
    public void closeVideo(String strDeviceID){
        RTCMeeting.getInstance().closeVideo(strDeviceID);
    }

    /**
     * Exposes five VideoCfg fields, with size nested as {height, width}, e.g.
     * {"fps":15,"size":{"height":360,"width":640},...}. This is the same shape setVideoCfg parses
     * back, where fastjson fills the nested size by key name.
     */
    @UniJSMethod(uiThread = false)
    public Map getVideoCfg(){
        VideoCfg cfg = RTCMeeting.getInstance().getVideoCfg();
        Map size = new HashMap<String,Object>();
        size.put("height",cfg.size.height);
        size.put("width",cfg.size.width);
        Map videoCfg = new HashMap<String,Object>();
        videoCfg.put("fps",cfg.fps);
        videoCfg.put("size",size);
        videoCfg.put("maxbps",cfg.maxbps);
        videoCfg.put("minQuality",cfg.minQuality);
        videoCfg.put("maxQuality",cfg.maxQuality);

        return videoCfg;

        }

    /**
     * Round-trips the JS object into a new VideoCfg; keys JS leaves out keep the new instance's
     * values.
     */
    @UniJSMethod(uiThread = true)
    public void setVideoCfg(com.alibaba.fastjson.JSONObject videoCfg){
       VideoCfg cfg = JSONObject.parseObject(JSONObject.toJSONString(videoCfg),VideoCfg.class);
       RTCMeeting.getInstance().setVideoCfg(cfg);
    }

    /**
     * Returns the SDK's VideoEffects object for the bridge to serialize.
     */
    @UniJSMethod(uiThread = false)
    public VideoEffects getVideoEffects(){
        return RTCMeeting.getInstance().getVideoEffects();
    }

    /**
     * The bridge converts the JS argument to VideoEffects before this runs; it is passed on
     * unchanged.
     */
    @UniJSMethod(uiThread = true)
    public void setVideoEffects(VideoEffects effects){
        RTCMeeting.getInstance().setVideoEffects(effects);
    }

    /**
     * Applies attributes to one local video stream, picked by the short video ID.
     */
    @UniJSMethod(uiThread = true)
    public void setLocVideoAttributes(short nVideoID,VideoAttributes videoAttributes){
        RTCMeeting.getInstance().setLocVideoAttributes(nVideoID,videoAttributes);
    }

    @UniJSMethod(uiThread = false)
    public VideoAttributes getLocVideoAttributes(short nVideoID){
        RTCMeeting.getInstance().getLocVideoAttributes(nVideoID);
        return RTCMeeting.getInstance().getLocVideoAttributes(nVideoID);
    }

    /**
     * Returns the watchable user/video IDs as SDK objects.
     */
    @UniJSMethod(uiThread = false)
    public ArrayList<UsrVideoId> getWatchableVideos(){
        return RTCMeeting.getInstance().getWatchableVideos();
    }

    /**
     * Returns the video info list for one device ID without conversion.
     */
    @UniJSMethod(uiThread = false)
    public ArrayList getAllVideoInfo(String strDeviceID){
        return RTCMeeting.getInstance().getAllVideoInfo(strDeviceID);
    }

    /**
     * Returns the default video ID for a user as a short.
     */
    @UniJSMethod(uiThread = false)
    public short getDefaultVideo(String strDeviceID){
        return RTCMeeting.getInstance().getDefaultVideo(strDeviceID);
    }

    /**
     * Takes both arguments from one JS object: "userID" and "videoID". getShort yields a Short, so
     * a missing videoID unboxes null and throws NullPointerException.
     */
    @UniJSMethod(uiThread = true)
    public void setDefaultVideo(com.alibaba.fastjson.JSONObject uiOption){
        String strDeviceID = uiOption.getString("userID");
        short nVideoID = uiOption.getShort("videoID");
        RTCMeeting.getInstance().setDefaultVideo(strDeviceID,nVideoID);
    }

    /**
     * Synchronous check of the screen share state.
     */
    @UniJSMethod(uiThread = false)
    public boolean isScreenShareStarted(){
        return RTCMeeting.getInstance().isScreenShareStarted();
    }

    /**
     * Converts the screen share config to a JSONObject and removes only the "qp" key before
     * returning it.
     */
    @UniJSMethod(uiThread = false)
    public Object getScreenShareCfg(){
        com.alibaba.fastjson.JSONObject result = (com.alibaba.fastjson.JSONObject)com.alibaba.fastjson.JSONObject.toJSON(RTCMeeting.getInstance().getScreenShareCfg());
        result.remove("qp");
        return result;
    }
    /**
     * Round-trips the JS object into a new ScreenShareCfg and applies it.
     */
    @UniJSMethod(uiThread = false)
    public void setScreenShareCfg(com.alibaba.fastjson.JSONObject ssCfg){
        ScreenShareCfg cfg = JSONObject.parseObject(JSONObject.toJSONString(ssCfg), ScreenShareCfg.class);
        RTCMeeting.getInstance().setScreenShareCfg(cfg);
    }
    /**
     * title and contentText are read once here and captured by the anonymous ScreenCallback, so
     * every later configNotification call uses these values. The outcome arrives as a
     * startScreenShareRslt event.
     */
    @UniJSMethod(uiThread = true)
    public void startScreenShare(com.alibaba.fastjson.JSONObject notifyInfo){
        String title = notifyInfo.getString("title");
        String contentText = notifyInfo.getString("contentText");
        RTCMeeting.getInstance().startScreenShare(new ScreenCaptureService.ScreenCallback() {
            @Override
            public void configNotification(Notification.Builder builder) {
                // The context is fetched when the notification is configured, not when
                // startScreenShare was called.
                Context context = mUniSDKInstance.getContext();
                // getIdentifier returns 0 when no mipmap named ic_launcher exists, so the small
                // icon is set only for a positive ID.
                int iconResId = context.getResources().getIdentifier("ic_launcher", "mipmap", context.getPackageName());
                if(iconResId>0) {
                    builder.setSmallIcon(iconResId);
                }
                builder.setContentTitle(title);
                builder.setContentText(contentText);
                builder.setTicker("");
                // If notifications are disabled, the settings screen is opened, but the builder is
                // still configured and returned to the caller as usual.
                boolean isPermissionOpen = Utils.isNotificationPermissionOpen(context);
                Log.i(TAG, "isPermissionOpen :" + isPermissionOpen);
                if (!isPermissionOpen) {
                    Utils.openNotificationPermissionSetting(context);
                }
            }
        });
    }
    /**
     * Ends screen sharing; the reply is a stopScreenShareRslt event.
     */
    @UniJSMethod(uiThread = true)
    public void stopScreenShare(){
        RTCMeeting.getInstance().stopScreenShare();
    }
    /**
     * Starts screen marking; the reply is startScreenMarkRslt, and notifyScreenMarkStarted goes
     * out to the meeting.
     */
    @UniJSMethod(uiThread = true)
    public void startScreenMark(){
        RTCMeeting.getInstance().startScreenMark();
    }
    /**
     * Stops screen marking; the reply is stopScreenMarkRslt.
     */
    @UniJSMethod(uiThread = true)
    public void stopScreenMark(){
        RTCMeeting.getInstance().stopScreenMark();
    }
    /**
     * Builds a local mixer from a config object and an array of content rectangles. Any exception
     * while parsing or converting, including a bad cast in addContents, is logged and turned into
     * PARAM_ERR's value, so JS always gets an int back.
     */
    @UniJSMethod(uiThread = false)
    public int createLocMixer(String mixerID, com.alibaba.fastjson.JSONObject mixerCfgJson, com.alibaba.fastjson.JSONArray mixerCotentRectJson){
        CRVIDEOSDK_ERR_DEF errDef;
        try {

            MixerCfg cfg = JSONObject.parseObject(JSONObject.toJSONString(mixerCfgJson), MixerCfg.class);
            // TypeReference keeps the generic type ArrayList<Map> at runtime, so fastjson builds a
            // list of maps rather than a list of JSONObject-typed items.
            ArrayList<Map> mixerCotentRect = JSONObject.parseObject(JSONObject.toJSONString(mixerCotentRectJson), new TypeReference<ArrayList<Map>>(){});
            ArrayList<MixerCotent>contents =  addContents(mixerCotentRect);
            errDef = RTCMeeting.getInstance().createLocMixer(mixerID,cfg,contents);
        }catch ( Exception e){
            Log.e(TAG,e.toString());
            errDef = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_PARAM_ERR;
        }
        return errDef.value();
    }


    /**
     * Parses each array entry into a MixerOutPutCfg and returns the SDK result's value(). There is
     * no try/catch here, so a parse error leaves the method as an exception. Output progress
     * arrives as locMixerOutputInfo events.
     */
    @UniJSMethod(uiThread = false)
    public int addLocMixerOutput(String mixerID,com.alibaba.fastjson.JSONArray mixerOutPutCfgsJson){
        ArrayList<MixerOutPutCfg>mixerOutPutCfgs = JSONObject.parseObject(JSONObject.toJSONString(mixerOutPutCfgsJson), new TypeReference<ArrayList<MixerOutPutCfg>>(){});

        return    RTCMeeting.getInstance().addLocMixerOutput(mixerID,mixerOutPutCfgs).value();

    }

    /**
     * Removes outputs by name or URL; the JS array must hold strings.
     */
    @UniJSMethod(uiThread = false)
    public void rmLocMixerOutput(String mixerID,com.alibaba.fastjson.JSONArray nameOrUrlsJson){
        ArrayList<String>nameOrUrls = JSONObject.parseObject(JSONObject.toJSONString(nameOrUrlsJson), new TypeReference<ArrayList<String>>(){});
        RTCMeeting.getInstance().rmLocMixerOutput(mixerID,nameOrUrls);
    }

    /**
     * Registers a picture under resID; a type 1 mixer content refers to it through its "resId"
     * key.
     */
    @UniJSMethod(uiThread = false)
    public void setPicResource(String resID,String picFile){
        RTCMeeting.getInstance().setPicResource(resID,picFile);
    }


    /**
     * Turns each map into one MixerCotent, in input order. Every map needs Integer values under
     * type, width, height, left and top: fastjson gives Integer for small whole numbers, but a
     * decimal (BigDecimal) or a large number (Long) makes the cast throw ClassCastException, and a
     * missing key throws NullPointerException on unboxing. A type other than 0 to 5 or 10 adds
     * nothing.
     */
    private static ArrayList<MixerCotent> addContents(ArrayList<Map> mixerCotentRects){
        ArrayList<MixerCotent>contents = new ArrayList<>();
        for (Map mixerCotentRect:mixerCotentRects) {
            String userId = (String)mixerCotentRect.get("userId");
            int type = (int)mixerCotentRect.get("type");
            int width = (int)mixerCotentRect.get("width");
            int height = (int)mixerCotentRect.get("height");
            int left = (int)mixerCotentRect.get("left");
            int top = (int)mixerCotentRect.get("top");
            // Rect takes right and bottom edges, so the size is added to the origin: left 10, top
            // 20, width 320, height 180 gives Rect(10, 20, 330, 200).
            Rect rect =new Rect(left,top,left+width,top+height);
            if(type == 0) {
                // Type 0 is a user's video; a missing camId becomes -1, while a present one is
                // cast to int and then narrowed to short.
                MixerCotent content = MixerCotent.createVideoContent(userId, mixerCotentRect.get("camId") == null ? (short) -1 : (short) (int) mixerCotentRect.get("camId"), rect);
                // Aspect ratio is changed only when the key is present and equals 0; a missing key
                // or any other number, e.g. 1, leaves whatever createVideoContent set.
                if(mixerCotentRect.get("keepAspectRatio") != null) {
                    if ((int) mixerCotentRect.get("keepAspectRatio") == 0) {
                        content.bKeepAspectRatio = false;
                    }
                }
                contents.add(content);
            }else if(type == 1) {
                // Type 1 is a picture named by resId; a missing resId is passed on as null.
                contents.add(MixerCotent.createPicContent((String) mixerCotentRect.get("resId"), rect));
            }else if(type == 2) {//screen
                contents.add(MixerCotent.createScreenContent(rect));
            }else if(type == 3) {//media
                contents.add(MixerCotent.createMediaContent(rect));
            }else if(type == 4) {//MIXVTP_TIMESTAMP
                contents.add(new MixerCotent(MIXER_VCONTENT_TYPE.MIXVTP_TIMESTAMP,rect));
            }else if(type == 5) {//remote screen
                contents.add(MixerCotent.createRemoteScreenContent(rect));
            }else if(type == 10) {//text
                // Type 10 is text. Missing color, background, font-size and text-margin fall back
                // to the literals shown, so
                // {"type":10,"text":"Hi","left":0,"top":0,"width":200,"height":40} gets font size
                // 18 and margin 5. Colors go through String.valueOf and Color.parseColor, which
                // throws IllegalArgumentException for a string it cannot read.
                contents.add(MixerCotent.createTextContent((String) mixerCotentRect.get("text"), rect, Color.parseColor(mixerCotentRect.get("color") == null ? "#88ff0000" : String.valueOf(mixerCotentRect.get("color"))), Color.parseColor(mixerCotentRect.get("background") == null ? "#00000000" : String.valueOf(mixerCotentRect.get("background"))), mixerCotentRect.get("font-size") == null ? 18 : (int) mixerCotentRect.get("font-size"), mixerCotentRect.get("text-margin") == null ? 5 : (int) mixerCotentRect.get("text-margin")));
            }
        }
        return contents;
    }

    /**
     * Uses the same conversion as createLocMixer but without the try/catch, so a bad entry throws
     * out of this method instead of returning PARAM_ERR.
     */
    @UniJSMethod(uiThread = false)
    public int updateLocMixerContent(String mixerID,com.alibaba.fastjson.JSONArray mixerCotentRectJson){
        ArrayList<Map> mixerCotentRect = JSONObject.parseObject(JSONObject.toJSONString(mixerCotentRectJson), new TypeReference<ArrayList<Map>>(){});
        ArrayList<MixerCotent> contents =addContents(mixerCotentRect);
        return RTCMeeting.getInstance().updateLocMixerContent(mixerID,contents).value();

    }

    /**
     * Releases a local mixer by ID; state changes arrive as locMixerStateChanged events.
     */
    @UniJSMethod(uiThread = true)
    public void destroyLocMixer(String mixerID){
        RTCMeeting.getInstance().destroyLocMixer(mixerID);
    }

    /**
     * Returns the mixer state's value(), the same numbering the locMixerStateChanged event uses.
     */
    @UniJSMethod(uiThread = false)
    public int getLocMixerState(String mixerID){
        return RTCMeeting.getInstance().getLocMixerState(mixerID).value();
    }

    /**
     * Sends the config to the SDK as a JSON string and returns its string result; a failure may
     * also arrive as a createCloudMixerFailed event with the mixer ID.
     */
    @UniJSMethod(uiThread = false)
    public String createCloudMixer( com.alibaba.fastjson.JSONObject cloundMixerJson){
        String json = cloundMixerJson.toJSONString();
       return  RTCMeeting.getInstance().createCloudMixer(json);

    }
    /**
     * Updates content from a JSON string and returns the SDK result's value() typed as Number.
     */
    @UniJSMethod(uiThread = false)
    public Number updateCloudMixerContent(String mixerID, com.alibaba.fastjson.JSONObject cloundMixerJson){
        String json = cloundMixerJson.toJSONString();
        return  RTCMeeting.getInstance().updateCloudMixerContent(mixerID,json).value();
    }


    /**
     * The SDK answers with a JSON string. An empty "ID" is treated as no such mixer and returns
     * null, while a missing "ID" throws NullPointerException from requireNonNull. "cfg" holds
     * nested JSON text and is replaced with the parsed object, so {"ID":"m1","cfg":"{\"a\":1}"}
     * returns cfg as {"a":1}.
     */
    @UniJSMethod(uiThread = false)
    public com.alibaba.fastjson.JSONObject getCloudMixerInfo(String mixerID){
        String json = RTCMeeting.getInstance().getCloudMixerInfo(mixerID);
        com.alibaba.fastjson.JSONObject jsonObject =  JSONObject.parseObject(json);
        if(Objects.requireNonNull(jsonObject.get("ID")).toString().isEmpty()){
            return null;
        }
        jsonObject.put("cfg",JSONObject.parseObject(Objects.requireNonNull(jsonObject.get("cfg")).toString()));
        return jsonObject;
    }

    /**
     * Applies the same cfg unpacking as getCloudMixerInfo to every element in place. An empty
     * array is returned as it is, and an element without cfg throws NullPointerException.
     */
    @UniJSMethod(uiThread = false)
    public com.alibaba.fastjson.JSONArray getAllCloudMixerInfo(){
        String json = RTCMeeting.getInstance().getAllCloudMixerInfo();
        com.alibaba.fastjson.JSONArray jsonArray =  JSONArray.parseArray(json);
        for( Object element:jsonArray){
            com.alibaba.fastjson.JSONObject item = (com.alibaba.fastjson.JSONObject) element;
            item.put("cfg",JSONObject.parseObject(Objects.requireNonNull(item.get("cfg")).toString()));
        }
        return jsonArray;
    }

    /**
     * Releases a cloud mixer by ID; later changes arrive as cloudMixerStateChanged events.
     */
    @UniJSMethod(uiThread = false)
    public void destroyCloudMixer(String mixerID){
        RTCMeeting.getInstance().destroyCloudMixer(mixerID);
    }
    /**
     * Media playback settings reuse the VideoCfg type; unlike getAudioCfg, the whole converted
     * object is returned with no keys removed.
     */
    @UniJSMethod(uiThread = false)
    public Object getMediaCfg(){
        VideoCfg cfg = RTCMeeting.getInstance().getMediaCfg();
        return  com.alibaba.fastjson.JSONObject.toJSON(cfg);
    }
    /**
     * Round-trips the JS object into a new VideoCfg for media playback.
     */
    @UniJSMethod(uiThread = false)
    public void setMediaCfg(com.alibaba.fastjson.JSONObject cfg){
     VideoCfg videoCfg =   JSONObject.parseObject(JSONObject.toJSONString(cfg),VideoCfg.class);
        RTCMeeting.getInstance().setMediaCfg(videoCfg);
    }
    /**
     * Copies three MediaInfo fields into a map, turning state into its value().
     */
    @UniJSMethod(uiThread = false)
    public Map getMediaInfo(){
        MediaInfo mediaInfo = RTCMeeting.getInstance().getMediaInfo();
        Map values = new HashMap<String,Object>();
        values.put("userID",mediaInfo.userID);
        values.put("mediaName",mediaInfo.mediaName);
        values.put("state",mediaInfo.state.value());
        return values;
    }
    @UniJSMethod(uiThread = false)
    public int getMediaVolume(String device){
       return RTCMeeting.getInstance().getMediaVolume();
    }
    /**
     * Sets the media playback volume; nothing is returned.
     */
    @UniJSMethod(uiThread = true)
    public void setMediaVolume(int volume){
        RTCMeeting.getInstance().setMediaVolume(volume);
    }
    /**
     * Reads "videoSrc" and "bLocPlay" from one object. getBoolean yields a Boolean, so a missing
     * bLocPlay throws NullPointerException on unboxing. Playback reports through
     * notifyMediaOpened, notifyMediaStart and notifyMediaStop events.
     */
    @UniJSMethod(uiThread = true)
    public void startPlayMedia(com.alibaba.fastjson.JSONObject call){
        String videoSrc = call.getString("videoSrc");
        boolean bLocPlay =call.getBoolean("bLocPlay");
        RTCMeeting.getInstance().startPlayMedia(videoSrc,bLocPlay);
    }
    /**
     * Passes the pause flag on; the resulting state arrives as a notifyMediaPause event with a
     * "pause" field.
     */
    @UniJSMethod(uiThread = true)
    public void pausePlayMedia(boolean bPaus){
        RTCMeeting.getInstance().pausePlayMedia(bPaus);
    }

    /**
     * Stops playback; the reason arrives in a notifyMediaStop event.
     */
    @UniJSMethod(uiThread = true)
    public void stopPlayMedia(){
        RTCMeeting.getInstance().stopPlayMedia();
    }
    /**
     * Moves playback to pos; the position reported in notifyMediaData "curPos" fields uses the
     * SDK's own units.
     */
    @UniJSMethod(uiThread = true)
    public void setMediaPlayPos(int pos){
        RTCMeeting.getInstance().setMediaPlayPos(pos);
    }

    /**
     * Broadcasts a text message to the meeting; the sender gets sendMeetingCustomMsgRslt and
     * others get notifyMeetingCustomMsg.
     */
    @UniJSMethod(uiThread = true)
    public void sendMeetingCustomMsg(String text,String cookie){
        RTCMeeting.getInstance().sendMeetingCustomMsg(text,cookie);
    }
    /**
     * Fetches every meeting attribute; the reply is getMeetingAllAttrsSuccess or
     * getMeetingAllAttrsFail.
     */
    @UniJSMethod(uiThread = true)
    public void getMeetingAllAttrs(String cookie){
        RTCMeeting.getInstance().getMeetingAllAttrs(cookie);
    }

    /**
     * Fetches only the listed keys; the reply is getMeetingAttrsSuccess or getMeetingAttrsFail.
     */
    @UniJSMethod(uiThread = true)
    public void getMeetingAttrs(List<String> keys,String cookie){
        RTCMeeting.getInstance().getMeetingAttrs(keys,cookie);
    }
    /**
     * Replaces the meeting attributes; its reply comes from the resetMeetingAttrsRslt handler,
     * which fires under the name "setMeetingAttrsRslt".
     */
    @UniJSMethod(uiThread = true)
    public void setMeetingAttrs(HashMap<String,String> attrs, HashMap<String,Object> options, String cookie){
        RTCMeeting.getInstance().setMeetingAttrs(attrs, options, cookie);
    }

    /**
     * Merges attributes into the meeting's set; the reply is addOrUpdateMeetingAttrsRslt, and all
     * members see notifyMeetingAttrsChanged.
     */
    @UniJSMethod(uiThread = true)
    public void addOrUpdateMeetingAttrs(HashMap<String,String> attrs,HashMap<String,Object> options,String cookie){
        RTCMeeting.getInstance().addOrUpdateMeetingAttrs(attrs,options,cookie);
    }
    @UniJSMethod(uiThread = true)
    public void delMeetingAttrs(List<String> keys, HashMap<String,Object> options, String cookie){
        RTCMeeting.getInstance().delMeetingAttrs(keys,options,cookie);
    }

    /**
     * Removes every meeting attribute; the reply is clearMeetingAttrsRslt.
     */
    @UniJSMethod(uiThread = true)
    public void clearMeetingAttrs(HashMap<String,Object> options,String cookie){
        RTCMeeting.getInstance().clearMeetingAttrs(options,cookie);
    }

    /**
     * Fetches attributes for several users at once; the reply is getUserAttrsSuccess with a
     * two-level map, or getUserAttrsFail.
     */
    @UniJSMethod(uiThread = true)
    public void getUserAttrs(List<String> userIDs,List<String> keys,String cookie){
        RTCMeeting.getInstance().getUserAttrs(userIDs,keys,cookie);
    }

    /**
     * Replaces one user's attributes; the reply is setUserAttrsRslt.
     */
    @UniJSMethod(uiThread = true)
    public void setUserAttrs(String userID,HashMap<String,String> attrs,HashMap<String,Object> options,String cookie){
        RTCMeeting.getInstance().setUserAttrs(userID,attrs,options,cookie);
    }

    /**
     * Merges into one user's attributes; the reply is addOrUpdateUserAttrsRslt, and changes go out
     * as notifyUserAttrsChanged.
     */
    @UniJSMethod(uiThread = true)
    public void addOrUpdateUserAttrs(String userID,HashMap<String,String> attrs,HashMap<String,Object> options,String cookie){
        RTCMeeting.getInstance().addOrUpdateUserAttrs(userID,attrs,options,cookie);
    }

    /**
     * Deletes keys from one user's attributes; the reply is delUserAttrsRslt.
     */
    @UniJSMethod(uiThread = true)
    public void delUserAttrs(String userID,List<String> keys,HashMap<String,Object> options, String cookie){
        RTCMeeting.getInstance().delUserAttrs(userID,keys,options,cookie);
    }


    /**
     * Clears attributes of all users; the reply is clearAllUserAttrsRslt.
     */
    @UniJSMethod(uiThread = true)
    public void clearAllUserAttrs(HashMap<String,Object> options,String cookie){
        RTCMeeting.getInstance().clearAllUserAttrs(options,cookie);
    }


    /**
     * Clears one user's attributes; the reply is clearUserAttrsRslt.
     */
    @UniJSMethod(uiThread = true)
    public void clearUserAttrs(String userID,HashMap<String,Object> options, String cookie){
        RTCMeeting.getInstance().clearUserAttrs(userID,options,cookie);
    }

   /**
    * Manager-level listener built when the module is constructed; init registers and uninit
    * removes this exact object. Each handler creates a fresh map, puts a "method" name and its
    * payload, turns enums into value(), and fires it through mUniSDKInstance under "mgrCallback".
    */
   public RTCMgrCallback mMgrCallback = new RTCMgrCallback(){

        @Override
        public  void loginSuccess( String userID,  String cookie){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "loginSuccess");
            params.put("userID",userID);
            params.put("cookie",cookie);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }
        @Override
        public  void loginFail( CRVIDEOSDK_ERR_DEF sdkErr, String cookie){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "loginFail");
            params.put("sdkErr",sdkErr.value());
            params.put("cookie",cookie);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }

        @Override
        public  void lineOff( CRVIDEOSDK_ERR_DEF sdkErr) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "lineOff");
            params.put("sdkErr",sdkErr.value());
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }

        @Override
        public  void notifyTokenWillExpire(){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "notifyTokenWillExpire");
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }

        @Override
        public  void setDNDStatusSuccess( String cookie){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "setDNDStatusSuccess");
            params.put("cookie",cookie);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }

        @Override
        public  void setDNDStatusFail( CRVIDEOSDK_ERR_DEF sdkErr, String cookie){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "setDNDStatusFail");
            params.put("sdkErr",sdkErr.value());
            params.put("cookie",cookie);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }

        @Override
        public  void getUserStatusRslt( CRVIDEOSDK_ERR_DEF sdkErr,  ArrayList<UserStatus> userStatus,  String cookie ){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "getUserStatusRslt");
            params.put("sdkErr",sdkErr.value());
            params.put("cookie",cookie);
            ArrayList<Map>status = new ArrayList();
            for( UserStatus user:userStatus){
                Map u = new HashMap<String,Object>();
                u.put("userID",user.userID);
                u.put("DNDType",user.DNDType);
                u.put("userStatus",user.userStatus.ordinal());
                status.add(u);
            }
            params.put("userStatus",status);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }

        @Override
        public  void startStatusPushRslt( CRVIDEOSDK_ERR_DEF sdkErr, String cookie ){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "startStatusPushRslt");
            params.put("sdkErr",sdkErr.value());
            params.put("cookie",cookie);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }

        @Override
        public  void stopStatusPushRslt( CRVIDEOSDK_ERR_DEF sdkErr,  String cookie ){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "stopStatusPushRslt");
            params.put("sdkErr",sdkErr.value());
            params.put("cookie",cookie);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }

        @Override
        public  void notifyUserStatus(UserStatus uStatus ){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "notifyUserStatus");
            Map u = new HashMap<String,Object>();
            u.put("userID",uStatus.userID);
            u.put("DNDType",uStatus.DNDType);
            u.put("userStatus",uStatus.userStatus.ordinal());
            params.put("uStatus",u);

            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }

        @Override
        public  void createMeetingSuccess( MeetInfo meetInfo, String cookie ) {
            HashMap<String, Object> params = new HashMap<>();
            HashMap<String, Object> meet = new HashMap<>();
            meet.put("ID", meetInfo.ID);
            params.put("method", "createMeetingSuccess");
            params.put("ID", meetInfo.ID);
            params.put("meetInfo", meet);
            params.put("cookie", cookie);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }
        @Override
        public  void createMeetingFail(  CRVIDEOSDK_ERR_DEF sdkErr,  String cookie ) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "createMeetingFail");
            params.put("cookie", cookie);
            params.put("sdkErr", sdkErr.value());
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }

        @Override
            public  void destroyMeetingRslt( CRVIDEOSDK_ERR_DEF sdkErr,  String cookie ){
                HashMap<String, Object> params = new HashMap<>();
                params.put("method", "destroyMeetingRslt");
                params.put("cookie", cookie);
                params.put("sdkErr", sdkErr.value());
                mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);

            }

        @Override
            public  void sendCmdRlst( String sendId, CRVIDEOSDK_ERR_DEF sdkErr, String cookie ){
                HashMap<String, Object> params = new HashMap<>();
                params.put("method", "sendCmdRslt");
                params.put("sendId", sendId);
                params.put("cookie", cookie);
                params.put("sdkErr",sdkErr.value());
                mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);

            }

        @Override
            public  void sendBufferRlst( String sendId, CRVIDEOSDK_ERR_DEF sdkErr, String cookie ){
                HashMap<String, Object> params = new HashMap<>();
                params.put("method", "sendBufferRslt");
                params.put("sendId", sendId);
                params.put("cookie", cookie);
                params.put("sdkErr",sdkErr.value());
                mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
            }

        @Override
        public   void sendFileRlst(String sendId, String fileName, CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "sendFileRslt");
            params.put("sendId", sendId);
            params.put("fileName", fileName);
            params.put("cookie", cookie);
            params.put("sdkErr",sdkErr.value());
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }

        @Override
        public  void sendProgress(String sendId, int sendedLen, int totalLen, String cookie) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "notifySendProgress");
            params.put("sendId", sendId);
            params.put("cookie", cookie);
            params.put("sendedLen",sendedLen);
            params.put("totalLen", totalLen);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }
        @Override
        public  void cancelSendRlst( String sendId,  CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "cancelSendRslt");
            params.put("sendId", sendId);
            params.put("cookie", cookie);
            params.put("sdkErr",sdkErr.value());
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }
         @Override
         public  void notifyCmdData( String sourceUserId, String data){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "notifyCmdData");
            params.put("sourceUserId",sourceUserId);
            params.put("data",data);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);

         }
         @Override
         public  void notifyBufferData( String sourceUserId,String data){
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "notifyBufferData");
             params.put("sourceUserId",sourceUserId);
             params.put("data",data);
             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
         }
         @Override
         public  void notifyFileData( String sourceUserId,  String tmpFile,  String orgFileName     ){
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "notifyFileData");
             params.put("sourceUserId",sourceUserId);
             params.put("tmpFile",tmpFile);
             params.put("orgFileName",orgFileName);
             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
         }
         @Override
         public  void notifyCancelSend( String sendId      ){
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "notifyCancelSend");
             params.put("sendId",sendId);
             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
         }

        // Success and failure share the event name "callRslt"; success puts NOERR's value in
        // sdkErr, so JS tells the outcomes apart only by that number. The accept, reject, hangup
        // and invite pairs below follow the same rule.
        @Override
     public  void callSuccess( String callID, String cookie) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "callRslt");
            params.put("sdkErr", CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR.value());
            params.put("callID", callID);
            params.put("cookie", cookie);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }

        @Override
        public  void callFail( String callID,  CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "callRslt");
            params.put("callID", callID);
            params.put("sdkErr", sdkErr.value());
            params.put("cookie", cookie);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }

        // Success half of "acceptCallRslt"; acceptCallFail fires the same name with the real error
        // code.
        @Override
        public  void acceptCallSuccess( String callID, String cookie) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "acceptCallRslt");
            params.put("sdkErr", CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR.value());
            params.put("callID", callID);
            params.put("cookie", cookie);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }

        @Override
        public  void acceptCallFail( String callID,  CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "acceptCallRslt");
            params.put("callID", callID);
            params.put("sdkErr", sdkErr.value());
            params.put("cookie", cookie);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }

        // Success half of "rejectCallRslt", paired with rejectCallFail.
        @Override
        public  void rejectCallSuccess( String callID, String cookie) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "rejectCallRslt");
            params.put("sdkErr", CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR.value());
            params.put("callID", callID);
            params.put("cookie", cookie);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }
        @Override
        public  void rejectCallFail(  String callID,  CRVIDEOSDK_ERR_DEF sdkErr, String cookie ) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "rejectCallRslt");
            params.put("callID", callID);
            params.put("sdkErr", sdkErr.value());
            params.put("cookie", cookie);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }
        // Success half of "hangupCallRslt", paired with hangupCallFail.
        @Override
        public  void  hangupCallSuccess( String callID, String cookie ) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "hangupCallRslt");
            params.put("sdkErr", CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR.value());
            params.put("callID", callID);
            params.put("cookie", cookie);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }
        @Override
        public  void hangupCallFail(  String callID,  CRVIDEOSDK_ERR_DEF sdkErr, String cookie ) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "hangupCallRslt");
            params.put("callID", callID);
            params.put("sdkErr", sdkErr.value());
            params.put("cookie", cookie);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }
        @Override
        public  void  notifyCallAccepted( String callID, MeetInfo meetInfo, String usrExtDat ) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "notifyCallAccepted");
            params.put("callID", callID);
            params.put("ID", meetInfo.ID);
            params.put("usrExtDat", usrExtDat);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }

        @Override
        public  void  notifyCallRejected( String callID, CRVIDEOSDK_ERR_DEF reason, String usrExtDat ) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "notifyCallRejected");
            params.put("callID", callID);
            params.put("sdkErr", reason.value());
            params.put("usrExtDat", usrExtDat);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }
        @Override
        public  void  notifyCallHungup( String callID, String usrExtDat ) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "notifyCallHungup");
            params.put("callID", callID);
            params.put("usrExtDat", usrExtDat);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }

        @Override
        public  void  notifyCallIn( String callID, MeetInfo meetInfo,String callerID, String usrExtDat ) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "notifyCallIn");
            params.put("callID", callID);
            params.put("ID", meetInfo.ID);
            params.put("callerID", callerID);
            params.put("usrExtDat", usrExtDat);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }

        @Override
        public  void  callMorePartyRslt(String callID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie ) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "callMorePartyRslt");
            params.put("callID", callID);
            params.put("sdkErr", sdkErr.value());
            params.put("cookie", cookie);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }
        @Override
        public  void  cancelCallMorePartyRslt(  String callID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie ) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "cancelCallMorePartyRslt");
            params.put("callID", callID);
            params.put("sdkErr", sdkErr.value());
            params.put("cookie", cookie);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }
        @Override
        public  void notifyCallMorePartyStatus(String callID, INVITE_STATUS status ) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "notifyCallMorePartyStatus");
            params.put("callID", callID);
            params.put("status", status.value());
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }

        // Success half of "inviteRslt", paired with inviteFail.
        @Override
        public  void inviteSuccess( String inviteID, String cookie) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "inviteRslt");
            params.put("sdkErr", CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR.value());
            params.put("inviteID", inviteID);
            params.put("cookie", cookie);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);

        }
        @Override
        public  void inviteFail( String inviteID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie ){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "inviteRslt");
            params.put("inviteID", inviteID);
            params.put("sdkErr", sdkErr.value());
            params.put("cookie", cookie);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }
         // Success half of "cancelInviteRslt", paired with cancelInviteFail.
         @Override
         public  void cancelInviteSuccess(String inviteID, String cookie ){
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "cancelInviteRslt");
             params.put("sdkErr", CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR.value());
             params.put("inviteID", inviteID);
             params.put("cookie", cookie);
             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
         }
         @Override
         public  void cancelInviteFail( String inviteID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie){
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "cancelInviteRslt");
             params.put("inviteID", inviteID);
             params.put("sdkErr", sdkErr.value());
             params.put("cookie", cookie);
             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
         }
         // Success half of "acceptInviteRslt", paired with acceptInviteFail.
         @Override
         public  void acceptInviteSuccess( String inviteID, String cookie){
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "acceptInviteRslt");
             params.put("sdkErr", CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR.value());
             params.put("inviteID", inviteID);
             params.put("cookie", cookie);
             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
         }
         @Override
         public   void acceptInviteFail(String inviteID,CRVIDEOSDK_ERR_DEF sdkErr, String cookie ){
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "acceptInviteRslt");
             params.put("inviteID", inviteID);
             params.put("sdkErr", sdkErr.value());
             params.put("cookie", cookie);
             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
         }
         // Success half of "rejectInviteRslt", paired with rejectInviteFail.
         @Override
         public  void rejectInviteSuccess( String inviteID, String cookie ){
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "rejectInviteRslt");
             params.put("sdkErr", CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR.value());
             params.put("inviteID", inviteID);
             params.put("cookie", cookie);
             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
         }

        @Override
        public  void rejectInviteFail( String inviteID, CRVIDEOSDK_ERR_DEF sdkErr, String cookie){
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "rejectInviteRslt");
             params.put("inviteID", inviteID);
             params.put("sdkErr", sdkErr.value());
             params.put("cookie", cookie);
             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
             }
        @Override
        public  void notifyInviteIn( String inviteID, String inviterUsrID, String usrExtDat ){
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "notifyInviteIn");
             params.put("inviteID", inviteID);
             params.put("inviterUsrID", inviterUsrID);
             params.put("usrExtDat", usrExtDat);
             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
         }

        @Override
     public  void notifyInviteAccepted(   String inviteID, String usrExtDat ){
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "notifyInviteAccepted");
             params.put("inviteID", inviteID);
             params.put("usrExtDat", usrExtDat);
             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
         }
         @Override
         public  void notifyInviteRejected(  String inviteID, CRVIDEOSDK_ERR_DEF reason, String usrExtDat  ){
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "notifyInviteRejected");
             params.put("inviteID", inviteID);
             params.put("sdkErr", reason.value());
             params.put("usrExtDat", usrExtDat);
             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);

         }
         @Override
         public  void notifyInviteCanceled(   String inviteID, CRVIDEOSDK_ERR_DEF reason, String usrExtDat  ){
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "notifyInviteCanceled");
             params.put("inviteID", inviteID);
             params.put("sdkErr", reason.value());
             params.put("usrExtDat", usrExtDat);
             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);

         }

    };

   /**
    * Meeting-level listener, registered and removed together with the others. It fires on the same
    * "mgrCallback" channel as the manager events, so JS must switch on the "method" field for
    * events from all three listeners.
    */
   public RTCMeetingCallback  mMeetingCallback =  new RTCMeetingCallback(){

        @Override
        public  void enterMeetingRslt( CRVIDEOSDK_ERR_DEF sdkErr){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "enterMeetingRslt");
            params.put("sdkErr", sdkErr.value());
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }

         @Override
         public  void userEnterMeeting(String userID ){
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "userEnterMeeting");
             params.put("userID",userID);
             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
         }

        @Override
     public  void userLeftMeeting(String userID) {
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "userLeftMeeting");
             params.put("userID", userID);
             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }
        @Override
        public  void setNickNameRsp(CRVIDEOSDK_ERR_DEF sdkErr, String userID, String newName){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "setNickNameRslt");
            params.put("userID", userID);
            params.put("newName", newName);
            params.put("sdkErr",sdkErr.value());
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }

        @Override
        public  void notifyNickNameChanged(String userID, String oldName,String newName){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "notifyNickNameChanged");
            params.put("userID", userID);
            params.put("oldName", oldName);
            params.put("newName", newName);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }
        @Override
        public  void kickoutRslt( CRVIDEOSDK_ERR_DEF sdkErr, String userID ){

            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "kickoutRslt");
            params.put("sdkErr", sdkErr.value());
            params.put("userID", userID);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);

        }
        @Override
        public  void meetingDropped(CRVIDEOSDK_MEETING_DROPPED_REASON reason){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "meetingDropped");
            params.put("reason", reason.value());

            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }

        @Override
        public  void meetingStopped(){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "meetingStopped");
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }

        @Override
        public  void netStateChanged(int netState ){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "netStateChanged");
            params.put("level", netState);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }

        @Override
        public  void openVideoRslt(  String deviceID, boolean success ){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "openVideoRslt");
            params.put("deviceID", deviceID);
            params.put("success", success);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }

        @Override
        public  void videoStatusChanged( String userID, VSTATUS oldStatus,VSTATUS newStatus ){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "videoStatusChanged");
            params.put("userID", userID);
            params.put("oldStatus", oldStatus.value());
            params.put("newStatus", newStatus.value());
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }
        @Override
        public  void videoDevChanged( String userID ){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "videoDevChanged");
            params.put("userID", userID);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }

        @Override
        public  void audioStatusChanged( String userID, ASTATUS oldStatus, ASTATUS newStatus){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "audioStatusChanged");
            params.put("userID", userID);
            params.put("oldStatus", oldStatus.value());
            params.put("newStatus", newStatus.value());
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);

        }

        @Override
     public  void audioDevChanged(){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "audioDevChanged");
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }
        @Override
        public  void micEnergyUpdate(  String userID, int oldLevel, int newLevel){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "micEnergyUpdate");
            params.put("userID", userID);
            params.put("oldLevel", oldLevel);
            params.put("newLevel", newLevel);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);

        }

        @Override
        public  void notifyAudioPCMData(int nASide, byte[] PCMData){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "notifyAudioPCMData");
            // nASide goes out under "aSide". The PCM bytes are put in the map as a raw byte array
            // and left to the bridge to convert.
            params.put("aSide", nASide);
            params.put("audioDat", PCMData);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);

        }

        @Override
        public  void startScreenShareRslt( CRVIDEOSDK_ERR_DEF sdkErr ){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "startScreenShareRslt");
            params.put("sdkErr", sdkErr.value());
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }

        @Override
     public  void stopScreenShareRslt( CRVIDEOSDK_ERR_DEF sdkErr){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "stopScreenShareRslt");
            params.put("sdkErr", sdkErr.value());
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);

        }
        @Override
        public  void notifyScreenShareStarted( String sharerID ){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "notifyScreenShareStarted");
            params.put("sharerID", sharerID);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);

        }

        @Override
     public  void notifyScreenShareStopped(String oprUserID){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "notifyScreenShareStopped");
            params.put("oprUserID", oprUserID);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);

        }

        @Override
        public  void startScreenMarkRslt( CRVIDEOSDK_ERR_DEF sdkErr ){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "startScreenMarkRslt");
            params.put("sdkErr", sdkErr.value());
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);

        }

        @Override
     public  void stopScreenMarkRslt( CRVIDEOSDK_ERR_DEF sdkErr){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "stopScreenMarkRslt");
            params.put("sdkErr", sdkErr.value());
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }

        @Override
        public  void notifyScreenMarkStarted(){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "notifyScreenMarkStarted");
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }
        @Override
        public  void notifyScreenMarkStopped(){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "notifyScreenMarkStopped");
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);

        }

        @Override
     public  void locMixerOutputInfo(String  mixerID, String nameOrUrl ,MixerOutputInfo outputInfo){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "locMixerOutputInfo");
            params.put("mixerID", mixerID);
            params.put("nameOrUrl", nameOrUrl);
            Map info = new HashMap<String,Object>();
            info.put("state",outputInfo.state.value());
            info.put("duration",outputInfo.duration);
            info.put("errCode",outputInfo.errCode.value());
            info.put("fileSize",outputInfo.fileSize);
            params.put("outputInfo", info);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);

        }

        @Override
     public  void locMixerStateChanged( String mixerID, MIXER_STATE state){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "locMixerStateChanged");
            params.put("mixerID", mixerID);
            params.put("state", state.value());
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);

        }

        @Override
        public  void createCloudMixerFailed( String mixerID, CRVIDEOSDK_ERR_DEF sdkErr){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "createCloudMixerFailed");
            params.put("mixerID", mixerID);
            params.put("sdkErr", sdkErr.value());
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);

        }

        @Override
     public  void cloudMixerStateChanged( String operUserID, String mixerID, MIXER_STATE state, String exParam ){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "cloudMixerStateChanged");
            params.put("operUserID", operUserID);
            params.put("mixerID", mixerID);
            params.put("state", state.value());
            params.put("exParam", exParam);
           mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);

        }

        @Override
        public  void cloudMixerOutputInfoChanged( String mixerID, String jsonStr    ){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "cloudMixerOutputInfoChanged");
            params.put("mixerID", mixerID);
            params.put("outputInfo", JSONObject.parseObject(jsonStr));
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);

        }

        @Override
        public  void cloudMixerInfoChanged( String mixerID ) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "cloudMixerInfoChanged");
            params.put("mixerID", JSONObject.toJSON(mixerID));
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);

        }

         @Override
         public  void notifyMediaOpened(int total, Size picSZ) {
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "notifyMediaOpened");
             params.put("totalTime", total);
             params.put("width", picSZ.width);
             params.put("height", picSZ.height);
             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);

         }

         @Override
         public  void notifyMediaStart( String userid){
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "notifyMediaStart");
             params.put("userID", userid);
             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);

         }

         @Override
         public  void notifyMediaPause( String userid, boolean bPause ){
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "notifyMediaPause");
             params.put("userID", userid);
             params.put("pause", bPause);
             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
         }

         @Override
         public  void notifyMediaStop( String userid, MEDIA_STOP_REASON reason){
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "notifyMediaStop");
             params.put("userID", userid);
             params.put("reason", reason.value());
             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);

         }
         @Override
         public  void notifyMediaData( final  String userid, int curPos){
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "notifyMediaData");
             params.put("userID", userid);
             params.put("curPos", curPos);
             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
         }
         @Override
         public  void sendMeetingCustomMsgRslt( CRVIDEOSDK_ERR_DEF sdkErr, String cookie){
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "sendMeetingCustomMsgRslt");
             params.put("sdkErr", sdkErr.value());
             params.put("cookie", cookie);
             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
         }

         @Override
     public  void getMeetingAllAttrsSuccess ( HashMap<String, MeetingAttr> attrSeq, String cookie ){
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "getMeetingAllAttrsSuccess");
             params.put("attrSeq", attrSeq);
             params.put("cookie", cookie);
             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
         }

        @Override
     public  void getMeetingAllAttrsFail( CRVIDEOSDK_ERR_DEF err, String cookie ){
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "getMeetingAllAttrsFail");
             params.put("sdkErr", err.value());
             params.put("cookie", cookie);

             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
         }
         @Override
         public  void getMeetingAttrsSuccess( HashMap<String, MeetingAttr> attrSeq, String cookie ){
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "getMeetingAttrsSuccess");
             params.put("attrSeq", attrSeq);
             params.put("cookie", cookie);

             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);

         }
         @Override
         public  void getMeetingAttrsFail( CRVIDEOSDK_ERR_DEF err, String cookie ){
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "getMeetingAttrsFail");
             params.put("sdkErr", err.value());
             params.put("cookie", cookie);

             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);

         }
         @Override
         public  void resetMeetingAttrsRslt( CRVIDEOSDK_ERR_DEF err, String cookie){
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "setMeetingAttrsRslt");
             params.put("sdkErr", err.value());
             params.put("cookie", cookie);

             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
         }

         @Override
     public  void addOrUpdateMeetingAttrsRslt( CRVIDEOSDK_ERR_DEF err, String cookie){
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "addOrUpdateMeetingAttrsRslt");
             params.put("sdkErr", err.value());
             params.put("cookie", cookie);

             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
         }
        @Override
        public  void delMeetingAttrsRslt( CRVIDEOSDK_ERR_DEF err, String cookie) {
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "delMeetingAttrsRslt");
             params.put("sdkErr", err.value());
             params.put("cookie", cookie);

             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
         }
         @Override
         public  void clearMeetingAttrsRslt(CRVIDEOSDK_ERR_DEF err, String cookie){
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "clearMeetingAttrsRslt");
             params.put("sdkErr", err.value());
             params.put("cookie", cookie);

             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
         }
         @Override
         public  void notifyMeetingAttrsChanged( HashMap<String, MeetingAttr> add, HashMap<String, MeetingAttr> updates, List<String> delKeys ){
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "notifyMeetingAttrsChanged");
             params.put("add", add);
             params.put("updates", updates);
             params.put("delKeys", delKeys);
             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
         }
         @Override
         public  void getUserAttrsSuccess( HashMap<String, HashMap<String, MeetingAttr>> attrMap, String cookie ){

             HashMap<String, Object> params = new HashMap<>();
             Log.e(TAG,"getUserAttrsSuccess:"+attrMap);
             params.put("method", "getUserAttrsSuccess");
             params.put("attrMap", attrMap);
             params.put("cookie", cookie);

             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
         }
         @Override
         public  void getUserAttrsFail( CRVIDEOSDK_ERR_DEF err,String cookie){
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "getUserAttrsFail");
             params.put("sdkErr", err.value());
             params.put("cookie", cookie);

             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
         }
         @Override
         public  void setUserAttrsRslt( CRVIDEOSDK_ERR_DEF err, String cookie ){
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "setUserAttrsRslt");
             params.put("sdkErr", err.value());
             params.put("cookie", cookie);

             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
         }

         @Override
         public  void addOrUpdateUserAttrsRslt(CRVIDEOSDK_ERR_DEF err,String cookie){
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "addOrUpdateUserAttrsRslt");
             params.put("sdkErr", err.value());
             params.put("cookie", cookie);

             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
         }

         @Override
         public  void delUserAttrsRslt(CRVIDEOSDK_ERR_DEF err, String cookie){
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "delUserAttrsRslt");
             params.put("sdkErr", err.value());
             params.put("cookie", cookie);

             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
         }

        @Override
     public  void clearAllUserAttrsRslt( CRVIDEOSDK_ERR_DEF err, String cookie){
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "clearAllUserAttrsRslt");
             params.put("sdkErr", err.value());
             params.put("cookie", cookie);

             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);

         }
         @Override
         public  void clearUserAttrsRslt(CRVIDEOSDK_ERR_DEF err, String cookie){
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "clearUserAttrsRslt");
             params.put("sdkErr", err.value());
             params.put("cookie", cookie);

             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
         }
         @Override
         public  void notifyUserAttrsChanged( String userID, HashMap<String, MeetingAttr> add, HashMap<String, MeetingAttr> updates, List<String> delKeys){
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "notifyUserAttrsChanged");
             params.put("userID", userID);
             params.put("add",add);
             params.put("updates",updates);
             params.put("delKeys", delKeys);
             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
         }

         @Override
         public  void notifyMeetingCustomMsg( String fromUserID, String text){
             HashMap<String, Object> params = new HashMap<>();
             params.put("method", "notifyMeetingCustomMsg");
             params.put("fromUserID", fromUserID);
             params.put("text", text);
             mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
         }


    };

   /**
    * Queue listener, registered and removed together with the other two and firing on the same
    * "mgrCallback" channel.
    */
   public RTCQueueCallback mQueueCallback = new RTCQueueCallback(){
        @Override
        public  void initQueueDatRslt( CRVIDEOSDK_ERR_DEF sdkErr , String cookie){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "initQueueDatRslt");
            params.put("sdkErr", sdkErr.value());
            params.put("cookie", cookie);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }
        @Override
     public  void queueStatusChanged( QueueStatus queStatus ){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "queueStatusChanged");
            params.put("queStatus", queStatus);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }
        @Override
     public  void queuingInfoChanged( QueuingInfo queuingInfo ){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "queuingInfoChanged");
            params.put("queuingInfo", queuingInfo);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }

        @Override
     public  void startQueuingRslt( CRVIDEOSDK_ERR_DEF sdkErr, String cookie ){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "startQueuingRslt");
            params.put("sdkErr", sdkErr.value());
            params.put("cookie", cookie);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }
        @Override
     public  void stopQueuingRslt( CRVIDEOSDK_ERR_DEF sdkErr ,String cookie){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "stopQueuingRslt");
            params.put("sdkErr", sdkErr.value());
            params.put("cookie", cookie);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }
        @Override
     public  void startServiceRslt( int queueID,  CRVIDEOSDK_ERR_DEF sdkErr , String cookie){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "startServiceRslt");
            params.put("queID", queueID);
            params.put("sdkErr", sdkErr.value());
            params.put("cookie", cookie);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }
        @Override
     public  void stopServiceRslt( int queueID,  CRVIDEOSDK_ERR_DEF sdkErr , String cookie){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "stopServiceRslt");
            params.put("queID", queueID);
            params.put("sdkErr", sdkErr.value());
            params.put("cookie", cookie);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }
        @Override
     public  void responseAssignUserRslt( CRVIDEOSDK_ERR_DEF sdkErr, String cookie ){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "responseAssignUserRslt");
            params.put("sdkErr", sdkErr.value());
            params.put("cookie", cookie);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }
        @Override
     public  void autoAssignUser(UserInfo usr){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "autoAssignUser");
            params.put("usr", usr);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }
        @Override
     public  void reqAssignUserRslt( CRVIDEOSDK_ERR_DEF sdkErr, UserInfo usr , String cookie){
            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "reqAssignUserRslt");
            params.put("sdkErr", sdkErr.value());
            params.put("usr", usr);
            params.put("cookie", cookie);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }

        @Override
        public  void cancelAssignUser(int queueId, String userId){

            HashMap<String, Object> params = new HashMap<>();
            params.put("method", "cancelAssignUser");
            params.put("queID", queueId);
            params.put("userID", userId);
            mUniSDKInstance.fireGlobalEventCallback("mgrCallback", params);
        }
    };


}
