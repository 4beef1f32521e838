package com.norravo.sdk.model;

/**
 * Microphone status. The native side gives the position; value() is what JS sees. The closed
 * state comes first, since unknown codes fall back to it.
 */
public enum ASTATUS {
    ACLOSE,
    AOPEN,
    AOPENING;

    public int value() {
        return ordinal();
    }
}
