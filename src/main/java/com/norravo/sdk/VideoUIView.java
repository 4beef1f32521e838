/*
 * Texture view that shows one user's video stream, chosen by a UsrVideoId and a quality level.
 * Attaching and detaching register it with SDKUIHelper, and changes to ID, quality or visibility
 * ask the helper to resend the watch list. When the helper forwards a frame notice matching the
 * view's quality-adjusted ID, the view calls notifyFrameReady, and getFrame supplies frames from
 * the native getVideoPrivImg. It also logs the observed frame rate.
 */
package com.norravo.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.norravo.sdk.model.RawFrame;
import com.norravo.sdk.model.UsrVideoId;
import com.norravo.sdk.model.VIDEO_FORMAT;
import com.norravo.sdk.model.VideoFrame;

public class VideoUIView extends CRGLTextureView {
    private native int getFrontCam( UsrVideoId videoID );
    private native VideoFrame getVideoPrivImg(UsrVideoId videoID );
    private native Bitmap getVideoBitmap( UsrVideoId videoID );
    private static final String CLASS_NAME = "VideoUIView";
    private UsrVideoId mUsrVideoId = null;
    /**
     * -1 means not yet queried. It is fetched on the first matching frame and reset on each ID
     * change, and only a positive value mirrors the image.
     */
    private int mFrontCam = -1;
    private int mQualityLevel = 1;
    /**
     * Quality-adjusted ID from makeQualityVideoID; incoming frames must carry it, and SDKUIHelper
     * watches it.
     */
    private short mQualityVideoID = -1;
    // 视频帧率计算
    private long mLastDataCountTime = 0;
    private int mVideoDataCount = 0;
    private VIDEO_FORMAT lastFramefmt = null;

    public VideoUIView(Context context) {
        super(context);
    }

