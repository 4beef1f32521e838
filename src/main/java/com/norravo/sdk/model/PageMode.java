package com.norravo.sdk.model;

/**
 * How a new whiteboard lays out its pages.
 */
public enum PageMode {
    // 单页白板
    PAGE_SINGLE,
    // 多页白板
    PAGE_MULTI
}
