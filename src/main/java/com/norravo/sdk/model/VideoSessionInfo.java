package com.norravo.sdk.model;

/**
 * The call a queue assignment led to: its ID, the other party and the meeting.
 */
public class VideoSessionInfo {
    public String callID;
    public String peerID;
    public int meetingID;
    // 通话时长(秒)
    public int duration;
}
