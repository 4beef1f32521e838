package com.norravo.sdk;

import com.norravo.sdk.model.WB_SHAPE_TYPE;

import java.util.Arrays;

/**
 * One whiteboard shape as the engine carries it. It is drawn at (left, top), in page units;
 * lastLeft/lastTop and lastAttr hold what an undo entry goes back to. A text shape's text is its
 * attr. WBPageUIView writes and reads the payload.
 */
public class WBShapeData implements Cloneable {
    public String sId;
    public WB_SHAPE_TYPE type;
    public int left;
    public int top;
    public int lastLeft;
    public int lastTop;
    public String attr = "";
    public String lastAttr = "";
    public byte[] payload = new byte[0];

    public String getAttr() {
        return attr;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    /**
     * Adds data to the end of the payload. The payload array is replaced, never changed in place,
     * so a clone may share it.
     */
    public void appendData(byte[] data) {
        byte[] all = Arrays.copyOf(payload, payload.length + data.length);
        System.arraycopy(data, 0, all, payload.length, data.length);
        payload = all;
    }

    @Override
    public WBShapeData clone() {
        try {
            return (WBShapeData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
