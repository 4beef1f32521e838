/*
 * Keeps the list of attached VideoUIViews and turns their IDs and visibility into one watch list
 * for RTCMeeting. Additions, removals, and visibility or ID changes call updateWatchVideos, which
 * merges bursts into a single delayed handler message. watchVideos then collects the distinct
 * (user, camera ID) pairs of visible views and sends them only when they differ from the last list
 * sent. It also forwards frame notices to visible views and resets views on meeting exit or
 * uninit.
 */
package com.norravo.sdk;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.norravo.sdk.model.CRVIDEOSDK_ERR_DEF;
import com.norravo.sdk.model.UsrVideoId;

import java.util.ArrayList;
import java.util.LinkedList;

// 用于SDK调用的UI
final class SDKUIHelper {
    private static SDKUIHelper mInstance;
    private static final String TAG = "VideoWatchHelper";
    private LinkedList<VideoUIView> mVideoUIViews = new LinkedList<>();
    /**
     * Holds the last list passed to watchVideos. The comparison is order-sensitive, and clearing
     * this list forces the next non-empty list to be sent.
     */
    private ArrayList<UsrVideoId> mWatchedVideoIDs = new ArrayList<>();
    private static final int MSG_WATCH_VIDEOS = 10000;
    private Handler mMainHandler;

    public static SDKUIHelper getInstance(){
        synchronized (TAG){
            if( mInstance == null ){
                mInstance = new SDKUIHelper();
            }
            return mInstance;
        }
    }

    private SDKUIHelper(){
        // The no-argument Handler binds to the Looper of the thread that first calls getInstance,
        // so watchVideos runs on that thread.
        mMainHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if( msg.what == MSG_WATCH_VIDEOS){
                    watchVideos();
                }
                super.handleMessage(msg);
            }
        };
    }

    void addVideoUIView( VideoUIView videoUIView){
        if( videoUIView == null)
            return;

        UsrVideoId videoId;
        synchronized (TAG){
            if( mVideoUIViews.contains( videoUIView ))
                return ;
            mVideoUIViews.add( videoUIView );
        }
        videoId = videoUIView.getUsrVideoId();
        // watchVideos skips a view without an ID, so adding or removing such a view cannot change
        // the watch list.
        if( videoId == null)
            return;
        updateWatchVideos();
    }

    void removeVideoUIView( VideoUIView videoUIView ){
        if( videoUIView == null)
            return;
        UsrVideoId videoId = null;
        synchronized (TAG){
            if( !mVideoUIViews.contains( videoUIView) )
                return ;
            mVideoUIViews.remove( videoUIView );
        }
        videoId = videoUIView.getUsrVideoId();
        if( videoId == null)
            return;
        updateWatchVideos();
    }

    void updateWatchVideos(){
        // Calls within the 10 ms window share one pending message, so attaching three views
        // together triggers only one watchVideos.
        if( mMainHandler.hasMessages(MSG_WATCH_VIDEOS) ){
            return;
        }
        mMainHandler.sendEmptyMessageDelayed(MSG_WATCH_VIDEOS, 10 );
    }

    private void watchVideos(){
        if( !RTCSDK.getInstance().isInitSuccess() )
            return;
        ArrayList<UsrVideoId> watchVideosarray = new ArrayList<UsrVideoId>();
        UsrVideoId videoId;
        synchronized (TAG){
            for ( VideoUIView videoUIView : mVideoUIViews ){
                if( videoUIView == null)
                    continue;
                if( videoUIView.getVisibility() != View.VISIBLE)
                    continue;
                videoId = videoUIView.getUsrVideoId();
                if( videoId == null )
                    continue;
                // The key uses the quality-adjusted camera ID; for example, videoID 2 at quality
                // level 3 becomes 202. Two views of one stream at different levels therefore give
                // two entries.
                videoId = new UsrVideoId(videoId.userId, videoUIView.getCamID());
                if( watchVideosarray.contains(videoId))
                    continue;
                watchVideosarray.add( videoId );
            }
        }
        if( mWatchedVideoIDs.equals(watchVideosarray))
            return;
        RTCMeeting.getInstance().watchVideos(watchVideosarray);
        mWatchedVideoIDs.clear();
        mWatchedVideoIDs.addAll( watchVideosarray );
    }

    void notifyVideoData( UsrVideoId videoID, long dataLen){
        for ( VideoUIView videoUIView : mVideoUIViews ){
            if( videoUIView == null)
                continue;
            if( videoUIView.getVisibility() != View.VISIBLE)
                continue;
            // Each view ignores frames whose ID is not its own, so every visible view can be
            // notified.
            videoUIView.notifyVideoData(videoID, dataLen);
        }
    }

    void clearMessage(){
        mMainHandler.removeMessages(MSG_WATCH_VIDEOS);
        for ( VideoUIView videoUIView : mVideoUIViews ){
            if( videoUIView == null)
                continue;
            videoUIView.resetTextureView();
        }
    }

    void clearVideoUIView( String userID ){
        if( TextUtils.isEmpty(userID) )
            return;
        UsrVideoId videoId;
        for( VideoUIView videoUIView : mVideoUIViews){
            if( videoUIView == null )
                continue;
            videoId = videoUIView.getUsrVideoId();
            if( videoId == null )
                continue;
            if( !userID.equals( videoId.userId ) )
                continue;
            videoUIView.clear();
        }
    }

    void enterMeetingRslt(CRVIDEOSDK_ERR_DEF rslt ){
        if( rslt != CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR )
            return;
        //开启会议了,都重新订阅一次
        mWatchedVideoIDs.clear();
        // Runs at once rather than through the delay. With the cache empty, an empty visible set
        // still matches and nothing is sent.
        watchVideos();
    }

    void exitMeeting(){
        mWatchedVideoIDs.clear();
        clearMessage();
    }
}
