package com.norravo.sdk;

/**
 * A shape's new position, as moveShape sends it and notifyWbMoveShape reports it.
 */
public class WBShapePos {
    public String sId;
    public int left;
    public int top;
}
