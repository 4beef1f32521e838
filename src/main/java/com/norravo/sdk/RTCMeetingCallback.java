/*
 * Declares the meeting event callbacks that the SDK reports to the app: entering and leaving
 * meetings, audio and video status, custom messages, screen sharing, media playback, meeting and
 * user attributes, mixers, screen marks and whiteboards. Every method is a default no-op, so an
 * implementer overrides only the events it needs, and unhandled events are silently dropped.
 * Methods ending in Rslt, Rsp or Fail carry a CRVIDEOSDK_ERR_DEF that tells the outcome of an
 * earlier request. Notify methods report changes that arrive without a request.
 */
package com.norravo.sdk;

import android.app.Notification;
import android.graphics.Rect;

import com.norravo.sdk.model.ASTATUS;
import com.norravo.sdk.model.BoardInfo;
import com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF;
import com.norravo.sdk.model.CRVIDEOSDK_MEETING_DROPPED_REASON;
import com.norravo.sdk.model.MEDIA_STOP_REASON;
import com.norravo.sdk.model.MIXER_STATE;
import com.norravo.sdk.model.MeetingAttr;
import com.norravo.sdk.model.MixerOutputInfo;
import com.norravo.sdk.model.ScreenMarkData;
import com.norravo.sdk.model.Size;
import com.norravo.sdk.model.UsrVideoId;
import com.norravo.sdk.model.VSTATUS;
import com.norravo.sdk.model.VideoStreamStatic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
* 该接口是sdk的会议回调接口。
* */
public interface RTCMeetingCallback {

	/*
	进入会议结果
	errCode：错误码
	*/
	default void enterMeetingRslt(CRVIDEOSDK_ERR_DEF errCode){}

	/*
	会议中断通知
	reason：会议中断的原因
	*/
	default void meetingDropped(CRVIDEOSDK_MEETING_DROPPED_REASON reason){}

	/*
	会议结束通知
	*/
	default void meetingStopped(){}

	/*
	开关摄像头请求的反馈
	userId：用户id
	bOpen：是否打开
	 */
	default void openVideoRslt(String userId,boolean bOpen){}

	/*
	麦克风、摄像头状态变化
	userId：用户id
	old：旧状态
	cur：新状态
	*/
	default void audioStatusChanged(String userId, ASTATUS old, ASTATUS cur) {}
	/**
	 * Video counterpart of audioStatusChanged: it gets the user id plus the previous and current
	 * VSTATUS, so an implementer can act on the transition itself rather than only on the final
	 * state.
	 */
	default void videoStatusChanged(String userId,VSTATUS old, VSTATUS cur){}

	/*
	成员进入
	userId：用户id
	*/
	default void userEnterMeeting(String userId){}

	/*
	成员离开
	*/
	default void userLeftMeeting(String userId){}

	/*
	语音设备变化
	*/
	default void audioDevChanged(){}

	/*
	视频设备变化
	*/
	default void videoDevChanged(String deviceName) {}

	/*
	执行踢出指令后的反馈
	errCode：错误码
	*/
	default void kickoutRslt(CRVIDEOSDK_ERR_DEF errCode,String userId){}

	/*麦克风能量变化
	userId：用户id
	oldLevel：旧能量值
	newLevel：新能量值
	*/
	default void micEnergyUpdate(String userId, int oldLevel, int newLevel){}

	/*网络状态变化
	level：网络状态值
	*/
	default void netStateChanged(int level){}

	/*音频错误通知
	errCode：错误码
	*/
	default void notifyAudioErr(CRVIDEOSDK_ERR_DEF errCode){}

	/*语音播放设备变化
	device：播放设备
	*/
	default void notifySpeakerChanged(int device){}

	/*设置语音模式
	eVoiceType：语音类型
	level：声音大小
	errCode：错误码
	*/
	default void notifySetVoiceChange(short eVoiceType, short level, int errCode){}

	/*语音播放音量变化
	 volume：音量值
	*/
	default void notifyMediaVolumeChanged(int volume){}

	/*本端用户发送的文本消息结果
	errCode：错误码
	strUserData：用户自定义数据
	*/
	default void sendMeetingCustomMsgRslt(CRVIDEOSDK_ERR_DEF errCode,String strUserData){}

	/*接收到其它用户发送过来的文本消息
	fromUserId：发送者id
	msg：消息体
	*/
	default void notifyMeetingCustomMsg(String fromUserId, String msg){}

	/*成员名称发生变化
	userId：成员id
	oldName：旧昵称
	newName：新昵称
	*/
	default void notifyNickNameChanged(String userId,String oldName,String newName){}

	/*修改昵称的结果
	errCode：错误码
	*/
	default void setNickNameRsp(CRVIDEOSDK_ERR_DEF errCode,String strReason, String newName) {}

