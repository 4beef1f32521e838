package com.norravo.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.norravo.sdk.model.BoardInfo;
import com.norravo.sdk.model.BoardViewAttr;
import com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF;
import com.norravo.sdk.model.MeetInfo;
import com.norravo.sdk.model.PageMode;
import com.norravo.sdk.model.SdkInitDat;
import com.norravo.sdk.model.UsrVideoId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;

/**
 * An app that uses the SDK and its views directly (not through the uni-app module), run under
 * Robolectric against the engine stand-in: it inits the SDK, logs in, creates and enters a meeting,
 * shows its own video in a VideoUIView and a new whiteboard in a BoardView, draws one pen stroke by
 * touch, undoes and redoes it, and prints what it sees. Not a test: run it with
 * mvn -q -B test -Dtest=ViewsExample -Dsurefire.failIfNoSpecifiedTests=false
 * It sits in the SDK's package only to print the board's shapes per page from the SDK's own cache
 * (WBMgrHelper is package-private); all else is what any app can call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h1200dp-mdpi") // a tablet-sized screen, one pixel a dp
public class ViewsExample {
    /** The app's meeting screen: its own video above a whiteboard. Each result starts the next step. */
    public static class MeetingActivity extends Activity implements RTCMgrCallback, RTCMeetingCallback {
        VideoUIView video;
        BoardView board;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            video = new VideoUIView(this);
            board = new BoardView(this);
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(video, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            layout.addView(board, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 2));
            setContentView(layout);

            System.out.println("init: " + RTCSDK.getInstance(this).init(this, new SdkInitDat()));
            RTCMgr.getInstance().registerCallback(this);
            RTCMeeting.getInstance().registerCallback(this);
            // an account of the stand-in server (stubs/robolectric/resources/engine-settings.json)
            RTCMgr.getInstance().login("demoApp", "demoSecret", "u1", "", "login");
        }

        @Override
        public void loginSuccess(String usrId, String userData) {
            System.out.println("logged in: " + usrId);
            RTCMgr.getInstance().createMeeting();
        }

        @Override
        public void loginFail(CRVIDEOSDK_ERR_DEF errCode, String userData) {
            System.out.println("login failed: " + errCode);
        }

        @Override
        public void createMeetingSuccess(MeetInfo info, String userData) {
            System.out.println("meeting created: " + info.ID);
            RTCMeeting.getInstance().enterMeeting(info.ID, "Ann");
        }

        @Override
        public void enterMeetingRslt(CRVIDEOSDK_ERR_DEF errCode) {
            System.out.println("entered: " + errCode);
            RTCMeeting meeting = RTCMeeting.getInstance();
            meeting.openVideo(meeting.getMyUserID());
            meeting.createWhiteBoard(5, 0, 2, PageMode.PAGE_MULTI, "");
        }

        @Override
        public void openVideoRslt(String userId, boolean bOpen) {
            System.out.println("video opened: " + bOpen);
            // -1: the user's default camera
            video.setUsrVideoId(new UsrVideoId(userId, (short) -1));
        }

        @Override
        public void notifyCreateBoard(BoardInfo boardInfo, String userId) {
            RTCMeeting.getInstance().setCurrentBoard(boardInfo.boardID);
            board.setBoardID(boardInfo.boardID, new BoardViewAttr());
        }

        @Override
        protected void onDestroy() {
            RTCMeeting.getInstance().unregisterCallback(this);
            RTCMgr.getInstance().unregisterCallback(this);
            RTCMeeting.getInstance().exitMeeting();
            RTCMgr.getInstance().logout();
            RTCSDK.getInstance().uninit();
            System.out.println("left the meeting, SDK uninit");
            super.onDestroy();
        }
    }

    /** Lets the main looper (its clock moved on) and the views' render looper do their work. */
    private static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) {
                    shadowOf(looper).idle();
                }
            }
        }
    }

    private static void touch(BoardView board, int action, float x, float y) {
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    private static void printBoard(String step, BoardView board) {
        Map<Integer, Integer> shapes = new TreeMap<>();
        WBMgrHelper.getInstance().getPageDatas(board.getBoardID()).forEach((page, data) -> shapes.put(page, data.shapes.size()));
        System.out.println(step + ": shapes per page " + shapes + ", undo " + board.getUndoEnableState()
                + ", redo " + board.getRedoEnableState());
    }

    @Test
    public void main() {
        ActivityController<MeetingActivity> app = Robolectric.buildActivity(MeetingActivity.class).setup();
        MeetingActivity activity = app.get();
        idle();
        VideoUIView video = activity.video;
        // On a device the TextureView's surface comes by itself; Robolectric makes none, so it is
        // handed one here.
        video.onSurfaceTextureAvailable(new SurfaceTexture(0), video.getWidth(), video.getHeight());
        idle();
        System.out.println("video " + video.getUsrVideoId() + ": picture " + video.getPicWidth() + "x"
                + video.getPicHeight() + " in a view of " + video.getWidth() + "x" + video.getHeight());

        BoardView board = activity.board;
        BoardInfo info = board.getBoardInfo(board.getBoardID());
        System.out.println("board " + info.boardID + ": " + info.pageCount + " pages, current page "
                + board.getBoardViewCurPage() + ", tool " + board.getBoardViewToolType());
        // one stroke of the pen (the board's first tool) across page 0, as a finger draws it
        touch(board, MotionEvent.ACTION_DOWN, 100, 100);
        touch(board, MotionEvent.ACTION_MOVE, 200, 160);
        touch(board, MotionEvent.ACTION_MOVE, 300, 120);
        touch(board, MotionEvent.ACTION_UP, 300, 120);
        printBoard("pen stroke", board);
        board.undo();
        idle();
        printBoard("undo", board);
        board.redo();
        idle();
        printBoard("redo", board);
        app.pause().stop().destroy();
        idle();
    }
}
