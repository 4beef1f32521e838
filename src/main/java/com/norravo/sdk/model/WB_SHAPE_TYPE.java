package com.norravo.sdk.model;

/**
 * Whiteboard drawing tools. SHAPE_MOVE draws nothing: it drags the shape touched, and off every
 * shape lets the board scroll and zoom.
 */
public enum WB_SHAPE_TYPE {
    SHAPE_PEN,
    SHAPE_LINE,
    SHAPE_RECT,
    SHAPE_ELLIPSE,
    SHAPE_TEXT,
    SHAPE_MOVE
}
