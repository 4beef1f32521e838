package com.norravo.sdk.model;

/**
 * One camera of a user.
 */
public class UsrVideoInfo {
    public String userId;
    public short videoID;
    public String videoName;
}
