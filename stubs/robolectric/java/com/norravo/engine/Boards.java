package com.norravo.engine;

import com.norravo.sdk.WBShapeData;
import com.norravo.sdk.WBShapePos;
import com.norravo.sdk.model.BoardInfo;
import com.norravo.sdk.model.PageMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the meeting server's whiteboards (part of the engine stand-in, see Engine): the
 * boards of each meeting with their pages and shapes. Board events go to the meeting callback;
 * shape, scale and position requests are echoed to the WBMgrHelper given to setWBHelper, in
 * WBMgrHelper's own parameter order (board, page, ..., user). WBMgrHelper passes a page index
 * where RTCMeeting's natives name an int shapeID/shapeType, so the int is taken as the page.
 */
final class Boards {
    /** One board as the server keeps it. */
    private static final class Board {
        final String id;
        final int pageCount;
        final int maxObjects;
        String exInfo;
        int scale = 100;
        float xPos;
        float yPos;
        /** Page index → shapes by ID, in drawing order. */
        final Map<Integer, Map<String, WBShapeData>> pages = new HashMap<>();

        Board(String id, int pageCount, int maxObjects, String exInfo) {
            this.id = id;
            this.pageCount = pageCount;
            this.maxObjects = maxObjects;
            this.exInfo = exInfo;
        }

        Map<String, WBShapeData> page(int page) {
            return page >= 0 && page < pageCount ? pages.computeIfAbsent(page, p -> new LinkedHashMap<>()) : null;
        }

        int shapeCount() {
            int n = 0;
            for (Map<String, WBShapeData> shapes : pages.values()) {
                n += shapes.size();
            }
            return n;
        }

        /** A new BoardInfo for an event (the SDK keeps and changes the ones it gets). */
        BoardInfo info() {
            BoardInfo info = new BoardInfo();
            info.boardID = id;
            info.pageCount = pageCount;
            info.scale = scale / 100.0f;
            info.xPos = xPos;
            info.yPos = yPos;
            return info;
        }
    }

    /** The boards of one meeting. */
    private static final class Room {
        final Map<String, Board> boards = new LinkedHashMap<>();
        String current = "";
        /** The user given the control right, or null. */
        String ctrlUser;
    }

    private final Map<Integer, Room> rooms = new HashMap<>();

    static Boards get() {
        return Engine.get().part(Boards.class, Boards::new);
    }

    /** The meeting's boards, or null when not in a meeting. */
    private Room room() {
        return Meeting.get().inMeeting() ? rooms.computeIfAbsent(Engine.get().currentMeeting, m -> new Room()) : null;
    }

    private Board board(String boardID) {
        Room room = room();
        return room == null ? null : room.boards.get(boardID);
    }

    // ---- boards (events to the meeting callback) ----

    /** A single-page board has one page, a multi-page board maxPageNum; maxObjects > 0 caps its shapes. */
    void createWhiteBoard(int maxPeople, int maxObjects, int maxPageNum, PageMode pageMode, String exInfo) {
        Room room = room();
        int pages = pageMode == PageMode.PAGE_SINGLE ? 1 : maxPageNum;
        if (room == null || pageMode == null || pages <= 0) {
            return;
        }
        Engine e = Engine.get();
        Board board = new Board(e.newId("board"), pages, maxObjects, exInfo);
        room.boards.put(board.id, board);
        BoardInfo info = board.info();
        String me = e.loginUser;
        e.toMeeting(c -> c.notifyCreateBoard(info, me));
    }

    void closeBoard(String boardID) {
        Room room = room();
        if (room == null || room.boards.remove(boardID) == null) {
            return;
        }
        if (boardID.equals(room.current)) {
            room.current = "";
        }
        String me = Engine.get().loginUser;
        Engine.get().toMeeting(c -> c.notifyCloseBoard(boardID, me));
    }

    void setCurrentBoard(String boardID) {
        if (board(boardID) == null) {
            return;
        }
        room().current = boardID;
        String me = Engine.get().loginUser;
        Engine.get().toMeeting(c -> c.notifyCurrentBoard(boardID, me));
    }

    String getCurrentBoard() {
        Room room = room();
        return room == null ? "" : room.current;
    }

    /** Reported as MeetingCallback takes it: board, the new extra info, who changed it. */
    void updateBoardExInfo(String boardID, String exInfo) {
        Board board = board(boardID);
        if (board == null) {
            return;
        }
        board.exInfo = exInfo;
        String me = Engine.get().loginUser;
        Engine.get().toMeeting(c -> c.notifyBoardExinfoUpdated(boardID, exInfo, me));
    }

    /** The control right of the current board goes to (or back from) a user in the meeting. */
    void ctrlRight(String usrID, boolean give) {
        Room room = room();
        Engine e = Engine.get();
        if (room == null || !Meeting.get().isMember(usrID) || (!give && !usrID.equals(room.ctrlUser))) {
            return;
        }
        room.ctrlUser = give ? usrID : null;
        String board = room.current;
        e.toMeeting(c -> {
            if (give) c.notifyGiveCtrlRight(board, usrID); else c.notifyReleaseCtrlRight(board, usrID);
        });
    }

