package com.norravo.sdk.model;

/**
 * One meeting or user attribute value, with who changed it last and when (ms).
 */
public class MeetingAttr {
    public String value;
    public String lastModifyUserID;
    public long lastModifyTs;

    @Override
    public String toString() {
        return "{value=" + value + ", lastModifyUserID=" + lastModifyUserID + ", lastModifyTs=" + lastModifyTs + "}";
    }
}
