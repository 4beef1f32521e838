/*
 * A queue's id, with its display name and description.
 */
package com.norravo.sdk.model;

public class QueueInfo {
    public int queID;
    public String name;
    public String desc;
}
