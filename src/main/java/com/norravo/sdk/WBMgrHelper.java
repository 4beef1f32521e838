/*
 * Keeps one shared cache of whiteboard boards and their shapes, page by page. Callbacks from
 * RTCMeeting fill this cache, and local edits are sent back through RTCMeeting. Each incoming
 * notification updates mDescMap or mPageDataMap and then asks the registered BoardView objects for
 * the affected board to redraw. Outgoing calls such as addShape, delShape, moveShape and
 * modifyTextShape only send requests and do not touch the shape cache. Undo and redo keep two
 * bounded stacks of WBCacheShapeDataBean entries, replay the inverse operation through those same
 * outgoing calls, and are trimmed when another user edits a shape they refer to. Pen width and
 * colour modes are also held here and turned into concrete values by getPixel and getColor.
 */
package com.norravo.sdk;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;

import com.norravo.sdk.model.BoardInfo;
import com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF;
import com.norravo.sdk.model.WB_SHAPE_TYPE;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 白板管理类
 */

final class WBMgrHelper implements RTCMeetingCallback, WBCallback{
    /**
     * TAG is also the monitor that getInstance locks on, so instance creation is serialized
     * through this one string constant.
     */
    private static final String TAG = "WhiteBoardHelper";

    /**--------------------------------------------单例-----------------------------------------------**/
    private static WBMgrHelper mInstance;

    /**
     * Registering in the constructor means the instance receives RTCMeeting callbacks from the
     * moment it is created until end() unregisters it.
     */
    private WBMgrHelper() {
        RTCMeeting.getInstance().registerCallback(this);
    }
    /**
     * Creates the instance lazily on first call. After end() clears mInstance, the next call
     * builds a fresh instance, which registers itself with RTCMeeting again and starts with empty
     * board caches.
     */
    public static WBMgrHelper getInstance() {
        synchronized (TAG) {
            if(mInstance == null){
                mInstance = new WBMgrHelper();
            }

            return mInstance;
        }
    }


    /**-------------------------------------------View模块---------------------------------------------**/
    //需要同步感知view显示的代理
    private ArrayList<BoardView> mBoardViewList = new ArrayList<>();

    /**
     * A view that is already in the list (by equals) is not added again, so it is still notified
     * once per event.
     */
    protected void onAddBoardView(BoardView boardView){
        if(mBoardViewList.contains(boardView))
            return;

        mBoardViewList.add(boardView);
        CRLog.i("onAddBoardView size:"+mBoardViewList.size());
    }

    /**
     * Removing a view that was never added leaves the list unchanged; only the size is logged.
     */
    protected void onRemoveBoardView(BoardView boardView){
        mBoardViewList.remove(boardView);
        CRLog.i("onRemoveBoardView size:"+mBoardViewList.size());
    }

    protected void clearBoardView(){
        mBoardViewList.clear();
        CRLog.i("clearBoardView size:"+mBoardViewList.size());
    }

    /**
     * Scans the list in order and returns the first registered view whose board id matches. A null
     * or empty id returns null without scanning, so lookups made while mCurBoardId still holds its
     * initial empty value return null.
     */
    protected BoardView getBoardView(String boardID){
        if(TextUtils.isEmpty(boardID))
            return null;

        //遍历找出对应白板层的view
        if(mBoardViewList.size() > 0){
            for (BoardView boardView : mBoardViewList) {
                if(boardID.equals(boardView.getBoardID()))
                    return boardView;
            }
        }

        return null;
    }
    /**-------------------------------------Callback Impl区-----------------------------------------**/

    @Override
    public void enterMeetingRslt(CRVIDEOSDK_ERR_DEF errCode) {
        if(errCode == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR){

        }
    }

    //创建白板层数据回调处理
    @Override
    public void notifyCreateBoard(BoardInfo boardInfo, String userId) {
        // Registers the board description and creates one empty WBPageData per page, keyed 0 to
        // pageCount-1; a board announced with pageCount 3 gets pages 0, 1 and 2. An existing entry
        // with the same id is replaced, which drops its shapes.
        mDescMap.put(boardInfo.boardID, boardInfo);

        HashMap<Integer, WBPageData> pageDatas = new HashMap<>();
        for(int i = 0; i < boardInfo.pageCount; i++){
            WBPageData wbPageData = new WBPageData();
            wbPageData.pageId = i;
            pageDatas.put(i, wbPageData);
        }
        mPageDataMap.put(boardInfo.boardID, pageDatas);
    }

    /**
     * Replaces the whole board set: both caches are emptied, descriptions are reloaded from
     * boardInfos, and the ids are passed to MeetingCallback in the same order. Page contents are
     * not rebuilt here, so mPageDataMap stays empty until notifyWbInitPageDat or notifyCreateBoard
     * fills it for each board.
     */
    @Override
    public void notifyWbInitAllBoardList(String curBoardId, ArrayList<BoardInfo> boardInfos) {
        mDescMap.clear();
        mPageDataMap.clear();

        ArrayList<String> boardIdList = new ArrayList<>();
        for (BoardInfo boardInfo : boardInfos) {
            mDescMap.put(boardInfo.boardID, boardInfo);
            boardIdList.add(boardInfo.boardID);
        }

        mCurBoardId = curBoardId;

        MeetingCallback.getInstance().notifyInitBoardList(boardIdList);
    }

