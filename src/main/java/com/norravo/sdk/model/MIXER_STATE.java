package com.norravo.sdk.model;

/**
 * State of a local or cloud mixer. value() is what JS sees.
 */
public enum MIXER_STATE {
    // 未创建或已销毁
    MIXER_NULL,
    MIXER_STARTING,
    MIXER_RUNNING,
    MIXER_STOPPING;

    public int value() {
        return ordinal();
    }
}
