/*
 * Supplies one WBPageUIView per page of the current board, reading page count, board info and page
 * data from the WBMgrHelper singleton. Binding sizes each page as the recorded source document
 * size times the board view's scale, then posts the page fill to the item view so it runs after
 * the new layout params are set. The first bind of page 0 while no size is recorded copies the
 * size from that page view and reports it through DocSizeListen; clearDocSrcSize re-arms this.
 */
package com.norravo.sdk

import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.norravo.sdk.model.BoardInfo
import com.norravo.sdk.model.WB_IMG_TYPE
import com.norravo.sdk.model.WB_TYPE

internal class WBDocAdapter(// context
    private val context: Context, // 画板页面回调接口
    private val mCallback: WBPageUIView.WBUIViewCallback
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // 文档尺寸变化监听
    private var mDocSizeListener: DocSizeListen? = null
    // 当前boardID
    private var mBoardID: String? = null
    // 页面背景色
    private var bgPageColor: String? = ""
    /**
     * Index 0 is width, index 1 height, unscaled; a zero width means unknown, and bound pages then
     * keep MATCH_PARENT.
     */
    private var docSrcSize = IntArray(2) // 记录原始文档尺寸

    // 是否需要间距
    private var needMargin = true

    public override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutParams: RelativeLayout.LayoutParams =
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val pageView: WBPageUIView = WBPageUIView(this.context, mCallback)
        pageView.setLayoutParams(layoutParams)
        if (!TextUtils.isEmpty(bgPageColor)) {
            // bgPageColor holds the decimal text of a colour int, so toInt recovers it; e.g. -1 is
            // stored as "-1".
            pageView.setPageBackgroundColor(bgPageColor!!.toInt())
        }
        return DocHolder(pageView, viewGroup)
    }

    public override fun getItemCount(): Int {
        val boardInfo: BoardInfo? = WBMgrHelper.getInstance().getBoardInfo(mBoardID)
        if (boardInfo != null) {
            CRLog.i("setPageInfo mBoardID:" + mBoardID + " getItemCount:" + boardInfo.pageCount)
            return boardInfo.pageCount
        }
        return 0
    }

    public fun setBoardID(boardID: String?) {
        // A null or unchanged ID is ignored, so setting the same board again neither recomputes
        // needMargin nor refreshes the list.
        if (boardID != null && boardID != mBoardID) {
            mBoardID = boardID
            val boardInfo: BoardInfo? = WBMgrHelper.getInstance().getBoardInfo(boardID)
            var pageCount = 0
            if (boardInfo != null) {
                pageCount = boardInfo.pageCount
            }
            // Gaps are used only for multi-page boards that are neither whiteboards nor PPT image
            // types; a null boardInfo leaves pageCount 0, so no gaps.
            needMargin =
                (boardInfo?.wType != WB_TYPE.WB_WHITE && boardInfo?.imgType != WB_IMG_TYPE.WD_PPT && boardInfo?.imgType != WB_IMG_TYPE.WD_PPTANIM) && pageCount > 1

            CRLog.i("setPageInfo:" + mBoardID + " needMargin:" + needMargin + " pageCount:" + pageCount)
            notifyDataSetChanged()
        }
    }

    public fun getBoardID(): String? {
        return mBoardID
    }

    public override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val layoutParams: LinearLayout.LayoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val viewScale: Float = mCallback.getBoardView().getViewScale()
        if (docSrcSize[0] > 0) { // 原始文档尺寸
            // E.g. an 800x600 source at scale 1.5 gives a 1200x900 item; toInt truncates any
            // fraction.
            layoutParams.width = (docSrcSize[0] * viewScale).toInt()
            layoutParams.height = (docSrcSize[1] * viewScale).toInt()
        }
        // Where needMargin is set, every page except the first gets a 10px top gap.
        if (needMargin && position != 0) {
            layoutParams.setMargins(0, 10, 0, 0)
        }
        viewHolder.itemView.setLayoutParams(layoutParams)
        viewHolder.itemView
            .post(Runnable {
                (viewHolder as DocHolder)
                    .setData(position)
            })
    }

    public fun getContext(): Context {
        return context
    }

    public fun setPageBackgroundColor(color: Int) {
        // The colour is applied in onCreateViewHolder, so it reaches only page views created after
        // this call.
        bgPageColor = "" + color
        notifyDataSetChanged()
    }

    /**
     * Returns the field's current array itself; setData may later reassign the field to the array
     * getDocSize returns.
     */
    public fun getDocSrcSize(): IntArray {
        return docSrcSize
    }

    public fun clearDocSrcSize() {
        // Zeroing the width lets the next bind of page 0 measure and report the size again.
        docSrcSize[0] = 0
        docSrcSize[1] = 0
    }

    public fun setDocSizeListener(listener: DocSizeListen?) {
        this.mDocSizeListener = listener
    }

    internal interface DocSizeListen {
        fun sizeChange(size: IntArray?)
    }

    internal inner class DocHolder(mItemView: ViewGroup, rootView: ViewGroup?) :
        RecyclerView.ViewHolder(mItemView) {
        private var mItemView: ViewGroup? = null

        init {
            this.mItemView = mItemView
        }

        public fun setData(position: Int) {
            // mBoardID is read when the posted call runs, so a board changed between bind and run
            // fills this page from the new board.
            val pageDatas: HashMap<*, *>? =
                WBMgrHelper.getInstance().getPageDatas(this@WBDocAdapter.mBoardID)
            CRLog.i(
                "setPageInfo setData mBoardID:" + this@WBDocAdapter.mBoardID + " pageDatas:" + pageDatas + " position:" + position
            )
            if (pageDatas != null) {
                val pageDataSize = pageDatas.size
                CRLog.i("setPageInfo pageDataSize:" + pageDataSize)
                val boardInfo: BoardInfo? =
                    WBMgrHelper.getInstance().getBoardInfo(this@WBDocAdapter.mBoardID)
                // Pages beyond the loaded data stay unfilled; e.g. with 2 entries in pageDatas,
                // position 2 is skipped even if pageCount is 5.
                if (pageDataSize > position) {
                    (mItemView as WBPageUIView?)!!.setPageInfo(boardInfo, position)
                    // Only page 0 supplies the source size, and only while the recorded width is
                    // zero.
                    if (position == 0 && this@WBDocAdapter.docSrcSize.get(0) == 0) {
                        this@WBDocAdapter.docSrcSize = (mItemView as WBPageUIView).getDocSize()
                        if (this@WBDocAdapter.mDocSizeListener != null) {
                            this@WBDocAdapter.mDocSizeListener!!.sizeChange(this@WBDocAdapter.docSrcSize)
                        }
                    }
                }
            }
        }
    }
}