    /**
     * Switching boards clears both history stacks, because their entries target the previous
     * board's shapes. Every registered view hides its input, whichever board it shows.
     */
    @Override
    public void notifyCurrentBoard(String currentBoard, String userId) {
        mCurBoardId = currentBoard;
        clearRedoList();
        clearUndoList();

        for (BoardView boardView : mBoardViewList) {
            boardView.hideInput();
        }
    }

    /**
     * If the closed board was current and other boards remain, one of them is requested as current
     * through setCurrentBoard; which one depends on HashMap iteration order. mCurBoardId is only
     * reassigned by notifyCurrentBoard, notifyWbInitAllBoardList and end, so here it keeps naming
     * the closed board.
     */
    @Override
    public void notifyCloseBoard(String boardID, String userID) {
        mDescMap.remove(boardID);
        mPageDataMap.remove(boardID);

        //如果是当前的层，也同时需要更新下当前层的信息
        if(boardID.equals(mCurBoardId)) {
            if(mDescMap.size() > 0){
                setCurrentBoard(mDescMap.values().iterator().next().boardID);
            }
        }

    }

    /**
     * Ignores unknown boards. Otherwise it appends the new shape to the page's cached list and
     * passes the event to every registered view, not only to views whose board id matches as the
     * other shape callbacks do.
     */
    @Override
    public void notifyWbAddShape(String boardId, int index, WBShapeData shapeData, String userID) {
        if(!mPageDataMap.containsKey(boardId))
            return;

        HashMap<Integer, WBPageData> pageDatas = mPageDataMap.get(boardId);
        if(pageDatas == null || pageDatas.size() < index)
            return;

        WBPageData wbPageData = pageDatas.get(index);
        if (wbPageData != null) {
            wbPageData.shapes.add(shapeData);
        }

        for (BoardView boardView : mBoardViewList) {
            boardView.notifyWbAddShape(boardId, index, shapeData, userID);
        }
    }

    /**
     * The appended bytes go to each cached shape on the page with the given id, and also to undo
     * entries for the same board and shape id, so an undo entry that later resends the shape
     * carries the full data. Only the view that getBoardView returns for this board is redrawn,
     * which is the first one registered for it.
     */
    @Override
    public void notifyWbAppendShapeDat(String boardId, int index, String shapeId, byte[] data, String userID) {
        if(!mPageDataMap.containsKey(boardId))
            return;

        HashMap<Integer, WBPageData> pageDatas = mPageDataMap.get(boardId);
        if(pageDatas == null || pageDatas.size() < index)
            return;

        WBPageData wbPageData = pageDatas.get(index);
        if(wbPageData != null && wbPageData.shapes != null){
            List<WBShapeData> list = wbPageData.shapes;
            for (WBShapeData wbShapeData : list) {
                //追加对应图形的数据
                if(shapeId.equals(wbShapeData.sId)){
                    wbShapeData.appendData(data);
                }
            }

            //同步更新待撤消列表中对应图形的数据
            for (WBCacheShapeDataBean undoBean : mUndoList) {
                WBShapeData shapeData = undoBean.getShapeData();
                if (undoBean.getBoardID().equals(boardId) && shapeData.sId.equals(shapeId)) {
                    shapeData.appendData(data);
                }
            }
        }

        //重画对应页
        BoardView boardView = getBoardView(boardId);
        if(boardView != null)
            boardView.updatePageView(index);
    }

    /**
     * shapeIdsInfo maps a page index to the ids to remove. Each page's list is rebuilt from the
     * shapes that are not named, and null entries are dropped; named shapes go through
     * checkCacheList. Pages with no ids, or with an index at or beyond the page count, are
     * skipped. Example: {1: ["a"]} on page 1 holding [a, b, null] leaves [b], passes a to
     * checkCacheList and redraws page 1.
     */
    @Override
    public void notifyWbDelShape(String boardId, HashMap<Integer, ArrayList<String>> shapeIdsInfo, String userID) {
        if (!mPageDataMap.containsKey(boardId)) {
            return;
        }

        HashMap<Integer, WBPageData> pageDatas = mPageDataMap.get(boardId);
        if(pageDatas == null || pageDatas.size() <= 0)
            return;

        BoardView boardView = getBoardView(boardId);

        Set<Integer> pageIndexes = shapeIdsInfo.keySet();
        for (Integer pageIndex : pageIndexes) {
            ArrayList<String> shapeIds = shapeIdsInfo.get(pageIndex);
            if(shapeIds == null || shapeIds.size() <= 0)
                continue;

            if(pageDatas.size() <= pageIndex)
                continue;

            WBPageData wbPageData = pageDatas.get(pageIndex);
            ArrayList<WBShapeData> tempList = new ArrayList<>();
            List<WBShapeData> list = wbPageData.shapes;
            for (WBShapeData wbShapeData : list) {
                if(wbShapeData == null)
                    continue;

                if(shapeIds.contains(wbShapeData.sId)){
                    checkCacheList(userID, wbShapeData);

                }else{
                    tempList.add(wbShapeData);
                }
            }
            wbPageData.shapes = tempList;

            //重新绘制对应新信息
            if(boardView != null){
                boardView.updatePageView(pageIndex);
            }
        }
    }

