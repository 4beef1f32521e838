package com.norravo.sdk;

import com.norravo.sdk.model.QueueInfo;
import com.norravo.sdk.model.QueueStatus;
import com.norravo.sdk.model.QueuingInfo;
import com.norravo.sdk.model.VideoSessionInfo;

import java.util.ArrayList;

/**
* 该类是sdk的排队管理类，负责客户的排队管理功能。
* 1、实现排队、启动服务、停止服务和坐席分配请求和响应等功能。
* */
public final class RTCQueue{
	/**
	 * TAG is the lock for getInstance, the same pattern as RTCMgr, so it must keep referring to
	 * one object.
	 */
	private static String TAG = "RTCQueue";
	private static RTCQueue mInstance = null;
	private RTCQueue(){
	}
	public static RTCQueue getInstance(){
		synchronized (TAG){
			if (mInstance==null){
				mInstance = new RTCQueue();
			}
		}
		return mInstance;
	}
	/**
	 * Holds only the callback set through setQueueCallback. Callbacks added with registerCallback
	 * are not tracked here.
	 */
	private RTCQueueCallback mCallback = null;
	/**
	 * 设置排队回调，替换之前设置的回调
	 * @deprecated - Use getInstance().registerCallback() instead
	 * @param callback 回调
	 */
	@Deprecated
	public void setQueueCallback(RTCQueueCallback callback){
		// The old callback is removed first, so a replacement never leaves both registered.
		// Passing null only clears it. For example, setQueueCallback(a) followed by
		// setQueueCallback(b) leaves only b registered.
		if(mCallback != null)
			unregisterCallback(mCallback);
		if(callback != null)
			registerCallback(callback);
		mCallback = callback;
	}
	/**
	 * 注册排队回调
	 * @param callback 排队回调
	 */
	public void registerCallback(RTCQueueCallback callback){
		QueueCallback.getInstance().registerCallback(callback);
	}
	public void unregisterCallback(RTCQueueCallback callback){
		QueueCallback.getInstance().unregisterCallback(callback);
	}
	/**
	 * Package-private, so outside code registers through registerCallback instead.
	 */
	native void setCallback(RTCQueueCallback callback);

	/**
	 * 初始化队列
	 * @param userData 自定义用户数据
	 * */
	public native void initQueue(String userData);

	/**
	 * 获取队列信息
	 * @return 队列信息列表
	 * */
	public native ArrayList<QueueInfo> getAllQueueInfo();

	/**
	 * 获取我当前的排队信息
	 * @return 排队信息
	 * */
	public native QueuingInfo getQueuingInfo();

	/**
	 * 获取队列当前状态
	 * @param queueId 队列id
	 * @return 队列状态信息
	 * */
	public native QueueStatus getQueueStatus(int queueId);

	/**
	 * 刷新所有队列状态
	 * */
	public native void refreshAllQueueStatus();

	/**
	 * 开始排队
	 * @param queueId 队列id
	 * @param userData 自定义用户数据
	 * */
	public void startQueuing(int queueId){
		// userData and call_param both become "".
		startQueuing(queueId, "", "");
	}
	
	public void startQueuing(int queueId, String userData){
		// call_param becomes "".
		startQueuing(queueId, userData, "");
	}
	
	public native void startQueuing(int queueId, String userData, String call_param);

	/**
	 * 停止排队
	 * @param userData 自定义用户数据
	 * */
	public native void stopQueuing(String userData);

	/**
	 * 开始服务
	 * @param queueId 队列id
	 * @param userData 自定义用户数据
	 * */
	public void startService(int queueId, String userData){
		// Always sends call_type 2. Use the three-argument form for any other value.
		startService(queueId, 2, userData);
	}
	public native void startService(int queueId, int call_type, String userData);
	
	/**
	 * 停止服务
	 * @param queueId 队列id
	 * @param userData 自定义用户数据
	 * */
	public native void stopService(int queueId, String userData);

	/**
	 * 请求分配服务对象
	 * @param userData 用户自定义数据
	 * */
	public native void reqAssignUser(String userData);

	/**
	 * 接受自动分配或请求分配用户
	 * @param queueId 队列id
	 * @param userId 用户id
	 * @param userData 用户自定义数据
	 * */
	public native void acceptAssignUser(int queueId, String userId, String userData);

	/**
	 * 拒绝该队列的自动分配服务对象
	 * @param queueId 队列id
	 * @param userId 用户id
	 * @param userData 用户自定义数据
	 * */
	public native void rejectAssignUser(int queueId, String userId, String userData);

	/**
	 * 获取自己服务的队列
	 * @return 服务队列id
	 * */
	public native ArrayList<Integer> getServiceQueues();

	/**
	 * 获取会话信息
	 * @return 会话信息
	 * */
	public native VideoSessionInfo getSessionInfo();
}
