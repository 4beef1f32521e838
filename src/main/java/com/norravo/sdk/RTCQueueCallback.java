package com.norravo.sdk;

import com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF;
import com.norravo.sdk.model.QueueStatus;
import com.norravo.sdk.model.QueuingInfo;
import com.norravo.sdk.model.UserInfo;

/**
* 该接口是sdk的排队管理类回调，负责整个sdk的排队管理接口。
* */
public interface RTCQueueCallback {
	//初始化排队系统
	/**
	 * 初始化排队系统回调
	 * @param error 错误代码
	 * @param userData 用户自定义数据
	 * */
	default void initQueueDatRslt(CRVIDEOSDK_ERR_DEF error, String userData){}
	//开始排队
	/**
	 * 开始排队回调
	 * @param error 错误代码
	 * @param userData 用户自定义数据
	 * */
	default void startQueuingRslt(CRVIDEOSDK_ERR_DEF error, String userData){}
	//停止排队
	/**
	 * 停止排队回调
	 * @param error 错误代码
	 * @param userData 用户自定义数据
	 * */
	default void stopQueuingRslt(CRVIDEOSDK_ERR_DEF error, String userData){}

	//开始服务
	/**
	 * 开始服务回调
	 * @param queueId 队列id
	 * @param error 错误代码
	 * @param userData 用户自定义数据
	 * */
	default void startServiceRslt(int queueId, CRVIDEOSDK_ERR_DEF error, String userData){}
	//停止服务
	/**
	 * 停止服务回调
	 * @param queueId 队列id
	 * @param error 错误代码
	 * @param userData 用户自定义数据
	 * */
	default void stopServiceRslt(int queueId, CRVIDEOSDK_ERR_DEF error, String userData){}

	//排队状态改变
	/**
	 * 排队信息回调
	 * @param queuingInfo 排队信息
	 * */
	default void queuingInfoChanged(QueuingInfo queuingInfo){}
	//队列状态改变
	/**
	 * 队列状态信息回调
	 * @param status 队列状态信息
	 * */
	default void queueStatusChanged(QueueStatus status){}

	//请求分配服务对象结果
	/**
	 * 请求分配服务对象结果回调
	 * @param errCode 错误代码
	 * @param user 返回的用户信息
	 * @param userData 用户自定义信息
	 * */
	default void reqAssignUserRslt(CRVIDEOSDK_ERR_DEF errCode, UserInfo user, String userData){}

	//自动分配服务对象/分配请求通知
	/**
	 * 自动分配服务对象通知
	 * @param user 返回的用户信息
	 * */
	default void autoAssignUser(UserInfo user){}
	
	//取消分配服务对象通知
	/**
	 * 取消分配服务对象通知
	 * @param queueId 队列id
	 * @param userId 分配请求的用户id
	 * */
	default void cancelAssignUser(int queueId, String userId){}

	//响应分配服务对象结果
	/**
	 * 响应分配服务对象结果
	 * @param errCode 错误代码
	 * @param reason 用户自定义数据
	 * */
	default void responseAssignUserRslt(CRVIDEOSDK_ERR_DEF errCode, String reason){}
}
