package com.norravo.sdk;

import com.norravo.sdk.model.BoardInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Whiteboard events. Each one carries a boardID, so a single listener can serve several boards.
 */
interface WBCallback {
    void notifyWbCurrentPos(String userID, float x, float y, String boardID);
    void notifyWbInitPageDat(String boardID, List<WBPageData> pageDatas);
    void notifyWbInitAllBoardList(String boardID, ArrayList<BoardInfo> boardInfos);
    void notifyWbAddShape(String userID, int page, WBShapeData shapedata, String boardID);
    void notifyWbAppendShapeDat(String shapeID, int page, String shapeType, byte[] data, String boardID);
    /**
     * shapeIDs groups deleted shape IDs by page number.
     */
    void notifyWbDelShape(String shapeID, HashMap<Integer, ArrayList<String>> shapeIDs, String boardID);
    void notifyWbModifyShapeAttr(String shapeID, int Page, String attr, String value, String boardID);
    void notifyWbMoveShape(String shapeID, int Page, ArrayList<WBShapePos> posArray, String boardID);
    void notifyViewScaleChanged(String userID, int page, String boardID);
}
