/*
 * Receiver for board events: cursor position, initial page data and board list, added, appended,
 * deleted, re-attributed and moved shapes, and view scale changes. Every method names a board, and
 * most also carry the ID of the user who caused the event.
 */
package com.norravo.sdk;

import com.norravo.sdk.model.BoardInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

interface WBCallback {
    void notifyWbCurrentPos(String boardId, float posX, float posY, String userId);
    void notifyWbInitPageDat(String boardId, List<WBPageData> pageDatas);
    void notifyWbInitAllBoardList(String curBoardId, ArrayList<BoardInfo> boardInfos);
    void notifyWbAddShape(String boardId, int index, WBShapeData shapeData, String userID);
    void notifyWbAppendShapeDat(String boardId, int index, String shapeId, byte[] data, String userID);
    /**
     * shapeIdsInfo groups deleted shape IDs by page number.
     */
    void notifyWbDelShape(String boardId, HashMap<Integer, ArrayList<String>> shapeIdsInfo, String userID);
    void notifyWbModifyShapeAttr(String boardId, int pageIndex, String shapeId, String attr, String userID);
    void notifyWbMoveShape(String boardId, int index, ArrayList<WBShapePos> shapePosArray, String srcUserID);
    void notifyViewScaleChanged(String boardId, int scale, String userId);
}
