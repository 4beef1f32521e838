/*
 * Plain mutable holder that groups a board ID and page number with one shape's data and the action
 * applied to it. No field is validated; page starts at 0 and the other fields at null.
 */
package com.norravo.sdk;

public class WBCacheShapeDataBean{

    private  String boardID;
    private  int page;
    private  WBShapeData shapeData = null;
    private  WB_SHAPE_ACTION shapeAction;

    public String getBoardID() {
        return boardID;
    }

    public void setBoardID(String boardID) {
        this.boardID = boardID;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public  WBShapeData getShapeData() {
        return shapeData;
    }

    public void setShapeData( WBShapeData shapeData) {
        this.shapeData = shapeData;
    }

    public WB_SHAPE_ACTION getShapeAction() {
        return shapeAction;
    }

    public void setShapeAction(WB_SHAPE_ACTION shapeAction) {
        this.shapeAction = shapeAction;
    }
}
