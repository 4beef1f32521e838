package com.norravo.sdk;

import com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF;
import com.norravo.sdk.model.INVITE_STATUS;
import com.norravo.sdk.model.MeetInfo;
import com.norravo.sdk.model.UserStatus;

import java.util.ArrayList;

/**
* 该接口是sdk的消息、文件、用户状态回调。
* */

public interface RTCMgrCallback {

	//登录/登出
	/**登录成功，userData自定参数
	 * @param usrId 用户id
	 * @param userData 用户自定义数据
	 * */
	default void loginSuccess(String usrId, String userData){}
	/**登录失败，errCode 错误码
	 * @param errCode 错误代码
	 * @param userData 用户自定义数据
	 * */
	default void loginFail(CRVIDEOSDK_ERR_DEF errCode, String userData){}
	/**断开连接
	 * @param reason 断开原因
	 * */
	default void lineOff(CRVIDEOSDK_ERR_DEF reason){}
	/**通知用户操作认证Token将过期
	 * */
	default void notifyTokenWillExpire(){}
	/**设置用户免打扰结果
	 * @param error 错误代码
	 * @param userData 用户自定义参数
	 * */
	default void setDNDStatusSuccess(String userData){}
	/**
	 * Failure half of the setDNDStatus result, and the only half with an error code. When
	 * setDNDStatus(int) was used, the userData sent was "".
	 */
	default void setDNDStatusFail(CRVIDEOSDK_ERR_DEF error, String userData){}
	/**获取用户在线状态结果提示
	 * @param error 错误代码
	 * @param status 用户状态
	 * @param userData 用户自定义参数
	 * */
	default void getUserStatusRslt(CRVIDEOSDK_ERR_DEF error, ArrayList<UserStatus> status, String userData){}
	/**启动用户状态推送结果提示
	 * @param error 错误代码
	 * @param userData 用户自定义参数
	 * */
	default void startStatusPushRslt(CRVIDEOSDK_ERR_DEF error, String userData){}
	/**停止用户状态推送结果提示
	 * @param error 错误代码
	 * @param userData 用户自定义参数
	 * */
	default void stopStatusPushRslt(CRVIDEOSDK_ERR_DEF error, String userData){}
	/**通知用户状态信息
	 * @param userStatus 用户状态信息
	 * */
	default void notifyUserStatus(UserStatus userStatus){}
	//呼叫对方
	/**呼叫对方结果提示
	 * @param sessionId 会话id
	 * @param userData 用户自定义参数
	 * */
	default void callSuccess(String sessionId, String userData){}
	/**呼叫对方失败
	 * @param sessionId 会话id
	 * @param errCode 错误代码
	 * @param userData 用户自定义参数
	 * */
	default void callFail(String sessionId, CRVIDEOSDK_ERR_DEF errCode, String userData){}
	
	/**呼叫多方结果
	 * @param sessionId 会话id
	 * @param errCode 错误代码
	 * */
	default void callMorePartyRslt(String sessionId, CRVIDEOSDK_ERR_DEF errCode, String userData) {}
	
	/**取消呼叫多方结果
	 * @param sessionId 会话id
	 * @param errCode 错误代码
	 * @param userData 用户自定义参数
	 * */
	default void cancelCallMorePartyRslt(String sessionId, CRVIDEOSDK_ERR_DEF errCode, String userData) {}
	
	/**多方呼叫状态通知
	 * @param status 收到的多方呼叫状态
	 * @param sessionId 会话id
	 * */
	default void notifyCallMorePartyStatus(String sessionId, INVITE_STATUS status){};
	/**来电通知
	 * @param sessionId 会话id
	 * @param meetInfo 会议信息
	 * @param invitee 呼叫方
	 * @param request 请求参数
	 * */
	default void notifyCallIn(String sessionId, MeetInfo meetInfo,String invitee, String request) {}
	
