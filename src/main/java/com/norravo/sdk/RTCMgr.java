package com.norravo.sdk;

import com.norravo.sdk.model.LoginDat;
import com.norravo.sdk.model.MeetInfo;

/**
* 该类是sdk的会话管理类，负责整个sdk的会话管理。
* 1、实现登录认证、发送消息、发送文件、获取用户状态等功能。
* */
public final class RTCMgr{
	/**
	 * TAG doubles as the lock in getInstance, so it must keep pointing at the same object. A new
	 * value would let concurrent callers lock different monitors.
	 */
	private static String TAG = "RTCMgr";
	/**
	 * Created lazily on the first getInstance call and never reset in this class.
	 */
	private static RTCMgr mInstance = null;
	/**
	 * Private, so getInstance is the only way to obtain an RTCMgr.
	 */
	private RTCMgr(){
	}

	public static RTCMgr getInstance(){
		// The null check and the construction sit under one lock, so two threads racing here
		// cannot each create an instance.
		synchronized (TAG){
			if(mInstance == null){
				mInstance = new RTCMgr();
			}
		}
		return mInstance;
	}

	/**
	 * 注册回调
	 * @param callback 回调
	 */
	public void registerCallback(RTCMgrCallback callback){
		// Callbacks are held by MgrCallback rather than by RTCMgr. To unregister, pass the same
		// object that was registered.
		MgrCallback.getInstance().registerCallback(callback);
	}
	public void unregisterCallback(RTCMgrCallback callback){
		MgrCallback.getInstance().unregisterCallback(callback);
	}
//	设置回调
	native void setCallback(RTCMgrCallback callback);
	/**
	 *	使用登录信息登录
	 * @param loginDat 登录信息
	 * @param extraData 用户自定义数据
	 */
	public void login(LoginDat loginDat, String extraData) {
		// Only the four credential fields of loginDat are passed on. A null loginDat throws
		// NullPointerException here.
		loginByAppID(loginDat.authAcnt, loginDat.authPswd, loginDat.privAcnt, loginDat.privAuthCode, extraData);
	}

	public void login(LoginDat loginDat){
		// extraData becomes an empty string.
		login(loginDat, "");
	}

	public void login(String authAcnt, String authPswd, String privAcnt, String privAuthCode, String extraData) {
		// A plain pass-through to loginByAppID with the same argument order.
		loginByAppID(authAcnt, authPswd, privAcnt, privAuthCode, extraData);
	}

	/**
	 * 使用token登录
	 * @param authAcnt 验证账号，
	 * @param authToken 验证token。
	 * @param privAcnt 私有云账号
	 * @param privToken 私有云验证
	 */
	public native void loginByToken(String authAcnt, String authToken,String privAcnt, String privToken);

	/**
	使用账号、密码登录
	@param authAcnt 验证账号
	@param authPswd 验证密码。
	@param privAcnt 私有云账号
	@param privAuthCode 私有云密码
	*/
	public native void loginByAppID(String authAcnt, String authPswd,String privAcnt, String privAuthCode, String extraData);

	/**
	 * 登出
	 * */
	public native void logout();

	/*
	更新登录的token。
	*/
	public native void updateToken(String strAuthToken);

	/**
	 * 获取用户认证错误码
	 *
	 * @return 用户认证错误码
	 */
	public native int getUserAuthErrCode();

	/**
	 * 获取用户认证错误描述
	 *
	 * @return 用户认证错误描述
	 */
	public native String getUserAuthErrDesc();

	/**
	 * 设置请勿打扰状态
	 * @param iDNDStatus 勿扰状态设置。
	 * @param userData 自定义用户数据
	 * */
	public void setDNDStatus(int iDNDStatus) {
		// Sends an empty userData.
		setDNDStatus(iDNDStatus, "");
	}
	public native void setDNDStatus(int iDNDStatus, String userData);


	/**
	 * 获取用户的状态。
	 * @param userData 自定义用户数据
	 * */
	public void getUserStatus(){
		getUserStatus("");
	}
	/**
	 * Takes a user id, not userData. For example, getUserStatus("u1") becomes getUserStatus("",
	 * "u1"), and getUserStatus() ends up as getUserStatus("", "").
	 */
	public void getUserStatus(String userId){
		this.getUserStatus("", userId);
	}
	/**
	 * The native order is userData first, then usrId.
	 */
	public native void getUserStatus(String userData, String usrId);
	/**
	 * 开始用户在线状态通道的通知。
	 * @param userData 自定义用户数据
	 * */
	public void startUserStatusNotify(){
		// Passes "" as userData. stopUserStatusNotify() does the same.
		startUserStatusNotify("");
	}
	public native void startUserStatusNotify(String userData);
	/*
	* 停止用户在线状态通道的通知。
	* @param userData 自定义用户数据
	* */
	public void stopUserStatusNotify(){
		stopUserStatusNotify("");
	}
	public native void stopUserStatusNotify(String userData);
	/*
	发送buffer给指定用户.
	@params userId  消息的接收方id。
	@params buffer  需要发送的buffer
	@returns 消息发送的编号，可以通过sendBufferRlst反馈得到其发送状态
	*/
	public native String sendBuffer(String userId, String buffer);