	/*本地音频pcm数据回调
	 */
	default void notifyAudioPCMData(int aSide, byte[] data){};

	/*开始共享屏幕
	* errCode：错误码
	* */
	default void startScreenShareRslt(CRVIDEOSDK_ERR_DEF errCode){}

	/*共享屏幕数据回调
	* strUserId：共享者id
	* rtVideo：变化区域
	* videoSize：画面尺寸
	* */
	default void notifyScreenShareData(String strUserId, Rect rtVideo, Size videoSize){}

	/*停止共享屏幕
	* errCode：错误码
	* */
	default void stopScreenShareRslt(CRVIDEOSDK_ERR_DEF errCode){}

	/*媒体播放通知*/
	default void notifyMediaStart(String userID){}
	/**
	 * Playback end for the given user id, with a MEDIA_STOP_REASON telling why it stopped. It
	 * pairs with notifyMediaStart, and its default, like every other here, ignores the event.
	 */
	default void notifyMediaStop(String userID, MEDIA_STOP_REASON reason){}
	/**
	 * The boolean carries the pause state for the given user's playback, so a single callback
	 * covers both pausing and resuming.
	 */
	default void notifyMediaPause(String userID, boolean bPause){}

//	默认视频变化
	default void defVideoChanged(String userId, short defVideoDef){}

//	视频数据
	default void notifyVideoData(UsrVideoId usrVideoId, long dataLen){}

	/**
	 * curPos is the playing media's current position.
	 */
	default void notifyMediaData(String usrId, int curPos){}

	/**
	 * Unlike startScreenShareRslt, which carries only an error code, this names the sharing user,
	 * so it also serves to observe other members' shares.
	 */
	default void notifyScreenShareStarted(String usrId){}
	/**
	 * Counterpart of notifyScreenShareStarted. It also names the user, which stopScreenShareRslt
	 * does not.
	 */
	default void notifyScreenShareStopped(String usrId){}

	//会议属性变化通知
	default void notifyMeetingAttrsChanged(HashMap<String,MeetingAttr> meetingAttrs) {}
	/**
	 * A separate overload that also passes the previous attributes and the deleted keys, so
	 * changes can be diffed. The two overloads are distinct methods, so overriding one does not
	 * receive calls made to the other.
	 */
	default void notifyMeetingAttrsChanged(HashMap<String,MeetingAttr> meetingAttrs, HashMap<String,MeetingAttr> oldMeetingAttrs, List<String> deletedKeys) {}

	//用户属性变化通知
	default void notifyUserAttrsChanged(String usrId, HashMap<String,MeetingAttr> usrAttrs, HashMap<String,MeetingAttr> oldUsrAttrs, List<String> deletedKeys) {}

	//重置所有会议属性结果回调
	default void resetMeetingAttrsRslt(CRVIDEOSDK_ERR_DEF errCode, String errReason) {}

	//设置会议属性结果回调
	default void addOrUpdateMeetingAttrsRslt(CRVIDEOSDK_ERR_DEF errCode, String errReason) {}

	//清空会议属性结果回调
	default void clearMeetingAttrsRslt(CRVIDEOSDK_ERR_DEF errCode, String errReason) {}

	//删除会议属性结果回调
	default void delMeetingAttrsRslt(CRVIDEOSDK_ERR_DEF errCode, String errReason) {}

	//设置个人属性结果回调
	default void setUserAttrsRslt(CRVIDEOSDK_ERR_DEF errCode, String errReason) {}

	//添加或更新个人属性结果回调
	default void addOrUpdateUserAttrsRslt(CRVIDEOSDK_ERR_DEF errCode, String userId) {}

	//清空所有人个人属性结果回调
	default void clearAllUserAttrsRslt(CRVIDEOSDK_ERR_DEF errCode, String errReason) {}

	//清空个人属性回调
	default void clearUserAttrsRslt(CRVIDEOSDK_ERR_DEF errCode, String errReason) {}

	//删除个人属性结果回调
	default void delUserAttrsRslt(CRVIDEOSDK_ERR_DEF errCode, String userId) {}

	//获取会议属性回调
	default void getMeetingAllAttrsSuccess(HashMap<String, MeetingAttr> attrs, String errReason) {}
	/**
	 * Failure half of getMeetingAllAttrs. Success gets the attribute map, while failure gets only
	 * an error code and a reason string.
	 */
	default void getMeetingAllAttrsFail(CRVIDEOSDK_ERR_DEF errCode, String errReason) {}
	/**
	 * Same shape as getMeetingAllAttrsSuccess, but for a query of selected attributes rather than
	 * all of them.
	 */
	default void getMeetingAttrsSuccess(HashMap<String, MeetingAttr> attrs, String errReason) {}
	/**
	 * Failure half of the selected-attribute query, carrying the error code instead of a map.
	 */
	default void getMeetingAttrsFail(CRVIDEOSDK_ERR_DEF errCode, String errReason) {}

