package com.norravo.sdk.model;

/**
 * A queuing user assigned to an agent.
 */
public class UserInfo {
    public int queID;
    public String usrID;
    public String usrExtDat;
    // 排队时长(秒)
    public int queuingTime;
}
