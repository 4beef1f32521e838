package com.norravo.sdk.model;

/**
 * SDK error codes. The native side returns them by position, so the declaration order is the
 * numbering: NOERR must stay first and UNKNOWERR second. value() is the number JS sees and equals
 * the position, so both sides number an error the same way.
 */
public enum CRVIDEOSDK_ERR_DEF {
    CRVIDEOSDK_NOERR,
    CRVIDEOSDK_UNKNOWERR,
    CRVIDEOSDK_PARAM_ERR,
    // 未初始化或未登录
    CRVIDEOSDK_NOT_INIT,
    CRVIDEOSDK_NOT_LOGIN,
    // 账号、密码或token错误
    CRVIDEOSDK_AUTH_ERR,
    // 功能在初始化参数中被关闭(NoCall/NoQueue)
    CRVIDEOSDK_FEATURE_DISABLED,
    // 对方不在线
    CRVIDEOSDK_USER_OFFLINE,
    // 会议、队列、呼叫、混图等ID不存在
    CRVIDEOSDK_MEETING_NOT_EXIST,
    CRVIDEOSDK_QUEUE_NOT_EXIST,
    CRVIDEOSDK_CALL_NOT_EXIST,
    CRVIDEOSDK_MIXER_NOT_EXIST,
    CRVIDEOSDK_FILE_NOT_EXIST,
    // 不在会议中(本人或目标用户)
    CRVIDEOSDK_NOT_IN_MEETING,
    // 没有进行中的屏幕共享
    CRVIDEOSDK_NO_SCREEN_SHARE,
    // 服务的队列中没有排队用户
    CRVIDEOSDK_QUEUE_NO_USER;

    public int value() {
        return ordinal();
    }
}
