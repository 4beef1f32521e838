package com.norravo.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.norravo.sdk.model.BoardInfo;
import com.norravo.sdk.model.WB_SHAPE_TYPE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * One whiteboard page. It draws the page's shapes from WBMgrHelper's cache and turns touches into
 * shapes with the board view's tool, in WBMgrHelper's colour and pen width. Shapes are kept in page
 * units, PAGE_UNITS across the page's width, so every screen and zoom shows them in the same place.
 * A payload is the colour (writeColor) and the line width or font size (a short); then a pen has
 * its points, two shorts each relative to (left, top), which appendShape adds while the stroke
 * grows; a line, rectangle or ellipse has the rect (writeRect) from its start to its end point.
 * Shapes sent from here are drawn once the engine reports them back.
 */
class WBPageUIView extends FrameLayout implements WBDrawInterface {
    private static final float PAGE_UNITS = 1000f;
    private static final int TOUCH_SLOP = 10; // 点选图形时的容差（页单位）

    private final WBUIViewCallback mCallback;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] mDocSize = new int[2];
    private String mBoardID;
    private int mPage;
    // 当前触摸的工具、拖动或正在画的图形，以及按下和当前的位置（页单位）
    private WB_SHAPE_TYPE mTool;
    private WBShapeData mShape;
    private int mDownX, mDownY, mCurX, mCurY;

    WBPageUIView(Context context, WBUIViewCallback callback) {
        super(context);
        mCallback = callback;
        setWillNotDraw(false);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    void setPageBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    /**
     * A page is as large as the page list at scale 1, its parent's size, which becomes the
     * document size. A null board shows nothing.
     */
    void setPageInfo(BoardInfo boardInfo, int page) {
        mBoardID = boardInfo == null ? null : boardInfo.boardID;
        mPage = page;
        View parent = (View) getParent();
        if (parent != null) {
            mDocSize[0] = parent.getWidth();
            mDocSize[1] = parent.getHeight();
        }
        updateMarkView();
    }

    int[] getDocSize() {
        return mDocSize;
    }

    void updateMarkView() {
        update();
    }

    @Override
    public void update(int left, int top, int right, int bottom) {
        postInvalidate(left, top, right, bottom);
    }

    @Override
    public void update() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        HashMap<Integer, WBPageData> pageDatas = WBMgrHelper.getInstance().getPageDatas(mBoardID);
        WBPageData pageData = pageDatas == null ? null : pageDatas.get(mPage);
        if (pageData == null || getWidth() <= 0) {
            return;
        }
        canvas.save();
        canvas.scale(getWidth() / PAGE_UNITS, getWidth() / PAGE_UNITS);
        for (WBShapeData shape : pageData.shapes) {
            // 拖动中的图形跟着手指走，直到移动请求的结果回来
            boolean dragged = shape == mShape && mTool == WB_SHAPE_TYPE.SHAPE_MOVE;
            drawShape(canvas, shape, dragged ? mCurX - mDownX : 0, dragged ? mCurY - mDownY : 0);
        }
        if (isFigure(mTool)) {
            drawShape(canvas, newShape(mTool, mDownX, mDownY, new Rect(0, 0, mCurX - mDownX, mCurY - mDownY)), 0, 0);
        }
        canvas.restore();
    }

    /**
     * A read-only view, or a page not shown yet, leaves every touch to the board (pan and zoom),
     * and so does the move tool off every shape.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCallback.readOnly() || mBoardID == null || getWidth() <= 0) {
            return false;
        }
        float unit = getWidth() / PAGE_UNITS;
        mCurX = (int) (event.getX() / unit);
        mCurY = (int) (event.getY() / unit);
        WBMgrHelper helper = WBMgrHelper.getInstance();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(mCallback.getBoardView().getBoardViewToolType());
            case MotionEvent.ACTION_MOVE:
                // 画笔只发送新的点，mDownX/mDownY 记着上一个发送的点
                if (mTool == WB_SHAPE_TYPE.SHAPE_PEN && (mCurX != mDownX || mCurY != mDownY)) {
                    helper.appendShape(mBoardID, mPage, mShape.sId, point(mCurX - mShape.left, mCurY - mShape.top));
                    mDownX = mCurX;
                    mDownY = mCurY;
                }
                update();
                break;
            case MotionEvent.ACTION_UP:
                int dx = mCurX - mDownX;
                int dy = mCurY - mDownY;
                if (mTool == WB_SHAPE_TYPE.SHAPE_MOVE && (dx != 0 || dy != 0)) {
                    // The undo entry gets its own copy: undo swaps its current and last values.
                    WBShapeData moved = mShape.clone();
                    moved.lastLeft = mShape.left;
                    moved.lastTop = mShape.top;
                    moved.left = mShape.left + dx;
                    moved.top = mShape.top + dy;
                    helper.moveShape(mBoardID, mPage, moved.sId, moved.left, moved.top);
                    helper.addUndoList(mBoardID, mPage, moved, WB_SHAPE_ACTION.MOVE);
                } else if (isFigure(mTool) && (dx != 0 || dy != 0)) {
                    sendShape(mBoardID, mPage, newShape(mTool, mDownX, mDownY, new Rect(0, 0, dx, dy)));
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                mTool = null;
                mShape = null;
                update();
                break;
        }
        return true;
    }

    private boolean onDown(WB_SHAPE_TYPE tool) {
        mDownX = mCurX;
        mDownY = mCurY;
        if (tool == WB_SHAPE_TYPE.SHAPE_MOVE) {
            mShape = findShape(null);
            if (mShape == null) {
                return false;
            }
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (tool == WB_SHAPE_TYPE.SHAPE_TEXT) {
            editText(findShape(WB_SHAPE_TYPE.SHAPE_TEXT));
        } else if (tool == WB_SHAPE_TYPE.SHAPE_PEN) {
            mShape = newShape(tool, mCurX, mCurY, null);
            sendShape(mBoardID, mPage, mShape);
        }
        mTool = tool;
        return true;
    }

    /**
     * Opens the board's input bar on a text shape, or on a new one at the touch point. The text
     * is sent when the input finishes: a new text is added, a changed one modified.
     */
    private void editText(final WBShapeData text) {
        final BoardView boardView = mCallback.getBoardView();
        final String boardID = mBoardID;
        final int page = mPage;
        final int x = mCurX;
        final int y = mCurY;
        boardView.setTextInputListener(text == null ? "" : text.getAttr(), new BoardView.TextInputListener() {
            @Override
            public void inputText(String input, boolean isFinish) {
                if (!isFinish) {
                    return;
                }
                // Done with this edit: a later hide of the bar reports nothing to it.
                boardView.setTextInputListener("", null);
                if (text == null && !input.isEmpty()) {
                    WBShapeData shape = newShape(WB_SHAPE_TYPE.SHAPE_TEXT, x, y, null);
                    shape.setAttr(input);
                    sendShape(boardID, page, shape);
                } else if (text != null && !input.equals(text.getAttr())) {
                    WBShapeData modified = text.clone();
                    modified.lastAttr = text.getAttr();
                    modified.setAttr(input);
                    WBMgrHelper.getInstance().modifyTextShape(boardID, page, text.sId, input);
                    WBMgrHelper.getInstance().addUndoList(boardID, page, modified, WB_SHAPE_ACTION.MODIFY);
                }
            }
        });
        boardView.showInputLayout();
    }

    /**
     * Sends a new shape and records it for undo. The engine reports back its own copy, so the
     * undo entry keeps this one; WBMgrHelper adds the appended pen points to both.
     */
    private void sendShape(String boardID, int page, WBShapeData shape) {
        shape.sId = UUID.randomUUID().toString();
        WBMgrHelper.getInstance().addShape(boardID, page, shape);
        WBMgrHelper.getInstance().addUndoList(boardID, page, shape, WB_SHAPE_ACTION.ADD);
    }

    /**
     * A shape in the current colour and width: a pen starts with its first point, a line,
     * rectangle or ellipse gets its rect, and a text shape's size is the default font size.
     */
    private WBShapeData newShape(WB_SHAPE_TYPE type, int left, int top, Rect rect) {
        WBMgrHelper helper = WBMgrHelper.getInstance();
        WBShapeData shape = new WBShapeData();
        shape.type = type;
        shape.left = left;
        shape.top = top;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            WBDataOutputStream out = new WBDataOutputStream(bytes);
            out.writeColor(Color.parseColor(helper.getColor()));
            out.writeShort(type == WB_SHAPE_TYPE.SHAPE_TEXT ? helper.getDefaultFontSize() : helper.getPixel());
            if (rect != null) {
                out.writeRect(rect);
            } else if (type == WB_SHAPE_TYPE.SHAPE_PEN) {
                out.write(point(0, 0));
            }
        } catch (Exception e) {
            CRLog.w("newShape ex:" + e);
        }
        shape.payload = bytes.toByteArray();
        return shape;
    }

    private static byte[] point(int x, int y) {
        return new byte[]{(byte) (x >> 8), (byte) x, (byte) (y >> 8), (byte) y};
    }

    private static boolean isFigure(WB_SHAPE_TYPE type) {
        return type == WB_SHAPE_TYPE.SHAPE_LINE || type == WB_SHAPE_TYPE.SHAPE_RECT
                || type == WB_SHAPE_TYPE.SHAPE_ELLIPSE;
    }

    /**
     * The topmost shape of the page (of the given type, if not null) under the touch point.
     */
    private WBShapeData findShape(WB_SHAPE_TYPE type) {
        HashMap<Integer, WBPageData> pageDatas = WBMgrHelper.getInstance().getPageDatas(mBoardID);
        WBPageData pageData = pageDatas == null ? null : pageDatas.get(mPage);
        for (int i = pageData == null ? -1 : pageData.shapes.size() - 1; i >= 0; i--) {
            WBShapeData shape = pageData.shapes.get(i);
            RectF bounds = drawShape(null, shape, 0, 0);
            bounds.inset(-TOUCH_SLOP, -TOUCH_SLOP);
            if ((type == null || shape.type == type) && bounds.contains(mCurX, mCurY)) {
                return shape;
            }
        }
        return null;
    }

    /**
     * Draws a shape moved by (dx, dy), when canvas is not null, and returns its bounds in page
     * units. A payload that can't be read draws nothing.
     */
    private RectF drawShape(Canvas canvas, WBShapeData shape, int dx, int dy) {
        RectF bounds = new RectF();
        Path path = new Path();
        try {
            WBDataInputStream in = new WBDataInputStream(new ByteArrayInputStream(shape.payload));
            mPaint.setColor(in.readColor());
            int size = in.readShort();
            mPaint.setStrokeWidth(size);
            mPaint.setTextSize(size);
            mPaint.setStyle(Paint.Style.STROKE);
            if (shape.type == WB_SHAPE_TYPE.SHAPE_TEXT) {
                mPaint.setStyle(Paint.Style.FILL);
                bounds.set(0, 0, mPaint.measureText(shape.getAttr()), size);
            } else if (shape.type == WB_SHAPE_TYPE.SHAPE_PEN) {
                ArrayList<Point> points = WBMgrHelper.getInstance().parseData(in, in.available() / 4);
                for (int i = 0; i < points.size(); i++) {
                    Point p = points.get(i);
                    if (i == 0) {
                        path.moveTo(p.x, p.y);
                    }
                    path.lineTo(p.x, p.y);
                    bounds.union(p.x, p.y);
                }
            } else {
                Rect r = in.readRect();
                bounds.set(r);
                bounds.sort();
                if (shape.type == WB_SHAPE_TYPE.SHAPE_LINE) {
                    path.moveTo(r.left, r.top);
                    path.lineTo(r.right, r.bottom);
                } else if (shape.type == WB_SHAPE_TYPE.SHAPE_RECT) {
                    path.addRect(bounds, Path.Direction.CW);
                } else {
                    path.addOval(bounds, Path.Direction.CW);
                }
            }
        } catch (Exception e) {
            CRLog.w("drawShape " + shape.sId + " ex:" + e);
            return bounds;
        }
        bounds.offset(shape.left + dx, shape.top + dy);
        if (canvas != null) {
            canvas.save();
            canvas.translate(shape.left + dx, shape.top + dy);
            if (shape.type == WB_SHAPE_TYPE.SHAPE_TEXT) {
                canvas.drawText(shape.getAttr(), 0, mPaint.getTextSize(), mPaint);
            } else {
                canvas.drawPath(path, mPaint);
            }
            canvas.restore();
        }
        return bounds;
    }

    /**
     * What a page needs from its board view.
     */
    abstract static class WBUIViewCallback {
        abstract boolean readOnly();

        abstract BoardView getBoardView();
    }
}
