package com.norravo.sdk.model;

/**
 * How many agents serve a queue, how many users wait in it and how many are being served.
 */
public class QueueStatus {
    public int queID;
    public int agentNum;
    public int waitNum;
    public int srvNum;
}