    /**
     * Merges the received pages into the board's page map by pageId, creating the map if the board
     * has none yet. A page sent again replaces the cached one, and other pages are kept. Every
     * view showing this board then rebuilds from the data.
     */
    @Override
    public void notifyWbInitPageDat(String boardId, List<WBPageData> pageDatas) {
        HashMap<Integer, WBPageData> pageDataHashMap = mPageDataMap.get(boardId);
        if(pageDataHashMap == null)
            pageDataHashMap = new HashMap<>();

        for (WBPageData pageData : pageDatas) {
            pageDataHashMap.put(pageData.pageId, pageData);
        }

        mPageDataMap.put(boardId, pageDataHashMap);

        //重新绘制下来的白板层，用以通知重绘
        for (BoardView boardView : mBoardViewList) {
            if(boardId.equals(boardView.getBoardID())) {
                boardView.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sets the new attribute on each cached shape with the matching id and passes it to
     * checkCacheList. An unknown board or a missing page ends the call before any redraw. Views
     * showing the board redraw only the given page.
     */
    @Override
    public void notifyWbModifyShapeAttr(String boardId, int pageIndex, String shapeId, String attr, String userID) {
        if(!mPageDataMap.containsKey(boardId))
            return;

        HashMap<Integer, WBPageData> pageDatas = mPageDataMap.get(boardId);
        if(pageDatas == null || pageDatas.size() <= 0)
            return;

        WBPageData wbPageData = pageDatas.get(pageIndex);
        if(wbPageData == null)
            return;

        List<WBShapeData> list = wbPageData.shapes;
        for (WBShapeData shapeData : list) {
            if (shapeData.sId.equals(shapeId)) {
                shapeData.setAttr(attr);
                checkCacheList(userID, shapeData);
            }
        }

        //重新绘制对应指定页
        for (BoardView boardView : mBoardViewList) {
            if(boardId.equals(boardView.getBoardID())) {
                boardView.updatePageView(pageIndex);
            }
        }
    }

    /**
     * Positions are first indexed by shape id, so if two entries share an id the later one wins.
     * Each matching cached shape takes the new left and top and goes through checkCacheList.
     * lastLeft and lastTop are not changed here.
     */
    @Override
    public void notifyWbMoveShape(String boardId, int index, ArrayList<WBShapePos> shapePosArray, String srcUserID) {
        if(!mPageDataMap.containsKey(boardId))
            return;

        HashMap<Integer, WBPageData> pageDatas = mPageDataMap.get(boardId);
        if(pageDatas == null || pageDatas.size() <= 0)
            return;

        WBPageData wbPageData = pageDatas.get(index);
        if(wbPageData == null)
            return;

        HashMap<String, WBShapePos> posMap = new HashMap<>();
        for (WBShapePos wbShapePos : shapePosArray) {
            posMap.put(wbShapePos.sId, wbShapePos);
        }

        List<WBShapeData> list = wbPageData.shapes;
        for (WBShapeData wbShapeData : list) {
            if(posMap.containsKey(wbShapeData.sId)){
                WBShapePos pos = posMap.get(wbShapeData.sId);
                if(pos != null){
                    wbShapeData.left = pos.left;
                    wbShapeData.top = pos.top;
                    checkCacheList(srcUserID, wbShapeData);
                }
            }
        }

        //重新绘制对应指定页
        for (BoardView boardView : mBoardViewList) {
            if(boardId.equals(boardView.getBoardID())) {
                boardView.updatePageView(index);
            }
        }
    }

    /**
     * The local user's own position echoes are skipped. Positions from other users move only views
     * for this board that have followPage set.
     */
    @Override
    public void notifyWbCurrentPos(String boardId, float posX, float posY, String userId) {
        String myUserID = RTCMeeting.getInstance().getMyUserID();
        //过滤自身消息回调
        if(myUserID.equals(userId))
            return;

        for (BoardView boardView : mBoardViewList) {
            if(boardId.equals(boardView.getBoardID())){
                if(boardView.getBoardViewAttr().followPage){
                    boardView.setPosChange(posX, posY);
                }
            }
        }

    }

    /**
     * scale arrives as an integer and is divided by 100, so 150 becomes 1.5f. Only views for this
     * board with followScale set apply it, and their callback hears the resulting view scale only
     * when setViewScale returns true.
     */
    @Override
    public void notifyViewScaleChanged(String boardId, int scale, String userId) {
        String myUserID = RTCMeeting.getInstance().getMyUserID();
        //过滤自身消息回调
        if(myUserID.equals(userId))
            return;

        for (BoardView boardView : mBoardViewList) {
            if(boardId.equals(boardView.getBoardID())){
                if(boardView.getBoardViewAttr().followScale){
                    if(boardView.setViewScale(scale/100.0f, true) && boardView.getBoardViewCallback() != null)
                        boardView.getBoardViewCallback().notifyViewScaleChanged(boardView.getViewScale());
                }
            }
        }

    }

    /**-------------------------------------业务逻辑区-----------------------------------------**/
    private static final int CACHE_LIMIT = 10;

    //模型缓存数据
    private HashMap<String, HashMap<Integer, WBPageData>> mPageDataMap = new HashMap<>();
    /**
     * mPageDataMap maps board id to page index to page data, and mDescMap maps board id to
     * description. Both are filled by the callbacks above and emptied by notifyWbInitAllBoardList
     * and end. CACHE_LIMIT caps each history list at 10 entries.
     */
    private HashMap<String, BoardInfo> mDescMap = new HashMap<>();

    /**
     * Starts empty, and getBoardView returns null for an empty id, so the current-board helpers
     * below do nothing until a board has been made current.
     */
    private String mCurBoardId = "";

    //图形属性
    private WB_SHAPE_TYPE mShapeType = WB_SHAPE_TYPE.SHAPE_PEN;
    private WB_SHAPE_TYPE mLastShapeType = WB_SHAPE_TYPE.SHAPE_PEN;
    private int mCurPixelMode = 0;//笔直径大小:0=细,1=中,2=粗
    private int mCurColorMode = 2;//0=白,1=灰,2=红,3=橙,4=黄,5=绿,6=青,7=蓝,8=紫,9=粉

    //缓存操作数
    private ArrayList<WBCacheShapeDataBean> mUndoList = new ArrayList<>();
    /**
     * The end of each list is its top: undo and redo both take the last element. An entry moves
     * between the two lists as it is undone and redone, and its stored action or values are
     * flipped each time it is replayed.
     */
    private ArrayList<WBCacheShapeDataBean> mRedoList = new ArrayList<>();

    /**
     * 获取指定页的缓存数据
     * @param boardId 白板层id
     * @param pageIndex 对应页索引
     * @return WBPageData
     */
    private WBPageData getWbPageData(String boardId, int pageIndex){
        // Returns the cached page when pageIndex is within 0..size-1. A larger index creates a new
        // WBPageData and stores it under the pageId it was constructed with, not under pageIndex.
        // An unknown board returns null.
        WBPageData wbPageData = null;
        HashMap<Integer, WBPageData> pageDatas = mPageDataMap.get(boardId);
        if(pageDatas != null){
            if(pageIndex <= pageDatas.size() - 1){
                wbPageData = pageDatas.get(pageIndex);
            }else{//新创建页
                wbPageData = new WBPageData();
                pageDatas.put(wbPageData.pageId, wbPageData);
            }
        }

        return wbPageData;
    }

    /**
     * 获取已创建的所有白板层
     * @return 白板层列表
     */
    public ArrayList<BoardInfo> getAllBoard(){
        // Returns a new list, so callers can change it without affecting mDescMap. Its order
        // follows HashMap iteration and is not defined.
        ArrayList<BoardInfo> list = new ArrayList<>();
        list.addAll(mDescMap.values());
        return list;
    }

    /**
     * 获取指定白板层的缓存数据
     * @param boardId 白板层ID
     * @return Map<页索引，页数据>
     */
    public HashMap<Integer, WBPageData> getPageDatas(String boardId){
        // Returns the cached map itself, so changes made by the caller alter the same data the
        // callbacks work on. Returns null for an unknown board.
        if(!mPageDataMap.containsKey(boardId))
            return null;

        return mPageDataMap.get(boardId);
    }

    /**
     * 获取指定白板层的信息
     * @param boardID 白板层
     * @return
     */
    public BoardInfo getBoardInfo(String boardID){
        // Returns null for an unknown id. getCurrentBoardInfo relies on this whenever mCurBoardId
        // names a board that is no longer in mDescMap.
        if(!mDescMap.containsKey(boardID))
            return null;

        return mDescMap.get(boardID);
    }

    /**
     * 获取当前白板层信息
     * @return 当前白板层信息
     */
    public BoardInfo getCurrentBoardInfo(){
        return getBoardInfo(mCurBoardId);
    }

    public int getCurPixelMode() {
        return mCurPixelMode;
    }

    public void setCurPixelMode(int pixelMode) {
        this.mCurPixelMode = pixelMode;
    }

    public int getCurColorMode() {
        return mCurColorMode;
    }

    public void setCurColorMode(int colorMode) {
        this.mCurColorMode = colorMode;
    }

    public WB_SHAPE_TYPE getCurShapeType() {
        return mShapeType;
    }

    public void setCurShapeType(WB_SHAPE_TYPE shapeType) {
        this.mShapeType = shapeType;
    }

    public WB_SHAPE_TYPE getLastShapeType() {
        return mLastShapeType;
    }

    public void setLastShapeType(WB_SHAPE_TYPE lastShapeType) {
        this.mLastShapeType = lastShapeType;
    }

    //撤消执行相关动作
    public void undo(){
        //取出待撤消的操作
        if(mUndoList.size() > 0){
            // Takes the newest entry, pushes it onto the redo list first (dropping the oldest redo
            // entry beyond 10), then replays its inverse. For a shape the user added, the entry
            // holds ADD: addCacheAction flips it to DEL and sends a delete. A later redo sees DEL,
            // so delCacheAction flips it back to ADD and resends the shape.
            int index = mUndoList.size() - 1;
            WBCacheShapeDataBean cacheShapeData = mUndoList.get(index);
            //缓存这一步操作，以便可以用重做调用
            mRedoList.add(cacheShapeData);
            if(mRedoList.size() > CACHE_LIMIT){
                mRedoList.remove(0);
            }

            //执行相关的撤消动作
            WB_SHAPE_ACTION action = cacheShapeData.getShapeAction();
            // Each helper sends the inverse request and also rewrites the entry, either by
            // flipping ADD and DEL or by swapping the current and last values. Because of this,
            // the same entry replays the opposite change when it is redone.
            switch (action){
                case ADD:
                    addCacheAction(cacheShapeData);
                    break;
                case DEL:
                    delCacheAction(cacheShapeData);
                    break;
                case MOVE:
                    moveCacheAction(cacheShapeData);
                    break;
                case MODIFY:
                    modifyCacheAction(cacheShapeData);
                    break;

                default:
                    break;
            }

            //从缓存待撤消列表中移除相关已撤消数据
            mUndoList.remove(index);

            //发送撤消列表已变更通知
            getInstance().notifyUndoChange();
            //发送重做列表已变更通知
            getInstance().notifyRedoChange();
        }
    }

    //重做执行相关动作
    public void redo(){
        // Replays the newest redo entry. Its action was already flipped by undo, so replaying it
        // reapplies the original change. The entry then goes back on the undo list through
        // addUndoList, which also sends the undo notification, before it leaves the redo list.
        if(mRedoList.size() > 0){
            int index = mRedoList.size() - 1;
            WBCacheShapeDataBean cacheShapeData = mRedoList.get(index);
            //执行相关的重做动作
            WB_SHAPE_ACTION action = cacheShapeData.getShapeAction();
            switch (action){
                case ADD:
                    addCacheAction(cacheShapeData);
                    break;
                case DEL:
                    delCacheAction(cacheShapeData);
                    break;
                case MOVE:
                    moveCacheAction(cacheShapeData);
                    break;
                case MODIFY:
                    modifyCacheAction(cacheShapeData);
                    break;

                default:
                    break;
            }

            addUndoList(cacheShapeData);

            //从缓存待重做列表中移除相关已重做数据
            mRedoList.remove(index);

            //发送重做列表已变更通知
            getInstance().notifyRedoChange();
        }
    }

    /**
     * 修改类缓存撤消（修改的文本属性数据，改其属性值）
     * @param cacheShapeData 线条属性
     */
    private void modifyCacheAction(WBCacheShapeDataBean cacheShapeData){
        // Sends the stored lastAttr, then swaps attr and lastAttr locally. Example: with attr B
        // and lastAttr A, undo sends A and leaves attr A and lastAttr B, so the following redo
        // sends B.
        WBShapeData shapeData = cacheShapeData.getShapeData();
        modifyTextShape(cacheShapeData.getBoardID(), cacheShapeData.getPage(), shapeData.sId, shapeData.lastAttr);
        //互换对应属性
        String attr = shapeData.getAttr();
        shapeData.setAttr(shapeData.lastAttr);
        shapeData.lastAttr = attr;
    }

    /**
     * 删除类缓存撤消（加上要撤消）
     * @param cacheShapeData
     */
    private void delCacheAction(WBCacheShapeDataBean cacheShapeData){
        // Undoing a delete sends the stored shape again with addShape and turns the entry into
        // ADD, so its next replay deletes the shape.
        cacheShapeData.setShapeAction(WB_SHAPE_ACTION.ADD);
        addShape(cacheShapeData.getBoardID(), cacheShapeData.getPage(), cacheShapeData.getShapeData());
    }

    /**
     * 添加类缓存撤消（删除对应要撤消id节点）
     * @param cacheShapeData
     */
    private void addCacheAction(WBCacheShapeDataBean cacheShapeData){
        // Undoing an add sends a delete for the shape id on the stored page and turns the entry
        // into DEL, so its next replay adds the shape again.
        cacheShapeData.setShapeAction(WB_SHAPE_ACTION.DEL);
        delShape(cacheShapeData.getBoardID(), cacheShapeData.getShapeData().sId, cacheShapeData.getPage());
    }

    /**
     * 移动类缓存撤消（互换对应值）
     * @param cacheShapeData
     */
    private void moveCacheAction(WBCacheShapeDataBean cacheShapeData){
        // Works like modifyCacheAction but for position: it sends lastLeft and lastTop, then swaps
        // them with left and top. Example: with left 10 and lastLeft 40, undo sends 40 and stores
        // left 40 and lastLeft 10, so redo sends 10.
        WBShapeData shapeData = cacheShapeData.getShapeData();
        moveShape(cacheShapeData.getBoardID(), cacheShapeData.getPage(), shapeData.sId, shapeData.lastLeft, shapeData.lastTop);
        //互换对应属性
        int left = shapeData.left;
        int top = shapeData.top;
        shapeData.left = shapeData.lastLeft;
        shapeData.top = shapeData.lastTop;
        shapeData.lastLeft = left;
        shapeData.lastTop = top;
    }

    /**
     * 删除多条图形
     * @param boardId 白板层id
     * @param id 图形id
     * @param pageIndex 页索引
     */
    protected void delShape(String boardId, String id, int pageIndex){
        //图形相关操作都以页为操作对象
        HashMap<Integer, ArrayList<String>> ids = new HashMap<>();
        // RTCMeeting.delShape takes a map from page index to an id list, so the single id is
        // wrapped as {pageIndex: [id]}.
        ArrayList<String> shapeIds = new ArrayList<>();
        shapeIds.add(id);
        ids.put(pageIndex, shapeIds);
        RTCMeeting.getInstance().delShape(boardId, ids);
    }

    /**
     * 清空未处理的撤销列表
     */
    public void clearUndoList(){
        // Also tells the current board's view that undo is no longer available.
        mUndoList.clear();
        //发送撤消列表已变更通知
        notifyUndoChange();
    }

    //添加撤消数据
    public void addUndoList(String boardID, int page, WBShapeData data, WB_SHAPE_ACTION action){
        // Records a local action for later undo. The action names the change that was made, and
        // undo later applies its inverse.
        WBCacheShapeDataBean undoShapeData = new WBCacheShapeDataBean();
        undoShapeData.setBoardID(boardID);
        undoShapeData.setPage(page);
        undoShapeData.setShapeData(data);
        undoShapeData.setShapeAction(action);

        addUndoList(undoShapeData);
    }

    /**
     * Pushes onto the top and drops the oldest entry once the list exceeds CACHE_LIMIT, so the
     * eleventh push removes the first. The redo list is left as it is.
     */
    private void addUndoList(WBCacheShapeDataBean cacheShapeData){
        mUndoList.add(cacheShapeData);
        if(mUndoList.size() > CACHE_LIMIT){
            mUndoList.remove(0);
        }

        //发送撤消列表已变更通知
        notifyUndoChange();
    }

    /**
     * 其他用户操作了指定图形时，丢弃待撤消列表及待重做列表中该图形最后一次出现及之前的数据
     * @param userID 操作用户id
     * @param shapeData 图形数据
     */
    private void checkCacheList(String userID, WBShapeData shapeData){
        // Only changes made by other users trim the history. Each list is rebuilt keeping only the
        // entries after the last one for this shape id; the copy is cleared at every match. For
        // undo [a, b, a, c] and shape a, the result is [c]. If the id does not occur, the list
        // comes back unchanged, but listeners are still notified.
        String myUserID = RTCMeeting.getInstance().getMyUserID();
        if (!myUserID.equals(userID)) {
            ArrayList<WBCacheShapeDataBean> keptUndoList = new ArrayList<>();
            //一旦对应图形产生异动，需删除本地缓存内的相关待撤消数据，以避免撤消不符合预期
            for (WBCacheShapeDataBean undoBean : mUndoList) {
                keptUndoList.add(undoBean);
                if(undoBean.getShapeData().sId.equals(shapeData.sId)){
                    keptUndoList.clear();
                }
            }
            //删除相关无效数据
            mUndoList.clear();
            mUndoList.addAll(keptUndoList);
            //发送撤消列表已变更通知
            notifyUndoChange();

            ArrayList<WBCacheShapeDataBean> keptRedoList = new ArrayList<>();
            for (WBCacheShapeDataBean redoBean : mRedoList) {
                keptRedoList.add(redoBean);
                if(redoBean.getShapeData().sId.equals(shapeData.sId)){
                    keptRedoList.clear();
                }
            }
            //删除相关无效数据
            mRedoList.clear();
            mRedoList.addAll(keptRedoList);
            //发送重做列表已变更通知
            notifyRedoChange();
        }
    }

    /**
     * Notifies only the view registered for mCurBoardId, and only when that view has a callback.
     * With no current view, the notification is dropped, and the state can still be read through
     * getUndoEnableState.
     */
    public void notifyUndoChange(){
        //撤消信息变更的通知
        BoardView boardView = getBoardView(mCurBoardId);
        if(boardView == null)
            return;

        BoardView.BoardViewCallback boardViewCallback = boardView.getBoardViewCallback();
        if(boardViewCallback == null)
            return;

        boardViewCallback.notifyUndoEnableChanged(mUndoList.size() > 0 ? true : false);
    }

    public void clearRedoList(){
        mRedoList.clear();
        notifyRedoChange();
    }

    /**
     * Follows the same rules as notifyUndoChange, but for the redo list.
     */
    public void notifyRedoChange(){
        //重做信息变更的通知
        BoardView boardView = getBoardView(mCurBoardId);
        if(boardView == null)
            return;

        BoardView.BoardViewCallback boardViewCallback = boardView.getBoardViewCallback();
        if(boardViewCallback == null)
            return;

        boardViewCallback.notifyRedoEnableChanged(mRedoList.size() > 0 ? true : false);
    }

    /**
     * Returns true when at least one entry can be redone. getUndoEnableState makes the same check
     * on the undo list.
     */
    public boolean getRedoEnableState(){
        return mRedoList.size() > 0 ? true : false;
    }

    public boolean getUndoEnableState(){
        return mUndoList.size() > 0 ? true : false;
    }

    /**
     * 设置view缩放
     * @param scale 缩放值
     */
    public void setViewScale(int scale) {
        // The scale is sent only when the current board has a registered view whose attributes set
        // asyncScale; otherwise nothing is sent.
        BoardView boardView = getBoardView(mCurBoardId);
        if(boardView == null)
                return;

        if(boardView.getBoardViewAttr().asyncScale) {
            RTCMeeting.getInstance().setWBScale(mCurBoardId, scale);
        }
    }

    /**
     * 设置当前位置坐标到远端
     * @param x x轴位置
     * @param y y轴位置
     */
    public void setWBCurrentPos(float x, float y) {
        // Uses the same gate as setViewScale, but checks asyncPage. The position is sent for
        // mCurBoardId, not for a board passed in.
        BoardView boardView = getBoardView(mCurBoardId);
        if(boardView == null)
            return;

        if(boardView.getBoardViewAttr().asyncPage) {
            RTCMeeting.getInstance().setWBCurrentPos(mCurBoardId, x, y);
        }
    }

    /**
     * 更新白板层的扩展信息
     * @param boardId 层id
     * @param info 扩展信息
     */
    public void updateBoardExInfo(String boardId, String info) {
        // Passes the info straight to RTCMeeting; mDescMap is not updated here.
        RTCMeeting.getInstance().updateBoardExInfo(boardId, info);
    }

    /**
     * 关闭白板层
     * @param boardID 层id
     */
    public void closeBoard(String boardID){
        // Only sends the request; the cache drops the board in notifyCloseBoard.
        RTCMeeting.getInstance().closeBoard(boardID);
    }

    /**
     * 设置当前白板层
     * @param boardId 层id
     */
    public void setCurrentBoard(String boardId) {
        // Only sends the request; mCurBoardId and the history lists are changed in
        // notifyCurrentBoard.
        RTCMeeting.getInstance().setCurrentBoard(boardId);
    }

    /**
     * 获取当前活动白板层
     * @return 当前活动层id
     */
    public String getCurWb() {
        // Reads the current board from RTCMeeting, not from mCurBoardId.
        return RTCMeeting.getInstance().getCurrentBoard();
    }

    /**
     * 设置活动页
     * @param boardID 白板层id
     * @param page 页索引
     */
    public void setCurrentPage(String boardID, int page){
        // Reports the page change, with the local user id, to the callback of the current board's
        // view, even when boardID names another board. The cached curPage is then updated through
        // onSetCurrentPage. No request is sent to RTCMeeting here.
        BoardView boardView = getBoardView(mCurBoardId);
        if(boardView != null && boardView.getBoardViewCallback() != null) {
            boardView.getBoardViewCallback().notifyBoardCurPageChanged(page, RTCMeeting.getInstance().getMyUserID());
        }

        onSetCurrentPage(boardID, page);
    }

    /**
     * Updates the cached BoardInfo in place; an unknown board is ignored.
     */
    public void onSetCurrentPage(String boardID, int page){
        BoardInfo boardInfo = getBoardInfo(boardID);
        if(boardInfo != null && boardInfo.curPage != page)
            boardInfo.curPage = page;
    }

    //添加图形
    protected void addShape(String boardId, int page, WBShapeData shapeData){
        // Sends the shape to RTCMeeting; the local cache gains shapes only through
        // notifyWbAddShape.
        RTCMeeting.getInstance().addShape(boardId, page, shapeData);
    }

    //绘制笔续绘
    protected void appendShape(String boardId, int page, String shapeId, byte[] data){
        // Sends extra stroke bytes for an existing shape id; notifyWbAppendShapeDat applies such
        // bytes to the cache.
        RTCMeeting.getInstance().appendShapeDat(boardId, page, shapeId, data);
    }

    /**
     * 修改文本属性数据
     * @param boardId 白板层id
     * @param page 对应页索引
     * @param shapeId 图形id
     * @param attr 属性值
     */
    public void modifyTextShape(String boardId, int page, String shapeId, String attr){
        // Sends a new attribute string. modifyCacheAction also uses it to send the previous value
        // during undo and redo.
        RTCMeeting.getInstance().modifyShapeAttr(boardId, page, shapeId, attr);
    }

    /**
     * 移动图形位置
     * @param boardId 白板层id
     * @param currentPageIndex 活动页索引
     * @param sId 图形id
     * @param left 屏幕左边距
     * @param top 屏幕顶边距
     */
    public void moveShape(String boardId, int currentPageIndex, String sId, int left, int top) {
        // Wraps one position in the list form that RTCMeeting.moveShape takes. moveCacheAction
        // uses it to send back the stored previous position.
        ArrayList<WBShapePos> shapePosArray = new ArrayList<>();
        WBShapePos wbShapePos = new WBShapePos();
        wbShapePos.sId = sId;
        wbShapePos.left = left;
        wbShapePos.top = top;
        shapePosArray.add(wbShapePos);
        RTCMeeting.getInstance().moveShape(boardId, currentPageIndex, shapePosArray);
    }

    /**
     * 清空所有已创建完好的图形内容
     * WARNING: 清空远端内容，慎用
     */
    public void clearShape(String boardId) {
        // Collects the ids of all cached shapes on all pages of the board and sends them in one
        // delete request, keyed by each page's pageId. Unlike the single-page overload, it leaves
        // the undo and redo history as it is.
        if (!mPageDataMap.containsKey(boardId)) {
            return;
        }

        HashMap<Integer, ArrayList<String>> ids = new HashMap<>();
        HashMap<Integer, WBPageData> pageDatas = mPageDataMap.get(boardId);
        Set<Integer> pageIndexes = pageDatas.keySet();
        for (Integer pageIndex : pageIndexes) {
            ArrayList<String> shapeIds = new ArrayList<>();
            WBPageData wbPageData = pageDatas.get(pageIndex);
            if(wbPageData != null){
                List<WBShapeData> shapes = wbPageData.shapes;
                for (WBShapeData shape : shapes) {
                    shapeIds.add(shape.sId);
                }
                ids.put(wbPageData.pageId, shapeIds);
            }
        }
        RTCMeeting.getInstance().delShape(boardId, ids);
    }

    /**
     * 清空活动页相关图形内容
     * @param boardId 白板层id
     * @param pageIndex 页索引
     */
    public void clearShape(String boardId, int pageIndex) {
        // History is cleared first, even when the board or page turns out to be unknown. A page
        // index at or beyond the page count ends the call. Otherwise the page's non-null shape ids
        // are sent in one delete request keyed by the page's pageId.
        clearUndoList();
        clearRedoList();

        if (!mPageDataMap.containsKey(boardId)) {
            return;
        }

        HashMap<Integer, ArrayList<String>> ids = new HashMap<>();
        HashMap<Integer, WBPageData> pageDatas = mPageDataMap.get(boardId);
        if(pageDatas == null)
            return;

        if(pageIndex >= pageDatas.size())
            return;

        WBPageData wbPageData = pageDatas.get(pageIndex);
        ArrayList<String> shapeIds = new ArrayList<>();
        if(wbPageData != null){
            List<WBShapeData> shapes = wbPageData.shapes;
            for (WBShapeData shape : shapes) {
                if(shape == null){
                    Log.d("", "clearShape shape:"+shape);
                    continue;
                }
                shapeIds.add(shape.sId);
            }
            ids.put(wbPageData.pageId, shapeIds);
            RTCMeeting.getInstance().delShape(boardId, ids);
        }
    }

    /**
     * Maps the width mode to a pixel size: 0 gives 1, 1 gives 2, 2 gives 4 and 3 gives 8. Any
     * other value falls back to 1.
     */
    public int getPixel() {
        int pixel = 0;
        switch (mCurPixelMode){
            case 1:
                pixel = 2;
                break;
            case 2:
                pixel = 4;
                break;
            case 3:
                pixel = 8;
                break;

            case 0:
            default:
                pixel = 1;
                break;
        }
        return pixel;
    }

    /**
     * Looks up the colour string for modes 0 to 9. Any other mode keeps the initial value, which
     * equals the string for mode 2.
     */
    public String getColor() {
        String color = "#FF0000";
        switch (mCurColorMode){
            case 0:
                color = "#F0F0F0";
                break;
            case 1:
                color = "#7B7B7B";
                break;
            case 2:
                color = "#FF0000";
                break;
            case 3:
                color = "#FF6B00";
                break;
            case 4:
                color = "#FFB800";
                break;
            case 5:
                color = "#68DB00";
                break;
            case 6:
                color = "#00DDFF";
                break;
            case 7:
                color = "#007FFF";
                break;
            case 8:
                color = "#BD00FF";
                break;
            case 9:
                color = "#FF00F4";
                break;
        }
        return color;
    }

    /**
     * Multiplies by the display's scaledDensity and adds 0.5 before the int cast, which rounds
     * positive results to the nearest pixel: 15 at scaledDensity 1.5 gives 22.5 + 0.5 = 23.
     */
    public int sp2px(Context context, float fontSize){
        return (int) (fontSize * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * Reads pointNum (x, y) pairs of shorts and builds a Point from each pair. The stream is cast
     * to WBDataInputStream. A failed cast or a read error is caught and printed, and the points
     * read so far are returned, so a short stream gives a shorter list. A pointNum of 0 or less
     * returns an empty list.
     */
    protected ArrayList<Point> parseData(DataInputStream in, int pointNum){
        int index = 0;
        ArrayList<Point> points = new ArrayList<>();
        try {
            WBDataInputStream wbIn = (WBDataInputStream) in;
            while(index ++ < pointNum){
                short px = wbIn.readShort();
                short py = wbIn.readShort();
                Point point = new Point(px,py);
                points.add(point);
                if(points.size() >= pointNum)
                    break;
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return points;
    }

    /**
     * Unregisters from RTCMeeting, drops the instance, and clears the current id and both board
     * caches, so the next getInstance starts over. The registered views and the undo and redo
     * lists stay on this old object and are not cleared here.
     */
    public void end(){
        RTCMeeting.getInstance(). unregisterCallback(this);
        mInstance = null;
        mCurBoardId = "";
        mDescMap.clear();
        mPageDataMap.clear();
    }

    /**
     * Returns the same fixed value on every call.
     */
    public int getDefaultFontSize(){
        return 45;
    }
}
