package com.norravo.sdk.model;

/**
 * A user's online status. JS gets userStatus by its position in USER_STATUS.
 */
public class UserStatus {
    public enum USER_STATUS {
        USTATUS_OFFLINE,
        USTATUS_ONLINE,
        USTATUS_BUSY,
        USTATUS_MEETING
    }

    public String userID;
    // 免打扰状态(setDNDStatus)
    public int DNDType;
    public USER_STATUS userStatus = USER_STATUS.USTATUS_OFFLINE;
}
