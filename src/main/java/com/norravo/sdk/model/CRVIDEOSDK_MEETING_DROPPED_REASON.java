package com.norravo.sdk.model;

/**
 * Why the meeting was dropped. value() is what JS sees.
 */
public enum CRVIDEOSDK_MEETING_DROPPED_REASON {
    // 网络超时
    CRVIDEOSDK_DROPPED_TIMEOUT,
    // 被踢出会议
    CRVIDEOSDK_DROPPED_KICKOUT,
    // 账号在别处登录
    CRVIDEOSDK_DROPPED_RELOGIN;

    public int value() {
        return ordinal();
    }
}
