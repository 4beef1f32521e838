/*
 * Robolectric tests that drive the SDK's video, screen-share and whiteboard views through a
 * UniHost that has entered a new meeting, then check what the views show, what they draw and what
 * they put in the board cache. Each test builds its views in a fresh Activity. Between steps
 * idle() pumps the main looper and every other looper, so posted and render work finishes before
 * the asserts run. GL views are handed a SurfaceTexture, and drawing is observed through a Canvas
 * that records path colours. tearDown exits the meeting and uninits the module after each test.
 */
package com.norravo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.norravo.host.UniHost;
import com.norravo.sdk.model.BoardViewAttr;
import com.norravo.sdk.model.MarkException;
import com.norravo.sdk.model.PageMode;
import com.norravo.sdk.model.RawFrame;
import com.norravo.sdk.model.ScreenMarkData;
import com.norravo.sdk.model.UsrVideoId;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The SDK's views (video view, whiteboard view, screen share view), through the views. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private UniHost host;
    private Activity activity;

    @Before
    public void setUp() {
        host = new UniHost(RuntimeEnvironment.getApplication(), null);
        // Login and meeting creation come from MainTestBase; every test here runs inside that
        // meeting.
        host.module.enterMeeting(MainTestBase.loginWithNewMeeting(host), "Ann");
        // setup() takes the activity through to resumed, so views set as its content later get
        // laid out.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        idle();
    }

    @After
    public void tearDown() {
        // Undoes setUp in reverse order: first the meeting, then the module.
        host.module.exitMeeting();
        host.module.uninit();
    }

    /** Runs the main looper (its clock moved on) and the views' render looper, a few rounds. */
    private static void idle() {
        // Several rounds let work that one looper posts to another run within the same call, and
        // moving the main clock 200 ms also fires posts delayed by up to that long.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            idleRender();
        }
    }

    private static void idleRender() {
        // Robolectric tracks every looper made during the test, so render threads are reached
        // without a handle to them; the main looper is left to idle().
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
    }

    /** Shows a GL view; Robolectric makes no TextureView surface, so it is handed one. */
    private void show(CRGLTextureView view) {
        activity.setContentView(view);
        idle();
        // Called after idle() so that the width and height come from layout instead of being 0.
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), view.getWidth(), view.getHeight());
    }

    private static String pic(CRGLTextureView view) {
        // For example a 320 by 180 picture gives "320x180".
        return view.getPicWidth() + "x" + view.getPicHeight();
    }

    @Test
    public void videoViewDrawsTheWatchedVideoAtItsSize() {
        // The video config sets the size the watched video is produced at, so the drawn picture
        // follows it.
        host.module.setVideoCfg(JSONObject.parseObject("{\"size\":{\"width\":320,\"height\":180},\"fps\":10}"));
        host.module.openVideo("u1");
        VideoUIView view = new VideoUIView(activity);
        view.setUsrVideoId(new UsrVideoId("u1", (short) -1));
        show(view);
        idle();
        assertEquals("320x180", pic(view));
        // Changing the config while watching must resize the picture without reopening the video
        // or recreating the view.
        host.module.setVideoCfg(JSONObject.parseObject("{\"size\":{\"width\":640,\"height\":360},\"fps\":10}"));
        idle();
        assertEquals("640x360", pic(view));
    }

    /** The colours of the paths a view draws (a mark or a shape is one path). */
    private static List<String> paths(View view) {
        List<String> drawn = new ArrayList<>();
        // Only drawPath is recorded, so the list holds one entry per mark or shape drawn.
        view.draw(new Canvas() {
            @Override
            public void drawPath(Path path, Paint paint) {
                // Colours come out as ARGB hex; for example #00FF00 becomes ff00ff00.
                drawn.add(Integer.toHexString(paint.getColor()));
            }
        });
        return drawn;
    }

    private static void mark(String id, String color) {
        ScreenMarkData mark = new ScreenMarkData();
        mark.markId = id;
        // The JSON gives the colour, a line width of 8, and a polyline through (10,10), (100,10)
        // and (100,90) as flat x,y pairs.
        mark.data = "{\"color\":\"" + color + "\",\"width\":8,\"points\":[10,10,100,10,100,90]}";
        // Marks go through RTCMeeting directly, not through host.module.
        RTCMeeting.getInstance().sendMarkData(mark);
    }

    @Test
    public void screenShareViewShowsTheScreenWithItsMarks() {
        ScreenShareUIView view = new ScreenShareUIView(activity);
        show(view);
        // The view is shown before sharing starts, so it has to pick up the share once it begins.
        host.module.startScreenShare(new JSONObject());
        host.module.startScreenMark();
        idle();
        DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // The shared picture is the whole screen, so its size equals the display metrics in
        // pixels.
        assertEquals(dm.widthPixels + "x" + dm.heightPixels, pic(view));
        mark("m1", "#00FF00");
        mark("m2", "#0000FF");
        idle();
        // The marks are drawn in the order they were sent.
        assertEquals(List.of("ff00ff00", "ff0000ff"), paths(view));
        RTCMeeting.getInstance().delMarkData(List.of("m1"));
        idle();
        assertEquals(List.of("ff0000ff"), paths(view));
        host.module.stopScreenShare();
        idle();
        // After the share stops, the view has no picture and draws no marks.
        assertEquals("0x0 []", pic(view) + " " + paths(view));
    }

    /** A touch at (x, y) of a page, given to the board as the screen would. */
    private static void touch(View board, View page, int action, float x, float y) {
        // Both locations are in window coordinates, and their difference turns a page-relative
        // point into a board-relative one, as a real touch on the page would arrive.
        int[] b = new int[2], p = new int[2];
        board.getLocationInWindow(b);
        page.getLocationInWindow(p);
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p[0] - b[0] + x, p[1] - b[1] + y, 0));
        idle();
    }

    private static void drag(View board, View page, int y0, int y1) {
        touch(board, page, MotionEvent.ACTION_DOWN, 100, y0);
        // Steps 100 px toward y1 and stops when y equals y1, so y1 - y0 must be a multiple of 100;
        // for example 100 to 300 moves at y 100 and y 200.
        for (int y = y0; y != y1; y += Integer.signum(y1 - y0) * 100) {
            touch(board, page, MotionEvent.ACTION_MOVE, 200, y);
        }
        touch(board, page, MotionEvent.ACTION_UP, 200, y1);
    }

    /** Shapes per page in the SDK's board cache, e.g. "0:1 1:0". */
    private static String shapes(String boardID) {
        StringBuilder s = new StringBuilder();
        // Each page adds "page:count " to the string, and trim drops the final space.
        WBMgrHelper.getInstance().getPageDatas(boardID).forEach((page, data) -> s.append(page).append(':').append(data.shapes.size()).append(' '));
        return s.toString().trim();
    }

    @Test
    @Config(qualifiers = "w1000dp-h800dp-mdpi")
    public void boardViewShowsPagesDrawsUndoesAndClears() {
        RTCMeeting meeting = RTCMeeting.getInstance();
        // Creates a two-page board in PAGE_MULTI mode; the next lines take the first board from
        // getAllBoard().
        meeting.createWhiteBoard(5, 0, 2, PageMode.PAGE_MULTI, "");
        idle();
        String boardID = meeting.getAllBoard().get(0).boardID;
        meeting.setCurrentBoard(boardID);
        BoardView board = new BoardView(activity);
        List<String> seen = new ArrayList<>();
        // The callback records page changes and undo/redo enable changes in order, so the whole
        // sequence can be checked at the end.
        board.setBoardViewCallback(new BoardView.BoardViewCallback() {
            public void notifyBoardCurPageChanged(int page, String userID) { seen.add("page " + page); }
            public void notifyMarkException(MarkException exception) { }
            public void notifyUndoEnableChanged(boolean enable) { seen.add("undo " + enable); }
            public void notifyRedoEnableChanged(boolean enable) { seen.add("redo " + enable); }
            public void notifyViewScaleChanged(float scale) { }
        });
        activity.setContentView(board);
        board.setBoardID(boardID, new BoardViewAttr());
        idle();
        // The page list is the first child of the board's first child; its layout manager gives
        // the page count and each page's view.
        RecyclerView.LayoutManager pages = ((RecyclerView) ((ViewGroup) board.getChildAt(0)).getChildAt(0)).getLayoutManager();
        assertEquals(2, pages.getItemCount());
        View page0 = pages.findViewByPosition(0);
        drag(board, page0, 100, 300); // the pen, as set at first
        // Page 0 has one shape, page 1 has none, and page 0 draws one path.
        assertEquals("0:1 1:0 1", shapes(boardID) + " " + paths(page0).size());
        board.undo();
        idle();
        assertEquals("0:0 1:0 0", shapes(boardID) + " " + paths(page0).size());
        board.redo();
        idle();
        assertEquals("0:1 1:0", shapes(boardID));
        // The stroke enables undo; undo disables undo and enables redo; redo enables undo again
        // and disables redo.
        assertEquals("[undo true, undo false, redo true, undo true, redo false]", seen.toString());

        board.setBoardViewToolType(WB_SHAPE_TYPE.SHAPE_MOVE); // off every shape it scrolls the pages
        // A drag from y 600 up to y 100 with the move tool, starting off every shape, must scroll
        // to page 1.
        drag(board, page0, 600, 100);
        assertEquals(1, board.getBoardViewCurPage());
        assertTrue(seen.contains("page 1"));
        board.setBoardViewToolType(WB_SHAPE_TYPE.SHAPE_PEN);
        // Page 1's view is looked up afresh, since it came into view only after the scroll.
        drag(board, pages.findViewByPosition(1), 100, 300);
        assertEquals("0:1 1:1", shapes(boardID));
        board.clearCurPage();
        idle();
        // clearCurPage clears page 1, the current page, and leaves page 0's shape.
        assertEquals("0:1 1:0", shapes(boardID));
        BoardViewAttr readOnly = new BoardViewAttr();
        readOnly.readOnly = true;
        board.setBoardViewAttr(readOnly);
        // While read-only, clearAllPage must leave both pages as they were.
        board.clearAllPage();
        idle();
        assertEquals("0:1 1:0", shapes(boardID));
        board.setBoardViewAttr(new BoardViewAttr());
        board.clearAllPage();
        idle();
        assertEquals("0:0 1:0", shapes(boardID));
    }

    /** Down at y 400, then five moves up to 300. */
    private static void moveUp(View board) {
        // All points are board-relative, since the board is both the target and the reference.
        touch(board, board, MotionEvent.ACTION_DOWN, 500, 400);
        // Moves at y 380, 360, 340, 320 and 300.
        for (int y = 380; y >= 300; y -= 20) {
            touch(board, board, MotionEvent.ACTION_MOVE, 500, y);
        }
    }

    /** With the move tool a tap keeps the scale, first or after a set zoom; a drag moves by the finger's way. */
    @Test
    @Config(qualifiers = "w1000dp-h800dp-mdpi")
    public void moveToolTapKeepsTheScaleAndDragFollowsTheFinger() {
        RTCMeeting meeting = RTCMeeting.getInstance();
        meeting.createWhiteBoard(5, 0, 1, PageMode.PAGE_SINGLE, "");
        idle();
        BoardView board = new BoardView(activity);
        activity.setContentView(board);
        board.setBoardID(meeting.getAllBoard().get(0).boardID, new BoardViewAttr());
        idle();
        board.setBoardViewToolType(WB_SHAPE_TYPE.SHAPE_MOVE);
        touch(board, board, MotionEvent.ACTION_DOWN, 500, 400);
        touch(board, board, MotionEvent.ACTION_UP, 500, 400);
        // A tap, down and up at one point, must not change the scale.
        assertEquals(1f, board.getViewScale(), 0f);
        // After the scale is set to 2, a tap must keep that scale as well.
        board.setViewScale(2, true);
        touch(board, board, MotionEvent.ACTION_DOWN, 500, 400);
        touch(board, board, MotionEvent.ACTION_UP, 500, 400);
        assertEquals(2f, board.getViewScale(), 0f);
        View list = ((ViewGroup) board.getChildAt(0)).getChildAt(0);
        // The list's Y translation shows how far the content is shifted; it is compared after the
        // drags.
        float top = list.getTranslationY();
        moveUp(board);
        touch(board, board, MotionEvent.ACTION_UP, 500, 300); // a scroll ends at the bottom: the content may then go up
        moveUp(board);
        // Across both drags the translation drops by 100 px, the length of one drag rather than
        // two.
        assertEquals(top - 100, list.getTranslationY(), 0f);
    }

    /** Two fingers at x0 and x1 (pointer 1 given as action's pointer index when it goes down). */
    private static void pinch(View view, int action, float x0, float x1, float y) {
        // Pointer ids equal their indices, so pointer 1 is at index 1, as the index bits in the
        // action expect.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = y;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        idle();
    }

    /** Crop outlives a new surface; a pinch to 2 fills the surface and keeps the frame point under the fingers. */
    @Test
    @Config(qualifiers = "w1000dp-h800dp-mdpi")
    public void videoViewKeepsItsScaleTypeAndZoomsAboutThePinch() {
        host.module.setVideoCfg(JSONObject.parseObject("{\"size\":{\"width\":320,\"height\":180},\"fps\":10}"));
        host.module.openVideo("u1");
        VideoUIView view = new VideoUIView(activity);
        view.setUsrVideoId(new UsrVideoId("u1", (short) -1));
        view.setScaleType(CRGLTextureView.SCALE_TYPE_CENTERCROP);
        show(view);
        idle();
        // Null is passed as the destroyed texture, and the view then gets a new one, as a
        // replacement surface would arrive.
        view.onSurfaceTextureDestroyed(null);
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), view.getWidth(), view.getHeight());
        idle();
        // With center-crop the picture fills the whole 1000 by 736 view.
        assertEquals("1000x736", view.getPicViewWidth() + "x" + view.getPicViewHeight());

        view.setScaleType(CRGLTextureView.SCALE_TYPE_CENTERINSIDE);
        view.setSupportGesture(true);
        idle();
        CRGLFrameRender render = ReflectionHelpers.getField(view, "mGLFrameRender");
        // 320x180 times 3.125 is 1000x562.5, centered in 736: (736 - 562.5) / 2 = 86.75 gives top
        // 87, and 86.75 + 562.5 = 649.25 gives bottom 649.
        assertEquals(new RectF(0, 87, 1000, 649), render.getViewRect()); // frame scale 3.125
        // The first finger goes down at (200, 400) before the second one joins.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 400, 0));
        // The second finger joins at x 300 as pointer index 1, so the fingers start 100 px apart.
        pinch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 300, 400);
        // The fingers spread to 200 px apart, doubling the zoom, while their centre stays at x
        // 250.
        pinch(view, MotionEvent.ACTION_MOVE, 150, 350, 400);
        // At zoom 2 the scale is 6.25, so the frame (2000 by 1125) overflows the 1000 by 736 view
        // and the drawn rect is the whole view.
        assertEquals(new RectF(0, 0, 1000, 736), render.getViewRect());
        // frame point (80, 100) was under (250, 400) and stays: 40 + 250 / 6.25, 36 + 400 / 6.25
        assertEquals(new Rect(40, 36, 200, 154), render.getShowRect());
    }

    /** A frame told of while the one before is being drawn is fetched as well. */
    @Test
    public void frameNotifiedDuringADrawIsFetched() {
        host.module.openVideo("u1");
        // Counting is off at -1 while the view is being shown, and is set to 0 once it is ready.
        AtomicInteger fetches = new AtomicInteger(-1);
        VideoUIView view = new VideoUIView(activity) {
            @Override
            protected RawFrame getFrame(Object key) {
                // Only the first counted fetch posts a new notice from inside the draw; later
                // fetches only count.
                if (fetches.get() >= 0 && fetches.getAndIncrement() == 0) {
                    notifyFrameReady(key); // the next frame's notice
                }
                return super.getFrame(key);
            }
        };
        UsrVideoId id = new UsrVideoId("u1", (short) -1);
        view.setUsrVideoId(id);
        show(view);
        idle();
        fetches.set(0);
        view.notifyFrameReady(id);
        // Only the render loopers are run, so the second fetch has to happen there without help
        // from the main looper.
        idleRender();
        // Two fetches: the notified frame, and the one notified while it was being drawn.
        assertEquals(2, fetches.get());
    }

    /** The board's list hands touches to the listener added for them. */
    @Test
    public void listTouchListenerHearsTouches() {
        List<Integer> heard = new ArrayList<>();
        WBCustomRecycleview list = new WBCustomRecycleview(activity);
        list.addCustomTouchEvent((v, event) -> heard.add(event.getAction()));
        // onTouchEvent is called directly, with no layout and no parent.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(List.of(MotionEvent.ACTION_DOWN), heard);
    }
}
