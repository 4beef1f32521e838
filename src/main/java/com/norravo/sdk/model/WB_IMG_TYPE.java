package com.norravo.sdk.model;

/**
 * What a board's pages show: nothing, document pages, PPT slides, or animated PPT slides.
 */
public enum WB_IMG_TYPE {
    WD_NONE,
    WD_DOC,
    WD_PPT,
    WD_PPTANIM
}
