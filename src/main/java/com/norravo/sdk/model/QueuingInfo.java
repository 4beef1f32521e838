package com.norravo.sdk.model;

/**
 * My own place in a queue: position 0 and queID -1 when not queuing. queuingTime in seconds.
 */
public class QueuingInfo {
    public int queID = -1;
    public int position;
    public int queuingTime;
}
