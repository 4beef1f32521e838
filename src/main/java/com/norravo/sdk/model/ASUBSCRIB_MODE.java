package com.norravo.sdk.model;

/**
 * Audio subscription: one mixed stream, or a stream per user chosen by a list.
 */
public enum ASUBSCRIB_MODE {
    ASUBSCRIB_MIX,
    ASUBSCRIB_SEPARATE
}
