package com.norravo.sdk.model;

/**
 * Status of one party of a multi-party call. value() is what JS sees.
 */
public enum INVITE_STATUS {
    INVITE_RINGING,
    INVITE_ACCEPTED,
    INVITE_REJECTED,
    INVITE_CANCELED;

    public int value() {
        return ordinal();
    }
}
