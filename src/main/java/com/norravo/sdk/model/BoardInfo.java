package com.norravo.sdk.model;

/**
 * One whiteboard. xPos and yPos are the shown position as fractions of the content.
 */
public class BoardInfo {
    public String boardID;
    public WB_TYPE wType = WB_TYPE.WB_WHITE;
    public WB_IMG_TYPE imgType = WB_IMG_TYPE.WD_NONE;
    public int pageCount;
    public int curPage;
    public float scale = 1.0f;
    public float xPos;
    public float yPos;
}
