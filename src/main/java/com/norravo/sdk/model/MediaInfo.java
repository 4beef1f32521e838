package com.norravo.sdk.model;

/**
 * The media being played in the meeting and who plays it.
 */
public class MediaInfo {
    public enum MEDIA_STATE {
        MEDIA_STOP,
        MEDIA_START,
        MEDIA_PAUSE;

        public int value() {
            return ordinal();
        }
    }

    public String userID;
    public String mediaName;
    public MEDIA_STATE state = MEDIA_STATE.MEDIA_STOP;
}
