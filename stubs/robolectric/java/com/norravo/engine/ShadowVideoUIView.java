package com.norravo.engine;

import android.graphics.Bitmap;

import com.norravo.sdk.VideoUIView;
import com.norravo.sdk.model.UsrVideoId;
import com.norravo.sdk.model.VideoFrame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stand-in for the native engine's part of VideoUIView (libRTCSDK_Android): its three natives
 * answered from the camera state in Meeting.
 */
@Implements(VideoUIView.class)
public class ShadowVideoUIView extends ShadowViewGroup {
    /** 1 when the video comes from a front camera (the view then mirrors it), else 0. */
    @Implementation
    protected int getFrontCam(UsrVideoId videoID) {
        return Meeting.get().frontCam(videoID);
    }

    /** The video's current frame (configured size, YUV420P), or null when it is not open. */
    @Implementation
    protected VideoFrame getVideoPrivImg(UsrVideoId videoID) {
        VideoFrame frame = new VideoFrame();
        return Meeting.get().videoImg(videoID, frame) ? frame : null;
    }

    @Implementation
    protected Bitmap getVideoBitmap(UsrVideoId videoID) {
        return Meeting.get().videoBitmap(videoID);
    }
}
