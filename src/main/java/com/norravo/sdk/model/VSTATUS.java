package com.norravo.sdk.model;

/**
 * Camera status. The native side gives the position; value() is what JS sees. The closed state
 * comes first, since unknown codes fall back to it.
 */
public enum VSTATUS {
    VCLOSE,
    VOPEN,
    VOPENING;

    public int value() {
        return ordinal();
    }
}