    public VideoUIView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView();
    }

    public VideoUIView(Context context, AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView();
    }

    public VideoUIView(Context context, AttributeSet attrs,
                       int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initVideoView();
    }

    private void initVideoView(){
        TAG = CLASS_NAME;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SDKUIHelper.getInstance().addVideoUIView( this );
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SDKUIHelper.getInstance().removeVideoUIView( this );
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Requests a frame at once so the view repaints on becoming visible. The helper is updated
        // either way, because hidden views leave the watch list.
        if( visibility == View.VISIBLE ){
            UsrVideoId usrvideoid = mUsrVideoId;
            if( usrvideoid != null ){
                notifyFrameReady( usrvideoid );
            }
        }
        SDKUIHelper.getInstance().updateWatchVideos();
    }

    public UsrVideoId getUsrVideoId(){
        return this.mUsrVideoId;
    }

    public int getQualityLevel() {
        return this.mQualityLevel;
    }

    short getCamID(){
        return this.mQualityVideoID;
    }

    public void setUsrVideoId( UsrVideoId value, int qualityLevel ) {
        CRLog.i( this + " setUsrVideoId:"+value+"("+qualityLevel+")"+"  oldUsrVideoId:"+mUsrVideoId+"("+mQualityLevel+")" );
        // Nothing happens when both the level and the ID are unchanged, with two nulls counting as
        // equal.
        if( mQualityLevel == qualityLevel && ( (mUsrVideoId == null && value == null) ||(mUsrVideoId != null && mUsrVideoId.equals( value )) )  )
            return ;
        if (value != null && value.userId != null) {
            // 本地视频,不能用小流
            if( value.userId.equals(RTCMeeting.getInstance().getMyUserID()) ) {
                qualityLevel = 1;
            }
            // The old picture is cleared only on a real change, and a null ID always clears it.
            if( ! value.equals(mUsrVideoId) || mQualityLevel != qualityLevel ){
                this.clear();
            }
        } else {
            this.clear();
        }
        mFrontCam = -1;
        this.mUsrVideoId = value;
        this.mQualityLevel = qualityLevel;
        // Must follow the two assignments above, because makeQualityVideoID reads mUsrVideoId and
        // mQualityLevel.
        this.mQualityVideoID = makeQualityVideoID();
        if( this.mUsrVideoId != null ) {
            UsrVideoId watchId = new UsrVideoId(this.mUsrVideoId.userId, this.mQualityVideoID);
            // 调试名称
            TAG =  CLASS_NAME + ":"+watchId.toString();
            this.notifyFrameReady( watchId );
        } else {
            TAG = CLASS_NAME;
        }
        CRLog.i(this + " setUsrVideoId:"+value+"("+qualityLevel+")");
        SDKUIHelper.getInstance().updateWatchVideos();
    }

    // 按清晰度等级把视频ID转换为带偏移的视频ID（等级2、3各偏移100）
    private short makeQualityVideoID(){
        short videoID = -1;
        if( mUsrVideoId != null ){
            videoID = mUsrVideoId.videoID;
        }
        int qualityLevel = this.getQualityLevel();
        if( qualityLevel <= 1 || qualityLevel > 3 ){
            return videoID;
        }
        // Examples: videoID 1 at level 3 gives 1+200=201; any negative ID, such as -5, at level 2
        // gives -1-100=-101; levels of 1 or below, or above 3, return the ID as is.
        if( videoID >= 0) {
            videoID += ((qualityLevel-1)*100) ;
        } else{
            videoID = (short)(-1-((qualityLevel-1)*100)) ;
        }
        return videoID;
    }

    public void setUsrVideoId( UsrVideoId vid ){
        this.setUsrVideoId( vid, mQualityLevel );
    }

    public void setQualityLevel( int value ) {
        this.setUsrVideoId( mUsrVideoId, value );
    }

    @Override
    protected boolean autoMirror() {
        return mFrontCam > 0;
    }

    @Override
    protected void onTextureLayoutChanged(int l, int t, int r, int b) {}
    @Override
    protected void onTextureVisibilityChanged(int visibility) {}
    @Override
    protected void onLayoutTextureView(int l, int t, int r, int b) { }

    @Override
    public Bitmap getShowPic() {
        // Returns null without an ID or before the picture has a positive size. Otherwise the
        // bitmap comes from native code for the unadjusted ID.
        if( mUsrVideoId == null )
            return null;
        if( this.getPicWidth() <= 0 || this.getPicHeight() <= 0){
            return null;
        }
        return  getVideoBitmap(mUsrVideoId);
    }

    void notifyVideoData( UsrVideoId videoID, long dataLen){
        if( mUsrVideoId == null || videoID == null )
            return;

        // Example: a view set to videoID 1 at level 2 matches only frames with the same user and
        // ID 101.
        if( videoID != null && videoID.userId.equals( mUsrVideoId.userId ) && videoID.videoID == mQualityVideoID ){
            if( mFrontCam < 0) {
                mFrontCam = getFrontCam( videoID );
            }
            this.notifyFrameReady( videoID );
            mVideoDataCount++;
        }

        // 视频的帧率计算,内部增加帧率统计
        if( mLastDataCountTime > 0){
            long cur = SystemClock.elapsedRealtime();
            long elapsed = cur - mLastDataCountTime;
            if( elapsed <= 5000) // 每5秒统计一次
                return;
            // The clock starts on the first call and advances on every call, but only matching
            // frames are counted; for example, 151 frames over 5030 ms logs about 30.0 fps.
            float fps = mVideoDataCount * 1000.0f / elapsed;
            mLastDataCountTime = cur;
            mVideoDataCount = 0;
            CRLog.i(TAG+" notifyVideoDataFps:"+fps);
        }else{
            mLastDataCountTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    protected RawFrame getFrame(Object value) {
        // value must be a UsrVideoId; anything else throws ClassCastException.
        return getVideoPrivImg((UsrVideoId) value);
    }


    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void clear(){
        super.clear();
        // If the last frame was H264, the texture is also reset when visible, and the format is
        // then forgotten.
        if( lastFramefmt == VIDEO_FORMAT.VFMT_H264 ){
            if( getVisibility() == VISIBLE) {
                resetTextureView();
            }
            lastFramefmt = null;
        }
    }

}
