/*
 * Robolectric tests of one whiteboard page inside a BoardView on a 1000 px wide screen. Touches
 * are sent straight to the page and checked against the shapes WBMgrHelper holds for page 0. setUp
 * enters a new meeting, creates a one-page board, binds the view to it and finds the page view;
 * idle() runs only the main looper between steps. A pen stroke's payload is decoded back to
 * colour, width and points, text and move edits are undone one at a time, and remote deletes and
 * page changes are checked to leave the cache as it is.
 */
package com.norravo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norravo.host.UniHost;
import com.norravo.sdk.model.BoardViewAttr;
import com.norravo.sdk.model.PageMode;
import com.norravo.sdk.model.WB_SHAPE_TYPE;
import com.norravo.uniappWrap.MainTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The page's rules: payload and page units of a pen stroke, undo entries of repeated edits, read-only; the board cache's remote deletes and page changes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h800dp-mdpi") // 1000 px across: one page unit is one pixel
public class WBPageUIViewTest {
    private UniHost host;
    private BoardView board;
    private WBPageUIView page;
    private String boardID;

    @Before
    public void setUp() {
        host = new UniHost(RuntimeEnvironment.getApplication(), null);
        host.module.enterMeeting(MainTestBase.loginWithNewMeeting(host), "Ann");
        RTCMeeting.getInstance().createWhiteBoard(5, 0, 1, PageMode.PAGE_SINGLE, "");
        idle();
        boardID = WBMgrHelper.getInstance().getAllBoard().get(0).boardID;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        board = new BoardView(activity);
        activity.setContentView(board);
        board.setBoardID(boardID, new BoardViewAttr());
        idle();
        // The page is the first child of the list, which is the first child of the board's first
        // child.
        page = (WBPageUIView) ((ViewGroup) ((ViewGroup) board.getChildAt(0)).getChildAt(0)).getChildAt(0);
    }

    @After
    public void tearDown() {
        host.module.exitMeeting();
        host.module.uninit();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        boolean handled = page.dispatchTouchEvent(event);
        idle();
        return handled;
    }

    private void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        touch(MotionEvent.ACTION_MOVE, x1, y1);
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    private List<WBShapeData> shapes() {
        return WBMgrHelper.getInstance().getPageDatas(boardID).get(0).shapes;
    }

    private void type(String text) {
        ((EditText) ((ViewGroup) board.getChildAt(1)).getChildAt(0)).setText(text);
        board.hideInput();
        idle();
    }

    @Test
    public void penStrokeIsSentInPageUnitsAndRedoBringsItWhole() throws Exception {
        BoardViewAttr readOnly = new BoardViewAttr();
        readOnly.readOnly = true;
        board.setBoardViewAttr(readOnly);
        // While read-only the page refuses the touch (dispatch returns false), and no shape is
        // made.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 100, 100));
        board.setBoardViewAttr(new BoardViewAttr());
        assertEquals(0, shapes().size());

        // Checks the width that the unit arithmetic below depends on.
        assertEquals(1000, page.getWidth());
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 150, 120);
        touch(MotionEvent.ACTION_MOVE, 150.4f, 120.4f); // the same page point: not sent again
        touch(MotionEvent.ACTION_MOVE, 200, 250);
        touch(MotionEvent.ACTION_UP, 200, 250);
        // Undo and then redo must bring back the whole stroke, payload included.
        board.undo();
        idle();
        assertEquals(0, shapes().size());
        board.redo();
        idle();

        WBShapeData stroke = shapes().get(0);
        assertEquals(WB_SHAPE_TYPE.SHAPE_PEN, stroke.type);
        // left and top are the first touch point, (100, 100).
        assertEquals(Arrays.asList(100, 100), Arrays.asList(stroke.left, stroke.top));
        // The payload is read in order: the colour, the width as a short, then the points at 4
        // bytes each.
        WBDataInputStream in = new WBDataInputStream(new ByteArrayInputStream(stroke.payload));
        assertEquals(Color.parseColor(WBMgrHelper.getInstance().getColor()), in.readColor());
        assertEquals(WBMgrHelper.getInstance().getPixel(), in.readShort());
        // Points are relative to left and top: (150,120) gives (50,20) and (200,250) gives
        // (100,150); the move to (150.4,120.4) added no point.
        assertEquals(Arrays.asList(new Point(0, 0), new Point(50, 20), new Point(100, 150)),
                WBMgrHelper.getInstance().parseData(in, in.available() / 4));
    }

    /** Each undo entry keeps its own values, so undoing two moves and an edit goes back step by step. */
    @Test
    public void repeatedMovesAndEditsUndoOneByOne() {
        board.setBoardViewToolType(WB_SHAPE_TYPE.SHAPE_TEXT);
        touch(MotionEvent.ACTION_DOWN, 300, 300);
        type("hi");
        // A second tap with the text tool near (300,300) edits the existing text instead of adding
        // another.
        touch(MotionEvent.ACTION_DOWN, 310, 310); // on the text: edits it
        type("ho");
        board.setBoardViewToolType(WB_SHAPE_TYPE.SHAPE_MOVE);
        // Two moves: right by 100 to (400,300), then down by 100 to (400,400).
        drag(310, 310, 410, 310);
        drag(410, 310, 410, 410);
        WBShapeData text = shapes().get(0);
        // Still one shape: the edit changed its text, not the shape count.
        assertEquals(Arrays.asList(1, "ho", 400, 400), Arrays.asList(shapes().size(), text.getAttr(), text.left, text.top));
        board.undo();
        idle();
        // Undo runs back through the second move, the first move, the edit and then the creation,
        // each restoring the values its entry saved.
        assertEquals(Arrays.asList(400, 300), Arrays.asList(text.left, text.top));
        board.undo();
        idle();
        assertEquals(Arrays.asList(300, 300), Arrays.asList(text.left, text.top));
        board.undo();
        idle();
        assertEquals("hi", text.getAttr());
        board.undo();
        idle();
        assertEquals(0, shapes().size());
    }

    /** A remote delete naming a page past the last, and a page change on a view with no callback, leave the cache as it is. */
    @Test
    public void deleteOnAMissingPageAndPageChangeWithoutCallback() {
        drag(100, 100, 200, 200);
        String shape = shapes().get(0).sId;
        // The delete names page 1 while the board has only page 0, so the shape must stay.
        WBMgrHelper.getInstance().notifyWbDelShape(boardID, new HashMap<>(Map.of(1, new ArrayList<>(List.of(shape)))), "u2");
        assertEquals(1, shapes().size());
        RTCMeeting.getInstance().setCurrentBoard(boardID);
        idle();
        // This board view has no callback set, and the page change must still reach the cache.
        WBMgrHelper.getInstance().setCurrentPage(boardID, 0);
        assertEquals(0, WBMgrHelper.getInstance().getBoardInfo(boardID).curPage);
    }
}
