package com.norravo.sdk.model;

/**
 * Log levels, least severe first. The position is the level handed to native code.
 */
public enum SDK_LOG_LEVEL_DEF {
    SDKLEVEL_DEBUG,
    SDKLEVEL_INFO,
    SDKLEVEL_WARN,
    SDKLEVEL_ERR,
    SDKLEVEL_CRIT
}
