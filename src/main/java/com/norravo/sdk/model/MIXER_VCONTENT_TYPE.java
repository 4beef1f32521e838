package com.norravo.sdk.model;

/**
 * Kind of a mixer content, with the numbers JS uses for them.
 */
public enum MIXER_VCONTENT_TYPE {
    MIXVTP_VIDEO(0),
    MIXVTP_PIC(1),
    MIXVTP_SCREEN(2),
    MIXVTP_MEDIA(3),
    MIXVTP_TIMESTAMP(4),
    MIXVTP_REMOTE_SCREEN(5),
    MIXVTP_TEXT(10);

    private final int mValue;

    MIXER_VCONTENT_TYPE(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }
}
