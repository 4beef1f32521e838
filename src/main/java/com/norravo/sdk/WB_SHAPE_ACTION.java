package com.norravo.sdk;

/**
 * What an undo entry did to its shape. Undo and redo flip ADD and DEL on the entry and swap the
 * current and last values of MOVE and MODIFY.
 */
public enum WB_SHAPE_ACTION {
    ADD,
    DEL,
    MOVE,
    MODIFY
}
