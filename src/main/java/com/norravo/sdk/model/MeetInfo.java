/*
 * Holds a meeting's identifier as a single public integer field.
 */
package com.norravo.sdk.model;

public class MeetInfo {
    // 会议ID
    public int ID;
}