	//获取个人属性回调
	default void getUserAttrsSuccess(HashMap<String, HashMap<String, MeetingAttr>> allUsrAttrs, String errReason) {}
	/**
	 * Failure half of the user-attribute query. Its success partner gets a nested map holding one
	 * inner attribute map per outer key.
	 */
	default void getUserAttrsFail(CRVIDEOSDK_ERR_DEF errCode, String errReason) {}

	/** 云端混图状态变化
	 * mixerId：云端混图id
	 * state：混图当前状态
	 */
	default void cloudMixerStateChanged(String operUserId, String mixerId, MIXER_STATE state, String exParam) {}

	/** 云端混图信息变化
	 */
	default void cloudMixerInfoChanged(String pullUrl) {}

	/** 创建云端混图失败
	 * mixerId： 混图id
	 * errCode： 错误码
	 */
	default void createCloudMixerFailed(String mixerId, CRVIDEOSDK_ERR_DEF errCode) {}

	/** 云端混图输出信息变化
	 * mixerId：云端混图id
	 * strData：输出信息
	 */
	default void cloudMixerOutputInfoChanged(String mixerId, String strData) {}

	/** 本地混图状态
	 * mixerId：自定义id
	 * state：状态MIXER_STATE
	 */
	default void locMixerStateChanged(String mixerId, MIXER_STATE state) {}

	/** 本地混图输出信息
	 * mixerId：自定义id
	 * outputKey：输出key
	 * mixerOutputInfo：输出信息
	 */
	default void locMixerOutputInfo(String mixerId, String outputKey, MixerOutputInfo mixerOutputInfo) {}

	/** 是否允许他人标注
	 * bEnable：允许为true，禁止为false
	 */
	default void enableOtherMark(boolean bEnable) {}

	/**
	 * Delivers a single ScreenMarkData item. sendAllMarkData, by contrast, passes the whole list
	 * at once.
	 */
	default void sendMarkData(ScreenMarkData screenMarkData) {}

	/**
	 * Passes every mark as one ArrayList, so a receiver can rebuild its full mark state in a
	 * single step rather than item by item.
	 */
	default void sendAllMarkData(ArrayList<ScreenMarkData> allMark) {}

	/**
	 * Removal of marks: a list of string keys together with a user id.
	 */
	default void delMarkData(List<String> delList, String userId) {}

	/**
	 * Drops every mark at once and takes no arguments, unlike delMarkData, which removes selected
	 * keys.
	 */
	default void clearAllMarks() {}

	/**
	 * Screen marking started. It carries no arguments, so any details must come from other calls.
	 */
	default void notifyScreenMarkStarted() {}
	/**
	 * Marking stopped. Like its start counterpart, it carries no arguments.
	 */
	default void notifyScreenMarkStopped() {}
	/**
	 * Result of a request to start marking. The error code is the only payload.
	 */
	default void startScreenMarkRslt(CRVIDEOSDK_ERR_DEF errCode) {}
	/**
	 * Result of a request to stop marking, again reported with an error code only.
	 */
	default void stopScreenMarkRslt(CRVIDEOSDK_ERR_DEF errCode) {}

	/** 所有音频关闭通知
	 * userDat：用户自定义数据
	 */
	default void notifyAllAudioClose(String userDat) {}

	/**
	 * Receives an Android Notification.Builder that the implementer may adjust. The default leaves
	 * the builder untouched.
	 */
	default void configNotification(Notification.Builder builder) {}

	/** 视频流统计信息回调
	 * vss：统计信息
	 */
	default void notifyVideoStreamStatic(VideoStreamStatic vss) {}

	/** 白板被关闭
	 * boardId：白板id
	 */
	default void notifyCloseBoard(String boardId, String extraData) {}

	/** 当前白板
	 * boardId：白板id
	 */
	default void notifyCurrentBoard(String boardId, String extraData) {}

	/** 白板创建
	 * boardInfo：白板信息
	 */
	default void notifyCreateBoard(BoardInfo boardInfo, String extraData) {}

	/** 白板扩展数据更新
	 * key：扩展数据key值
	 * value：扩展数据value值
	 */
	default void notifyBoardExinfoUpdated(String key, String value, String extraData) {}

	/** 初始化白板列表
	 * lstBoardId：白板id列表
	 */
	default void notifyInitBoardList(List<String> lstBoardId) {}

	/** 设定白板控制权，userId：被授予控制权用户id
	 */
	default void notifyGiveCtrlRight(String boardId, String userId) {}

	/** 回收白板控制权，userId：被收回控制权用户id
	 */
	default void notifyReleaseCtrlRight(String boardId, String userId) {}

	/** 媒体打开通知
	 * codeRate：码率
	 * size：画面尺寸
	 */
	default void notifyMediaOpened(int codeRate, Size size){}

}
