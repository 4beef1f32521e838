/*
 * Hosts a vertically scrolling list of whiteboard pages inside a centering container, with a
 * hidden text-input bar along the bottom. With the move tool selected, touches drive one-finger
 * dragging and two-finger pinch zoom, bounded by the scaled content's overflow and a min/max
 * scale. Scroll position and zoom are stored as fractions in the shared BoardInfo kept by
 * WBMgrHelper. After a board switch or configuration change, a chain of posted steps reloads the
 * adapter, waits for its page-size callback, and then restores the saved zoom and position. Clear,
 * undo and redo go to WBMgrHelper and are ignored when the view attributes are read-only.
 */
package com.norravo.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.norravo.sdk.model.BoardInfo;
import com.norravo.sdk.model.BoardViewAttr;
import com.norravo.sdk.model.BoardViewToolAttr;
import com.norravo.sdk.model.MarkException;
import com.norravo.sdk.model.WB_IMG_TYPE;
import com.norravo.sdk.model.WB_SHAPE_TYPE;
import com.norravo.tool.AndroidTool;

public class BoardView extends RelativeLayout {

    /*****************BEGIN 监听与触摸区域相关 *****************/
    private static final int MOVE_TYPE_NULL = 0;
    /**
     * moveType becomes DRAG on the first finger down and ZOOM on a second finger down. Any finger
     * lifting sets it back to NULL, so a pinch never turns back into a drag during the same
     * gesture.
     */
    private static final int MOVE_TYPE_DRAG = 1;
    private static final int MOVE_TYPE_ZOOM = 2;
    private WBCustomLayoutManager mLayoutManager = null;
    /**
     * Text put into the input field by showInputLayout; set through setTextInputListener.
     */
    private String lastText = "";
    private BoardViewAttr mBoardViewAttr; //所封装的wbview属性，由外部设置
    private BoardViewToolAttr mBoardViewToolAttr; //所封装的工具属性，由外部设置
    /**
     * Only SHAPE_MOVE enables drag, zoom and vertical list scrolling; the default is the pen.
     */
    private WB_SHAPE_TYPE mToolType;
    /**
     * A pinch's rate is the current two-pointer spacing divided by this value.
     */
    private float mScaleStartSpacing; //缩放状态下，刚进入双指动作记录初始缩放参数使用
    /**
     * Set just before a programmatic scrollToPosition, so the next onScrolled skips
     * positionCalculate. That onScrolled clears the flag again.
     */
    private boolean localYScroll = false; //自身的进行滚动时，需要忽略外部的滚动响应
    private WBDocAdapter mAdapter = null;
    private RelativeLayout wbContainer = null;
    private WBCustomRecycleview wbRecycleview; //主要组件，所封装的recycleview
    /**
     * board view 相关
     */
    private TextInputListener mInputListener;
    private BoardViewCallback mBoardCallback = null;
    /**
     * Set as the last step of a board load. Read once by the posted step in updateBoardShowSize,
     * which then restores zoom and position and clears it.
     */
    private boolean containerSizeChange = false; //尺寸变化的标记，文档尺寸就绪后需要还原缩放与位置
    /**
     * Updated only when scrolling settles. It gates vertical dragging: a finger moving down is
     * allowed only while this is true.
     */
    private boolean contentInTop = true;
    /**
     * Counterpart of contentInTop: a finger moving up or not moving vertically may drag only while
     * this is true.
     */
    private boolean contentInBottom = false;
    /**
     * scaleCompare clamps to minScale..maxScale; setViewScaleRange can change them only inside
     * 0.2..5.
     */
    private float minScale = 0.2f;
    private float maxScale = 5;
    /**
     * Records whether the latest drag move's X was within bounds. On finger up it decides whether
     * tempTranslationX is committed to translationX or thrown away.
     */
    private boolean canMoveX = false;
    /*****************END 监听与触摸区域相关 *****************/
    private LinearLayout inputLayout;
    // 与放大倍数相关
    private float mZoomScale = 1; //当前实时放大倍数
    /**
     * Scale shown live during a pinch; setViewScale commits it when a finger lifts.
     */
    private float tempScale = 0; //临时缩放记录值
    /**
     * Equals parentWidth × mZoomScale, from refreshContentSize. Example: page 1000 wide at 1.5×
     * gives 1500, so X may move by up to ±250.
     */
    private float curWidth = 0; //当前内容宽度
    private float curHeight = 0; //当前内容高度
    /**
     * Unscaled page size reported by the adapter, set in updateBoardShowSize.
     */
    private float parentWidth = 0;
    private float parentHeight = 0;
    // 与移动区域有关
    private float translationX; //实时的x坐标偏移
    private float translationY; //实时的y坐标偏移
    /**
     * Staged X used during a drag; translationX stays at its pre-drag value until the gesture
     * ends.
     */
    private float tempTranslationX;
    private int actionDownX = 0;
    private int actionDownY = 0;
    /**
     * Y drags start from this value, while X drags start from the still-uncommitted translationX.
     */
    private float actionDownTranslationY; //按下时的y坐标偏移
    // 临时移动事件记录
    private int moveType = MOVE_TYPE_NULL; //移动类型，分为无操作，拖动，缩放
    /**
     * Handed to the adapter so page views can ask for read-only state and reach this view. It
     * reads mBoardViewAttr at call time, so it follows any attribute object set later.
     */
    private WBPageUIView.WBUIViewCallback mWBUIViewCallback = new WBPageUIView.WBUIViewCallback() {
        @Override
        boolean readOnly() {
            return mBoardViewAttr.readOnly;
        }

        @Override
        BoardView getBoardView() {
            return BoardView.this;
        }
    };
    private EditText etInput;
    /**
     * Tracks top and bottom state when scrolling stops, records position after scrolls the user
     * makes, and moves the current page as pages cross the list's middle.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // First visible item 0 whose top is 0 means the list is scrolled fully to the top.
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                    && mLayoutManager != null) {
                int firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
                View firstVisibleView = mLayoutManager.findViewByPosition(firstVisiblePosition);
                if (firstVisibleView != null) {
                    contentInTop = firstVisiblePosition == 0
                            && firstVisibleView.getTop() == 0;
                }

                int lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();
                View lastVisibleView = mLayoutManager.findViewByPosition(lastVisiblePosition);
                if (lastVisibleView != null) {
                    contentInBottom = lastVisiblePosition == mAdapter.getItemCount() - 1
                            && lastVisibleView.getBottom() == lastVisibleView.getHeight();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // 自身行为触发的滚动不重新计算位置
            super.onScrolled(recyclerView, dx, dy);
            // Consumes the flag set before a programmatic scroll, so that scroll's callback
            // records no position.
            if (localYScroll) {
                localYScroll = false;
            } else {
                // Posted so that positionCalculate runs in a later main-thread turn, after this
                // scroll callback returns.
                wbRecycleview.post(new Runnable() {
                    @Override
                    public void run() {
                        positionCalculate();
                    }
                });
            }

            /** 下面对翻页事件进行判断处理 **/
            String boardID = mAdapter.getBoardID();
            BoardInfo boardInfo = WBMgrHelper.getInstance().getBoardInfo(boardID);
            if (boardInfo != null && mLayoutManager != null) {
                int startPos = mLayoutManager.findFirstVisibleItemPosition();
                int endPos = mLayoutManager.findLastVisibleItemPosition();
                View startView = mLayoutManager.findViewByPosition(startPos);
                View endView = mLayoutManager.findViewByPosition(endPos);

                int viewHeight = wbRecycleview.getHeight();
                String myUserID = RTCMeeting.getInstance().getMyUserID();

                if (startView != null && endView != null && mBoardCallback != null) {
                    // Scrolling down makes the last visible page current once its top rises above
                    // the middle. Example: list height 1000, endView top 480 < 500, so endPos
                    // becomes current. Scrolling up uses the first visible page's bottom passing
                    // below the middle.
                    if (dy > 0 && endView.getTop() < viewHeight / 2) {
                        // Only a real change is written and reported, so repeated scroll callbacks
                        // don't notify again.
                        if (boardInfo.curPage != endPos) {
                            //先本地设置当前页，然后通知界面
                            if (boardInfo.imgType == WB_IMG_TYPE.WD_PPTANIM) {
                                WBMgrHelper.getInstance().setCurrentPage(boardInfo.boardID, endPos);
                                mBoardCallback.notifyBoardCurPageChanged(endPos, myUserID);
                            } else {
                                WBMgrHelper.getInstance().setCurrentPage(boardInfo.boardID, endPos);
                                mBoardCallback.notifyBoardCurPageChanged(endPos, myUserID);
                            }
                        }
                    } else if (dy < 0 && startView.getBottom() > viewHeight / 2) {
                        if (boardInfo.curPage != startPos) {
                            //先本地设置当前页，然后通知界面
                            if (boardInfo.imgType == WB_IMG_TYPE.WD_PPTANIM) {
                                WBMgrHelper.getInstance().setCurrentPage(boardInfo.boardID, startPos);
                                mBoardCallback.notifyBoardCurPageChanged(startPos, myUserID);
                            } else {
                                WBMgrHelper.getInstance().setCurrentPage(boardInfo.boardID, startPos);
                                mBoardCallback.notifyBoardCurPageChanged(startPos, myUserID);
                            }
                        }
                    }
                }
            }
        }
    };

    public BoardView(Context context) {
        this(context, null);
    }

    public BoardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor funnels into this one, so init runs exactly once per instance.
     */
    public BoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    /**
     * Builds the view tree: the recycler inside a centered container inside this layout, plus the
     * input bar overlaid at the bottom. It also registers this view with WBMgrHelper.
     */
    private void init() {
        this.mBoardViewAttr = new BoardViewAttr();
        this.mBoardViewToolAttr = new BoardViewToolAttr();
        this.mToolType = WB_SHAPE_TYPE.SHAPE_PEN;
        WBMgrHelper.getInstance().onAddBoardView(this);
        Context context = this.getContext();
        this.mLayoutManager = new WBCustomLayoutManager(context, RecyclerView.VERTICAL);
        this.mAdapter = new WBDocAdapter(context, mWBUIViewCallback);
        // Both scroll axes start off because the default tool is the pen; only setScrollable
        // re-enables the vertical axis, and nothing re-enables the horizontal one.
        this.mLayoutManager.setHorizontallyScrollEnabled(false);
        this.mLayoutManager.setVerticallyScrollEnabled(false);
        this.wbRecycleview = new WBCustomRecycleview(this.getContext());
        initRecycleviewParams();

        this.wbRecycleview.setLayoutManager(mLayoutManager);
        this.wbRecycleview.setAdapter(mAdapter);
        this.wbRecycleview.addOnScrollListener(scrollListener);
        this.wbContainer = new RelativeLayout(context);
        wbContainer.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        wbContainer.setVerticalGravity(Gravity.CENTER_VERTICAL);
        initContainerParams();
        wbContainer.addView(wbRecycleview);
        this.addView(wbContainer);

        // The adapter reports the page pixel size, {width, height}, once a document's size is
        // known; that drives container sizing and the deferred zoom restore.
        mAdapter.setDocSizeListener(new WBDocAdapter.DocSizeListen() {
            @Override
            public void sizeChange(int[] docSize) {
                updateBoardShowSize(docSize);
            }
        });

        // A 50sp-high bar pinned to the bottom edge; it stays invisible until showInputLayout.
        inputLayout = new LinearLayout(getContext());
        inputLayout.setOrientation(LinearLayout.HORIZONTAL);
        inputLayout.setBackgroundColor(Color.parseColor("#f6f6f6"));
        this.addView(inputLayout);
        // addView has already given the bar RelativeLayout params, so the cast and the addRule
        // call work on those.
        LayoutParams lp = (LayoutParams) inputLayout.getLayoutParams();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = (int) AndroidTool.sp2px(getContext(), 50);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        inputLayout.setLayoutParams(lp);
        etInput = new EditText(getContext());
        etInput.setBackgroundColor(Color.parseColor("#ffffff"));
        inputLayout.setVisibility(View.INVISIBLE);
        inputLayout.addView(etInput);
        // Zero width with weight 1 makes the field take all width the send button leaves.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT,1F);
        lp2.setMargins(10,5,10,5);
        etInput.setLayoutParams(lp2);
        Button btn = new Button(getContext());
        btn.setBackgroundColor(Color.parseColor("#3981FC"));
        btn.setText("发送");
        btn.setGravity(Gravity.CENTER);
        btn.setTextColor(Color.WHITE);
        btn.setPadding(10,0,10,0);
        inputLayout.addView(btn);
        lp2 = (LinearLayout.LayoutParams) btn.getLayoutParams();
        lp2.width = LayoutParams.WRAP_CONTENT;
        lp2.height = LayoutParams.MATCH_PARENT;
        btn.setLayoutParams(lp2);

        // Each edit reports the trimmed text with isFinish false; hideInput later sends the final
        // text with true.
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mInputListener != null) {
                    mInputListener.inputText(etInput.getText().toString().trim(), false);
                }
            }
        });


        // hideInput() reports the finished text.
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInput();
            }
        });

    }

    /**
     * Fills and centers the recycler in the container; applied again after resets so it follows
     * the container's new size.
     */
    private void initRecycleviewParams() {
        LayoutParams wbRecycleviewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        wbRecycleviewParams.addRule(CENTER_IN_PARENT);
        wbRecycleview.setLayoutParams(wbRecycleviewParams);
    }

    /**
     * Restores the container to fill this view, undoing the exact page size set by
     * updateBoardShowSize.
     */
    private void initContainerParams() {
        LayoutParams wbContainerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        wbContainerParams.addRule(CENTER_IN_PARENT);
        wbContainer.setLayoutParams(wbContainerParams);
    }

    /**
     * Returning false lets children keep receiving touches while this view still watches every
     * gesture. onTouchEvent returns true so the rest of a gesture reaches this view when no child
     * takes it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        performEvent(event);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        performEvent(event);
        return true;
    }

    /**
     * All gesture tracking is skipped unless the move tool is active.
     */
    private void performEvent(MotionEvent event) {
        if (getBoardViewToolType() != WB_SHAPE_TYPE.SHAPE_MOVE) {
            return;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // Records the start point, the Y translation at that moment, and the current scale as
            // the pinch base.
            case MotionEvent.ACTION_DOWN:
                moveType = MOVE_TYPE_DRAG;
                actionDownX = (int) event.getX();
                actionDownY = (int) event.getY();
                actionDownTranslationY = translationY;
                tempScale = mZoomScale;
                break;
            // Any finger lifting ends the gesture. The pinch scale is committed with sync. If it
            // changed, the scale goes to WBMgrHelper as a percent (1.5 → 150) and to the callback.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                if (setViewScale(tempScale, true)) {
                    //通知用户尺寸发生改变
                    WBMgrHelper.getInstance().setViewScale((int) (mZoomScale * 100));
                    if (mBoardCallback != null) mBoardCallback.notifyViewScaleChanged(mZoomScale);
                }

                tempScale = mZoomScale;
                // A legal final X is committed; otherwise the staged value is reset to the
                // committed one, so the content is set back to its last legal X on the next
                // translation update.
                if (canMoveX) {
                    //最后一次拖动的水平位置合法，才去记录x的偏移
                    canMoveX = false;
                    translationX = tempTranslationX;
                } else {
                    tempTranslationX = translationX;
                }
                // Saves the fractional position of the result and turns vertical list scrolling
                // back on.
                positionCalculate();
                setScrollable(true);
                moveType = MOVE_TYPE_NULL;
                break;
            // A second finger switches to zoom; spacing is read here because two pointers are now
            // present.
            case MotionEvent.ACTION_POINTER_DOWN:
                //放大动作进来
                moveType = MOVE_TYPE_ZOOM;
                mScaleStartSpacing = getSpacing(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Offsets are measured from the finger-down point. X adds to the committed
                // translationX; Y adds to the translation saved at finger down.
                if (moveType == MOVE_TYPE_DRAG) {
                    setScrollable(true);
                    float tempOffsetX = event.getX() - actionDownX;
                    float newTranslationX = translationX + tempOffsetX;
                    float tempOffsetY = event.getY() - actionDownY;
                    float newTranslationY = actionDownTranslationY + tempOffsetY;

                    // X is staged in tempTranslationX and committed on ACTION_UP only if the last
                    // move was legal. Y, taken from its value at ACTION_DOWN, is written straight
                    // into translationY.
                    boolean canX = canMoveX(newTranslationX);
                    this.canMoveX = canX;
                    if (canX) {
                        tempTranslationX = newTranslationX;
                        wbRecycleview.setTranslationX(tempTranslationX);
                    }

                    // A downward finger movement (positive offset) may translate only at the list
                    // top, and any other only at the bottom; canMoveY also bounds both.
                    boolean canY = false;
                    if (tempOffsetY > 0) {
                        canY = contentInTop && canMoveY(newTranslationY);
                    } else {
                        canY = contentInBottom && canMoveY(newTranslationY);
                    }

                    if (canY) {
                        translationY = newTranslationY;
                        wbRecycleview.setTranslationY(translationY);
                    }
                } else if (moveType == MOVE_TYPE_ZOOM) {
                    // List scrolling is disabled while pinching. Example: start spacing 200, now
                    // 300 gives rate 1.5; at mZoomScale 1.2, tempScale is 1.8 after clamping. Only
                    // the view scale changes here; mZoomScale waits for finger up.
                    setScrollable(false);
                    float rate = getSpacing(event) / mScaleStartSpacing;
                    tempScale = rate * mZoomScale;
                    //先判断放大缩小是否越过了边界
                    tempScale = scaleCompare(tempScale);
                    //再同步尺寸
                    localScaleChange(tempScale);
                }
                break;
        }
    }

    /**
     * 计算前两个触摸点的间距
     */
    private float getSpacing(MotionEvent event) {
        // Uses pointer indexes 0 and 1. Callers run only on a second finger down or in zoom mode,
        // which any pointer-up ends, so two pointers exist.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 放大过程中进行的水平移动边界检测
     */
    private boolean canMoveX(float targetX) {
        // Translation is measured from the centered position, so the allowed range is half the
        // overflow. When the content is not wider than the view, every X is rejected.
        if (curWidth > parentWidth) {
            float targetScroll = Math.abs(targetX);
            float maxWidth = (curWidth - parentWidth) / 2;
            return targetScroll <= maxWidth;
        }
        return false;
    }

    /**
     * 垂直方向移动的边界检测，合理的返回true
     */
    private boolean canMoveY(float targetY) {
        // Same rule as canMoveX for height: |Y| must stay within (curHeight − parentHeight) / 2.
        if (curHeight > parentHeight) {
            //当前尺寸才有资格竖向滚动
            float targetScroll = Math.abs(targetY);
            float maxHeight = (curHeight - parentHeight) / 2;
            return targetScroll <= maxHeight;
        }
        return false;
    }

    /**
     * Scaling is about the center, so zoomed content overflows equally above and below. Shifting
     * down by half the overflow meets its top edge with the view top. Example: parent 800 at 1.5×
     * gives 1200, so translation 200.
     */
    private void alignTop() {
        // 如果当前是放大状态
        if (mZoomScale > 1) {
            // 向下偏移，使放大后内容的顶部与视图顶部对齐
            float offsetMarginHeight = (curHeight - parentHeight) / 2;
            // 防止取值的小数点误差
            if ((int) offsetMarginHeight != (int) translationY) {
                translationY = offsetMarginHeight;
                wbRecycleview.setTranslationY(translationY);
            }
        }
    }

    //---------------------------------------BEGIN:尺寸改变后playInfo记录实时数据
    public void positionCalculate() {
        //计算移动的x，y并进行保存，用于滚动半页后，正常的重启还原，同时记录实时的放大缩小率
        //locy=0是正常位置，否则表示偏移值

        float locx = (curWidth - parentWidth) / 2 - translationX;
        // Defaults to the scaled height; replaced by page count × first visible page height when a
        // page view is found.
        float realContentHeight = curHeight;
        float locy = 0;

        // locx is the distance from the scaled content's left edge to the visible left edge.
        // Example: cur 1500, parent 1000, translationX 100 gives 150. Values under 3 px, negatives
        // included, become 0.
        if (locx < 3) {
            //误差，视为正常
            locx = 0;
        }

        if (mAdapter != null && mLayoutManager != null) {
            int startPos = mLayoutManager.findFirstVisibleItemPosition();
            View startView = mLayoutManager.findViewByPosition(startPos);
            if (startView != null) {
                // Pixels scrolled from the top of page 0, taking the first visible page's height
                // for every page. Example: height 1000, position 2, top −300 gives 2300.
                locy = startPos * startView.getHeight() - startView.getTop();
                int docCount = mAdapter.getItemCount();
                realContentHeight = docCount * startView.getHeight();
            }
        }

        // Both become fractions of content size, e.g. 150/1500 = 0.1 and 2300/(5 × 1000) = 0.46,
        // so setPosChange can restore them at any scale.
        float finalX = locx / curWidth;
        float finalY = locy / realContentHeight;

        recordPosChange(finalX, finalY);
        WBMgrHelper.getInstance().setWBCurrentPos(finalX, finalY);
    }

    /**
     * Writes into the shared BoardInfo that zoomRecover reads later. Nothing happens when the
     * board ID is null or unknown to WBMgrHelper.
     */
    private void recordPosChange(float xPos, float yPos) {
        String boardID = mAdapter.getBoardID();
        if (boardID != null) {
            BoardInfo boardInfo = WBMgrHelper.getInstance().getBoardInfo(boardID);
            if (boardInfo != null) {
                boardInfo.xPos = xPos;
                boardInfo.yPos = yPos;
            }
        }
    }

    /**
     * 设置允许的最小值、最大值
     *
     * @param minValue 默认最小值0.2
     * @param maxValue 默认最大值5
     *                 超出0.2到5的范围则返回false，不做修改
     */
    public boolean setViewScaleRange(float minValue, float maxValue) {
        // Equal bounds are rejected too; on any false return the previous range stays.
        if (minValue >= maxValue) {
            return false;
        }

        if ((minValue < 0.2f) || (minValue > 5) || (maxValue < 0.2f) || (maxValue > 5)) {
            //不在常用的值内，属于异常
            return false;
        }

        minScale = minValue;
        maxScale = maxValue;

        return true;
    }

    /**
     * The text is shown in the field by the next showInputLayout. The listener gets every edit and
     * the final text.
     */
    protected void setTextInputListener(String text, TextInputListener listener) {
        this.lastText = text;
        this.mInputListener = listener;
    }

    /**
     * Registers on attach and unregisters on detach and in finalize, keeping WBMgrHelper's set of
     * views in step with the window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.i("BoardView", "onAttachedToWindow:" + this);
        WBMgrHelper.getInstance().onAddBoardView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.i("BoardView", "onDetachedFromWindow:" + this);
        WBMgrHelper.getInstance().onRemoveBoardView(this);
    }
    //---------------------------------------END

    @Override
    protected void finalize() throws Throwable {
        Log.i("BoardView", "finalize:" + this);
        WBMgrHelper.getInstance().onRemoveBoardView(this);
        super.finalize();
    }

    /**
     * setText fires the text watcher, so the listener first receives lastText with isFinish false.
     */
    protected void showInputLayout() {
        etInput.setText(lastText);
        inputLayout.setVisibility(View.VISIBLE);
    }


    public void setPageBackgroundColor(int color) {
        mAdapter.setPageBackgroundColor(color);
    }

    public void setBoardViewCallback(BoardViewCallback callback) {
        mBoardCallback = callback;
    }

    public BoardViewCallback getBoardViewCallback(){
        return mBoardCallback;
    }

    /*****************wbview 相关*****************/

    /**
     * 刷新白板页，页面有可能被清空掉，有可能切换到其他页面
     */
    public void setBoardID(final String boardID, BoardViewAttr boardViewAttr) {
        // Recenters and scrolls to the top (flagged so no position is recorded). It resets scale
        // to 1 without sync, keeping the stored BoardInfo scale for the restore, and resets the
        // container. Two nested posts then reapply recycler params, clear the cached page size,
        // load the board, and arm containerSizeChange for the size callback.
        try {
            //并进行摆正
            posRecover();
            localYScroll = true;
            wbRecycleview.scrollToPosition(0);

            //恢复放大率
            setViewScale(1, false);

            mBoardViewAttr = boardViewAttr;

            initContainerParams();

            wbContainer.post(new Runnable() {
                @Override
                public void run() {
                    initRecycleviewParams();
                    wbRecycleview.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.clearDocSrcSize();
                            mAdapter.setBoardID(boardID);
                            containerSizeChange = true;
                        }
                    });
                }
            });

            CRLog.i("setBoardID:" + boardID);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Width 0 or less is ignored. Current and parent sizes are both set to the page size, matching
     * scale 1, and the container is sized to exactly one page and centered. zoomRecover, run in
     * the posted step, then applies the stored scale.
     */
    private void updateBoardShowSize(int[] doc) {
        if (doc[0] > 0) {
            curWidth = doc[0];
            parentWidth = curWidth;

            curHeight = doc[1];
            parentHeight = curHeight;
            //尺寸处理OK
            LayoutParams workbenchLayoutParams = (LayoutParams) wbContainer.getLayoutParams();
            workbenchLayoutParams.width = (int) parentWidth;
            workbenchLayoutParams.height = (int) parentHeight;
            workbenchLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            wbContainer.setLayoutParams(workbenchLayoutParams);
            wbContainer.post(() -> {
                initRecycleviewParams();
                wbRecycleview.post(new Runnable() {
                    @Override
                    public void run() {

                        //尺寸已经ready，根据记录的数据还原缩放与位置
                        if (containerSizeChange) {
                            containerSizeChange = false;
                            zoomRecover(mAdapter.getBoardID());
                        }
                    }
                });
            });
        }
    }

    protected void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    public void destroyBoardView() {

    }

    public String getBoardID() {
        return mAdapter.getBoardID();
    }

    public void setBoardViewAttr(BoardViewAttr boardViewAttr) {
        mBoardViewAttr = boardViewAttr;
    }

    public BoardViewAttr getBoardViewAttr() {
        return mBoardViewAttr;
    }

    /**
     * Only scrolls the list; this method writes no page number itself.
     */
    public void setBoardViewCurPage(int page) {
        //直接让界面滚动到指定页
        mLayoutManager.scrollToPosition(page);

    }

    /**
     * Reads the page recorded in BoardInfo, falling back to 0 when the board is unknown.
     */
    public int getBoardViewCurPage() {
        //使用实时的进行获取，而不是其他
        String docID = getBoardID();
        BoardInfo boardInfo = WBMgrHelper.getInstance().getBoardInfo(docID);
        if (boardInfo != null) {
            return boardInfo.curPage;
        }

        return 0;
    }

    /*****************工具状态相关*****************/
    // 要设置触摸和拖动缩放等操作事件状态

    public void setBoardViewToolType(WB_SHAPE_TYPE toolType) {
        // Vertical list scrolling is on only for the move tool; other tools leave it off.
        mToolType = toolType;
        setScrollable(mToolType == WB_SHAPE_TYPE.SHAPE_MOVE);
    }

    /**
     * Touches only the vertical axis; horizontal movement comes from translation, never from list
     * scrolling.
     */
    private void setScrollable(boolean enabled) {
        if (mLayoutManager != null) {
            mLayoutManager.setVerticallyScrollEnabled(enabled);
        }
    }

    public WB_SHAPE_TYPE getBoardViewToolType() {
        return mToolType;
    }

    public void setBoardViewToolAttr(BoardViewToolAttr boardViewToolAttr) {
        this.mBoardViewToolAttr = boardViewToolAttr;
    }

    public BoardViewToolAttr getBoardViewToolAttr() {
        return this.mBoardViewToolAttr;
    }

    public void clearCurPage() {
        // Like clearAllPage, undo and redo, this does nothing in read-only mode; the undo and redo
        // state getters report false there.
        if (mBoardViewAttr.readOnly) {
            return; //直接忽略请求
        }
        int curPage = getBoardViewCurPage();
        WBMgrHelper.getInstance().clearShape(this.getBoardID(), curPage);
    }

    public void clearAllPage() {
        if (mBoardViewAttr.readOnly) {
            return; //直接忽略请求
        }

        WBMgrHelper.getInstance().clearShape(this.getBoardID());
    }

    public boolean getRedoEnableState() {
        if (mBoardViewAttr.readOnly) {
            return false; //直接忽略请求
        }

        return WBMgrHelper.getInstance().getRedoEnableState();
    }

    public boolean getUndoEnableState() {
        if (mBoardViewAttr.readOnly) {
            return false; //直接忽略请求
        }

        return WBMgrHelper.getInstance().getUndoEnableState();
    }

    public void undo() {
        if (mBoardViewAttr.readOnly) {
            return; //直接忽略请求
        }
        WBMgrHelper.getInstance().undo();
    }

    public void redo() {
        if (mBoardViewAttr.readOnly) {
            return; //直接忽略请求
        }

        WBMgrHelper.getInstance().redo();
    }

    public void updateBoardExInfo(String boardID, String boardExInfo) {
        WBMgrHelper.getInstance().updateBoardExInfo(boardID, boardExInfo);
    }

    /**
     * Runs the same reset as setBoardID, but first empties the adapter with an empty ID and
     * removes child views. The ID is captured beforehand, so the same board is reloaded after two
     * posts with a fresh size.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        //监听到尺寸发生了变化

        //暂时将port的内容置空，等着进行data提供

        String boardID = mAdapter.getBoardID();

        //并进行摆正
        posRecover();
        localYScroll = true;
        wbRecycleview.scrollToPosition(0);

        //恢复放大率
        setViewScale(1, false);

        mAdapter.setBoardID("");
        wbRecycleview.removeAllViews();

        initContainerParams();

        super.onConfigurationChanged(newConfig);

        wbContainer.post(new Runnable() {
            @Override
            public void run() {
                initRecycleviewParams();
                wbRecycleview.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.clearDocSrcSize();
                        containerSizeChange = true;
                        mAdapter.setBoardID(boardID);
                    }
                });
            }
        });
    }
    //---------------------------------------BEGIN:放大缩小居中相关

    protected void zoomRecover(String docID) {
        // Order matters: recenter, apply the stored scale (or 1) with sync, then move.
        // setPosChange converts fractions with the curWidth that the new scale has just set.
        BoardInfo boardInfo = WBMgrHelper.getInstance().getBoardInfo(docID);
        //摆正位置
        posRecover();
        //还原放大率
        if (boardInfo == null) {
            setViewScale(1, true);
        } else {
            setViewScale(boardInfo.scale, true);
        }

        //移动位置
        if (boardInfo != null) {
            setPosChange(boardInfo.xPos, boardInfo.yPos);
        }
    }

    /**
     * Clamps the scale and, with sync and a non-empty board ID, stores it in BoardInfo. Shrinking,
     * or any result ≤ 1, recenters because old translations may exceed the new bounds. Returns
     * whether the clamped value differs from the previous one. Example: at 5 with max 5,
     * requesting 7 returns false.
     */
    public boolean setViewScale(float scale, boolean sync) {
        //设置放大倍率，返回倍率是否发生了变化
        float oriScale = mZoomScale;

        mZoomScale = scaleCompare(scale);

        String docID = mAdapter.getBoardID();
        if (sync && !TextUtils.isEmpty(docID)) {
            BoardInfo boardInfo = WBMgrHelper.getInstance().getBoardInfo(docID);
            if (boardInfo != null) {
                boardInfo.scale = mZoomScale;
            }
        }
        //如果当前处于缩小阶段，需要进行复位
        if (mZoomScale < oriScale || mZoomScale <= 1.0) {
            posRecover();
        }
        localScaleChange(mZoomScale);
        refreshContentSize();
        alignTop();
        if (oriScale == mZoomScale) {
            return false;
        }

        return true;
    }

    /**
     * 对放大缩小的值域进行比较
     */
    private float scaleCompare(float scale) {
        // Example: with the default range, 0.1 becomes 0.2 and 6 becomes 5.
        if (scale < minScale) {
            return minScale;
        } else if (scale > maxScale) {
            return maxScale;
        } else {
            return scale;
        }
    }

    /**
     * View scaling pivots on the view's center by default, which is what keeps zoom centered.
     */
    private void localScaleChange(float scale) {
        //默认居中，通过放大倍率就能实现居中放大效果
        wbRecycleview.setScaleX(scale);
        wbRecycleview.setScaleY(scale);
    }

    /**
     * Clears committed and staged translation; scale is left as it is.
     */
    private void posRecover() {
        //还原到初始位置
        translationX = 0;
        translationY = 0;
        tempTranslationX = 0;
        wbRecycleview.setTranslationX(translationX);
        wbRecycleview.setTranslationY(translationY);
    }

    private void refreshContentSize() {
        //内容尺寸需要跟着变化
        curWidth = parentWidth * mZoomScale;
        curHeight = parentHeight * mZoomScale;
    }

    public float getViewScale() {
        return this.mZoomScale;
    }

    protected void setPosChange(float xPos, float yPos) {
        // Stores the fractions first. Vertical scrolling is enabled around the programmatic scroll
        // and then set back to match the tool.
        recordPosChange(xPos, yPos);
        setScrollable(true);

        if (mZoomScale > 1) {
            //放大状态下才需要水平偏移
            float centerPosX = (curWidth - parentWidth) / 2 / curWidth;
            // Inverse of positionCalculate. Example: cur 1500, parent 1000, xPos 0.1 gives center
            // 0.1667 and targetX (0.0667) × 1500 ≈ 100. It is applied only within canMoveX bounds.
            float targetX = (centerPosX - xPos) * curWidth;  //x按比例转换
            if (canMoveX(targetX)) {
                translationX = targetX;
                wbRecycleview.setTranslationX(translationX);
            }
        }

        int docSize[] = mAdapter.getDocSrcSize();
        if (docSize[1] > 0) {
            // Fraction × (page count × unscaled page height) gives pixels. Example: 0.46 × 5 ×
            // 1000 = 2300, so page 2 with offset −300. Skipped while the page height is unknown
            // (0).
            float recordY = yPos * (mAdapter.getItemCount() * docSize[1]);
            int startPosition = (int) (recordY / docSize[1]);
            mLayoutManager.scrollToPositionWithOffset(startPosition, -(int) (recordY - (startPosition * docSize[1])));
        }
        setScrollable(mToolType == WB_SHAPE_TYPE.SHAPE_MOVE);
    }

    //---------------------------------------END:放大缩小居中相关
    private WBPageUIView findPageView(int index) {
        // Returns null for pages that are not currently laid out; any child found is cast to
        // WBPageUIView.
        if (mLayoutManager != null) {
            View view = mLayoutManager.findViewByPosition(index);
            if (view != null) {
                return (WBPageUIView)view;
            }
        }
        return null;
    }

    protected void updatePageView(int index) {
        // Only laid-out pages are refreshed; others pick up changes when they are bound again.
        WBPageUIView pageUIView = findPageView(index);
        if(pageUIView == null){
            return;
        }
        pageUIView.updateMarkView();
    }

    protected void notifyWbAddShape(String docID, int index, WBShapeData shapeData, String userID) {
        // Shapes for another board are ignored; docID must be non-null since equals is called on
        // it.
        if (!docID.equals(mAdapter.getBoardID())) {
            //非同一个板书
            return;
        }
        updatePageView(index);
    }

    public BoardInfo getBoardInfo(String boardID){
        return WBMgrHelper.getInstance().getBoardInfo(boardID);
    }

    /**
     * This view itself calls notifyBoardCurPageChanged while scrolling and notifyViewScaleChanged
     * after a pinch.
     */
    public interface BoardViewCallback {
        void notifyBoardCurPageChanged(int page, String userID);

        void notifyMarkException(MarkException exception);

        void notifyUndoEnableChanged(boolean enable);

        void notifyRedoEnableChanged(boolean enable);

        void notifyViewScaleChanged(float scale);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While the bar is visible, a press outside it hides the bar, sends the final text, and
        // swallows the event so the tap doesn't reach the board.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (inputLayout.getVisibility() == View.VISIBLE) {
                if (isShouldHideInput(inputLayout, event)) {
                    hideInput();
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * The hit box is the view's own bounds. Example: top 950, height 50 gives 950 < y < 1000.
     * Points on an edge count as outside. A null view returns false.
     */
    private Boolean isShouldHideInput(View v, MotionEvent event) {
        // getLeft and getTop are relative to this layout, the same frame as the event coordinates
        // here.
        if (v != null) {
            int[] leftTop = {v.getLeft(), v.getTop()};
            int bottom = leftTop[1] + v.getHeight();
            int right = leftTop[0] + v.getWidth();

            if (event.getX() > leftTop[0] && event.getX() < right
                    && event.getY() > leftTop[1] && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Called by the send button and by outside taps; closes the keyboard, hides the bar and
     * reports the trimmed text with isFinish true.
     */
    protected void hideInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
        inputLayout.setVisibility(View.INVISIBLE);
        String inputContent = etInput.getText().toString().trim();
        if(mInputListener != null) {
            mInputListener.inputText(inputContent, true);
        }
    }

    public void saveWBImg(){

    }

    /**
     * isFinish is false for each edit and true when the bar is dismissed.
     */
    protected interface TextInputListener {
        void inputText(String text, boolean isFinish);
    }
}