	/*
	发送命令给指定用户。
	@params userId  命令的接收方id。
	@params cmd     需要发送的命令
	@returns 命令编号，通过sendCmdRlst可以判断发送事件的完成状态
	*/
	public native String sendCmd(String userId, String cmd);

	/**
	发送文件给指定用户。
	@param userId  文件的接收方id。
	@param filePath 文件路径
	@return 文件编号，通过sendFileRlst可以判断发送事件的完成状态
	*/
	public native String sendFile(String userId, String filePath);

	/**
	取消消息发送
	@param strMsgID  消息编号
	*/
	public native void cancelSend(String strMsgID);

	/**
	 * 根据文件名称生成视频录像标注文件名称
	 * @param videoFileName 文件名字
	 * @return 返回视频辅助文件名称
	 * */
	public native String getVideoMarkFile(String videoFileName);

	/*
	功能：设定文本标记
	strText 文本，
	fontsize 文字大小，
	strDim 位置尺寸
	*/
	public native void setMarkText(String strText, int fontsize, String strDim);

	/*
	删除文本标记，strText文本，fontsize字体大小
	*/
	public native void removeMarkText(String strText, int fontsize);

	/*
	获取所有标记
	*/
	public native String getAllMarks(String request);

	/**
	 * 创建会议控制接口。
	 * @param request 自定义字符串
	 * */
	public void createMeeting(){
		// request defaults to "".
		createMeeting("");
	}

	public native void createMeeting(String request);

	/**
	 * 销毁会议。
	 * @param meetId 会议id
	 * @param request 自定义字符串
	 * */
	public void destroyMeeting(int meetId){
		// request defaults to "".
		destroyMeeting(meetId, "");
	}
	public native void destroyMeeting(int meetId, String request);

	/**
	 * 呼叫。
	 * @param invitee 被呼叫的用户id
	 * @param meetInfo 会议信息
	 * @param request 自定义参数
	 * @return 呼叫信息
	 * */
	public String call(String invitee, MeetInfo meetInfo, String request){
		// userData defaults to "". The returned string comes straight from the native call.
		return call(invitee, meetInfo, request,"");
	}
	public native String call(String invitee, MeetInfo meetInfo, String request, String userData);

	/*
	 * 呼叫多方
	 * @param invitee 被呼叫的用户id
	 * @param meetInfo 会议信息
	 * @param request 自定义参数
	 * @return 呼叫信息
	 * */
	public native String callMoreParty(String invitee, MeetInfo meetInfo, String request, String userData);
	/*
	 * 取消呼叫多方
	 * @param strSessionID 会话编号
	 * @param request 自定义用户数据
	 * */
	public native void cancelCallMoreParty(String strSessionID, String request, String userData);

	/*
	* 接听。
	* @param sessionId 会话编号
	* @param meetInfo 会议信息
	* @param request 自定义参数
	* */
	public void acceptCall(String sessionId, MeetInfo meetInfo, String request){
		// The short forms fill any missing request and userData with "".
		acceptCall(sessionId, meetInfo, request, "");
	}
	public void acceptCall(String sessionId, MeetInfo meetInfo){
		acceptCall(sessionId, meetInfo, "", "");
	}
	public native void acceptCall(String iSessionId, MeetInfo meetInfo,String request, String userData);

	/*
	* 拒绝接听。
	* @param sessionId 会话编号
	* @param reason 拒绝的原因
	* @param userData 用户自定义参数
	* */
	public void rejectCall(String sessionId, String reason){
		// A missing reason or userData defaults to "".
		rejectCall(sessionId, reason, "");
	}
	public void rejectCall(String sessionId){
		rejectCall(sessionId, "", "");
	}
	public native void rejectCall(String iSessionId, String reason, String userData);
	/*
	* 任意一方，挂断会话
	* @param sessionId 会话编号
	* @param reason 挂断的原因
	* @param userData 用户自定义参数
	* */
	public void hangupCall(String sessionId, String reason){
		// Same defaulting as rejectCall: reason and userData become "".
		hangupCall(sessionId, reason, "");
	}
	public void hangupCall(String sessionId){
		hangupCall(sessionId, "", "");
	}
	public native void hangupCall(String iSessionId, String reason, String userData);
	/*
	* 邀请入会
	* @param invitee 被邀请用户id
	* @param request 自定义数据
	* @param userData 用户自定义参数
	* */
	public native String invite(String invitee, String request, String userData);
	/*
	* 收到邀请后同意入会
	* @param iSessionId 会话编号
	* @param iInviter 邀请方id
	* @param userData 用户自定义参数
	* */
	public native void acceptInvite(String iSessionId, String iInviter, String userData);
	/*
	* 收到邀请后拒绝入会
	* @param iSessionId 会话编号
	* @param reason 拒绝原因
	* @param userData 用户自定义参数
	* */
	public native void rejectInvite(String iSessionId, String reason, String userData);
	/*
	* 取消邀请入会
	* @param iSessionId 会话编号
	* @param strUserID 被邀请用户id
	* @param userData 用户自定义参数
	* */
	public native void cancelInvite(String iSessionId, String strUserID, String userData);

}