	/**
	 * These three concern an existing call and are keyed by sessionId. They carry a request
	 * string, not userData.
	 */
	default void notifyCallAccepted(String sessionId, MeetInfo meetInfo,String request){}
	/**
	 * reason is a CRVIDEOSDK_ERR_DEF code, not free text.
	 */
	default void notifyCallRejected(String sessionId, CRVIDEOSDK_ERR_DEF reason, String request){}
	/**
	 * Carries only the session id and the request string, with no reason code.
	 */
	default void notifyCallHungup(String sessionId,String request){}
	//接听来电
	/**
	   接听来电结果
	   @param sessionId  会话Id。
	   @param userData 用户自定义数据
	*/
	default void acceptCallSuccess(String sessionId, String userData){}
	/**
	 * Each call operation reports through a Success/Fail pair. Only the Fail form adds an error
	 * code, and both carry the session id and userData.
	 */
	default void acceptCallFail(String sessionId, CRVIDEOSDK_ERR_DEF errCode, String userData){}
	//拒绝来电
	/**
	   拒绝来电结果
	   @param sessionId  会话 Id。
	   @param userData 用户自定义数据
	*/
	default void rejectCallSuccess(String sessionId, String userData){}
	/**
	 * Failure half of rejectCall. rejectCall(sessionId) sends an empty reason and empty userData.
	 */
	default void rejectCallFail(String sessionId, CRVIDEOSDK_ERR_DEF errCode, String userData){}
	//挂断会话
	/**
	   挂断会话结果
	   @param sessionId 会话 Id。
	   @param userData 用户自定义数据
	*/	
	default void hangupCallSuccess(String sessionId, String userData){}
	/**
	 * Failure half of hangupCall. The short hangupCall forms send "" for any missing reason or
	 * userData.
	 */
	default void hangupCallFail(String sessionId, CRVIDEOSDK_ERR_DEF errCode, String userData){}
	//邀请入会
	/**
	   邀请入会结果
	   @param iSessionId 会话Id。
	   @param userData 用户自定义数据
	*/
	default void inviteSuccess(String iSessionId, String userData){}
	/**
	 * Failure half of invite. RTCMgr.invite has no short form, so userData is whatever the caller
	 * passed.
	 */
	default void inviteFail(String iSessionId, CRVIDEOSDK_ERR_DEF errCode, String userData){}
	//接受入会
	/**
	   接受入会
	   @param iSessionId  会话Id。
	   @param userData 用户自定义数据
	*/
	default void acceptInviteSuccess(String iSessionId, String userData){}
	/**
	 * Failure half of acceptInvite, keyed by iSessionId.
	 */
	default void acceptInviteFail(String iSessionId, CRVIDEOSDK_ERR_DEF errCode, String userData){}
	//拒绝入会
	/**
	   拒绝入会
	   @param iSessionId  会话Id
	   @param userData 用户自定义数据
	*/
	default void rejectInviteSuccess(String iSessionId, String userData){}
	/**
	 * Failure half of rejectInvite, keyed by iSessionId.
	 */
	default void rejectInviteFail(String iSessionId, CRVIDEOSDK_ERR_DEF errCode, String userData){}
	//取消入会
	/**
	   取消入会
	   @param iSessionId  会话Id
	   @param userData 用户自定义数据
	*/
	default void cancelInviteSuccess(String iSessionId, String userData){}
	/**
	 * Failure half of cancelInvite, keyed by iSessionId.
	 */
	default void cancelInviteFail(String iSessionId, CRVIDEOSDK_ERR_DEF errCode, String userData){}

	//Call模块消息/通知
	/**
	   有人邀请用户入会
	   @param strSessionId  被邀请的会话Id。
	   @param strInviter 邀请人
	   @param request    邀请参数
	*/
	default void notifyInviteIn(String strSessionId, String strInviter, String request){}
	/**
	   被邀请人拒绝入会
	   @param iSessionId  被邀请会话Id。
	   @param errCode 错误码
	   @param reason     拒绝原因
	*/
	default void notifyInviteRejected(String iSessionId, CRVIDEOSDK_ERR_DEF errCode, String reason){}
	/**
	   被邀请人，接受入会请求。
	   @param iSessionId  被邀请的会话Id。
	   @param strInviter 邀请人
	*/
	default void notifyInviteAccepted(String iSessionId, String strInviter){}
	/**
	   邀请被取消。
	   @param iSessionId  被邀请的会话Id。
	   @param errCode 错误码
	   @param reason     取消原因
	*/
	default void notifyInviteCanceled(String iSessionId, CRVIDEOSDK_ERR_DEF errCode, String reason){}

	//发送消息/文件结果通知
	/**
	   当前发送事件的进度
	   @param msgid  消息Id(当前发送事件的消息编号)
	   @param iOffset  当前发送进度
	   @param iTotal 总进度
	*/
	default void sendProgress(String msgid, int iOffset, int iTotal, String userData){}
	/**
	   当前发送事件发送结果
	   @param msgid  消息Id(当前发送事件的消息编号)
	   @param strUserId 接收消息的用户Id。
	*/
	default void sendFileRlst(String msgid, String strUserId, CRVIDEOSDK_ERR_DEF errCode, String strReason){}
	/**
	 * 取消消息发送结果
	   @param msgid  消息Id(当前发送事件的消息编号)
	   @param errCode 错误码
	   @param strReason 理由
	*/
	default void cancelSendRlst(String msgid, CRVIDEOSDK_ERR_DEF errCode, String strReason){}
	/**
	 * 取消发送通知
	   @param msgid  消息Id
	*/
	default void notifyCancelSend(String msgid){}

	//发送消息/文件通知
	/** 收到用户发送过来的文件
	   @param msgid  消息Id
	   @param strUserId  发送者的Id
	   @param strInfo 文件对应的描述信息
	*/
	default void notifyFileData(String msgid, String strUserId, String strInfo){}
	/** 收到用户发送过来的命令
	   @param strUserId  发送者的Id
	   @param cmd 命令信息
	*/
	default void notifyCmdData(String strUserId, String cmd){}
	/** 收到用户发送过来的buffer
	   @param strUserId  发送者的Id
	   @param buffer 数据
	*/
	default void notifyBufferData(String strUserId, String buffer){}
	/** 发送结果通知
	   @param msgid  命令编号
	   @param errCode 错误码
	   @param strReason 理由
	*/
	default void sendCmdRlst(String msgid, CRVIDEOSDK_ERR_DEF errCode, String strReason){}
	/** 发送结果通知
	   @param msgid  命令编号
	   @param errCode 错误码
	   @param strReason 理由
	*/
	default void sendBufferRlst(String msgid, CRVIDEOSDK_ERR_DEF errCode, String strReason){}

	/** 创建会议成功回调
	 * @param info 会议信息
	 * @param userData 用户自定义消息
	 */
	default void createMeetingSuccess(MeetInfo info, String userData) {}
	/**创建会议失败回调
	 * @param reason 错误原因
	 * @param userData 用户自定义消息
	 */
	default void createMeetingFail(CRVIDEOSDK_ERR_DEF reason, String userData) {}

	/**销毁会议结果
	 * @param reason 错误码
	 * @param userData 用户自定义消息
	 */
	default void destroyMeetingRslt(CRVIDEOSDK_ERR_DEF reason, String userData) {}

}
