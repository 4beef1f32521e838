package com.norravo.sdk.model;

/**
 * A plain whiteboard or a board over a document.
 */
public enum WB_TYPE {
    WB_WHITE,
    WB_DOC
}