    // ---- shapes, scale and position (echoed to WBMgrHelper) ----

    void addShape(String boardID, int page, WBShapeData shape) {
        Board board = board(boardID);
        Map<String, WBShapeData> shapes = board == null ? null : board.page(page);
        if (shapes == null || shape == null || shape.sId == null || shapes.containsKey(shape.sId)
                || (board.maxObjects > 0 && board.shapeCount() >= board.maxObjects)) {
            return;
        }
        // The server keeps its own copy, and each side gets a new object, as over the wire.
        shapes.put(shape.sId, shape.clone());
        toHelper("notifyWbAddShape", boardID, page, shape.clone(), Engine.get().loginUser);
    }

    void appendShapeDat(String boardID, int page, String shapeID, byte[] payload) {
        WBShapeData shape = shape(boardID, page, shapeID);
        if (shape == null || payload == null) {
            return;
        }
        shape.appendData(payload);
        toHelper("notifyWbAppendShapeDat", boardID, page, shapeID, payload.clone(), Engine.get().loginUser);
    }

    void modifyShapeAttr(String boardID, int page, String shapeID, String attr) {
        WBShapeData shape = shape(boardID, page, shapeID);
        if (shape == null) {
            return;
        }
        shape.setAttr(attr);
        toHelper("notifyWbModifyShapeAttr", boardID, page, shapeID, attr, Engine.get().loginUser);
    }

    void moveShape(String boardID, int page, List<WBShapePos> posList) {
        ArrayList<WBShapePos> moved = new ArrayList<>();
        for (WBShapePos pos : posList == null ? new ArrayList<WBShapePos>() : posList) {
            WBShapeData shape = shape(boardID, page, pos.sId);
            if (shape != null) {
                shape.left = pos.left;
                shape.top = pos.top;
                WBShapePos echo = new WBShapePos();
                echo.sId = pos.sId;
                echo.left = pos.left;
                echo.top = pos.top;
                moved.add(echo);
            }
        }
        if (!moved.isEmpty()) {
            toHelper("notifyWbMoveShape", boardID, page, moved, Engine.get().loginUser);
        }
    }

    /** tagShapes: page index → shape IDs; only the shapes that existed are reported deleted. */
    void delShape(String boardID, Map<Integer, ? extends List<String>> tagShapes) {
        Board board = board(boardID);
        if (board == null || tagShapes == null) {
            return;
        }
        HashMap<Integer, ArrayList<String>> deleted = new HashMap<>();
        for (Map.Entry<Integer, ? extends List<String>> tag : tagShapes.entrySet()) {
            Map<String, WBShapeData> shapes = board.page(tag.getKey());
            ArrayList<String> ids = new ArrayList<>();
            for (String id : tag.getValue() == null || shapes == null ? new ArrayList<String>() : tag.getValue()) {
                if (shapes.remove(id) != null) {
                    ids.add(id);
                }
            }
            if (!ids.isEmpty()) {
                deleted.put(tag.getKey(), ids);
            }
        }
        if (!deleted.isEmpty()) {
            toHelper("notifyWbDelShape", boardID, deleted, Engine.get().loginUser);
        }
    }

    /** scale in percent. */
    void setWBScale(String boardID, int scale) {
        Board board = board(boardID);
        if (board == null || scale <= 0) {
            return;
        }
        board.scale = scale;
        toHelper("notifyViewScaleChanged", boardID, scale, Engine.get().loginUser);
    }

    void setWBCurrentPos(String boardID, float x, float y) {
        Board board = board(boardID);
        if (board == null) {
            return;
        }
        board.xPos = x;
        board.yPos = y;
        toHelper("notifyWbCurrentPos", boardID, x, y, Engine.get().loginUser);
    }

    private WBShapeData shape(String boardID, int page, String shapeID) {
        Board board = board(boardID);
        Map<String, WBShapeData> shapes = board == null ? null : board.page(page);
        return shapes == null ? null : shapes.get(shapeID);
    }

    /**
     * Posts a call of the WBMgrHelper's method (a package-private class, so by reflection) on the
     * main looper.
     */
    private static void toHelper(String method, Object... args) {
        Engine e = Engine.get();
        e.post(() -> {
            Object helper = e.wbHelper;
            if (helper == null) {
                return;
            }
            for (Method m : helper.getClass().getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        m.invoke(helper, args);
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause() instanceof RuntimeException ? (RuntimeException) ex.getCause() : new RuntimeException(ex.getCause());
                    } catch (IllegalAccessException ex) {
                        throw new IllegalStateException(ex);
                    }
                    return;
                }
            }
            throw new IllegalStateException("WBMgrHelper has no " + method);
        });
    }
}
