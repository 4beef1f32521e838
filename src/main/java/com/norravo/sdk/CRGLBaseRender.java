package com.norravo.sdk;

import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.util.SizeF;

import com.norravo.sdk.model.RawFrame;
import com.norravo.sdk.model.VIDEO_FORMAT;

abstract class CRGLBaseRender {
    private final static String CLASS_NAME = "CRGLBaseRender";

    // base function define ++++++++++++++++++++++++++++++++++++++
    protected final static int NULL_VALUE = -1;

    protected String TAG = CLASS_NAME;

    protected VIDEO_FORMAT mFormat = VIDEO_FORMAT.VFMT_INVALID;

    protected int mSurfaceWidth = 0;
    protected int mSurfaceHeight = 0;
    protected float mBGColorRed   = 0.0f;
    protected float mBGColorGreen = 0.0f;
    protected float mBGColorBlue  = 0.0f;
    protected float mBGColorAlpha  = 1.0f;

    public CRGLBaseRender()
    {}

    /**
     * Called when the video frame is acquired once, the frame data needs to be updated during the development
     *
     * @param frame Video frame data
     * @param texture The surface texture of this render
     */
    protected abstract void updateFrame(RawFrame frame, final SurfaceTexture texture);

    /**
     * Update the area covered by the video frame
     *
     * @param showRect
     */
    protected abstract void updateShowRect(SizeF frameSize, RectF viewRect, float zoomFactor, RectF showRect);


    /// base function call +++++++++++++++++++++++++++++++++++++++
    void onSurfaceChanged(int width, int height)
    {
        // Redraws only when a size was already known. The first size report just records the
        // dimensions.
        boolean render = (mSurfaceHeight > 0 && mSurfaceWidth > 0);
        mSurfaceWidth = width;
        mSurfaceHeight = height;

        if(render) {
            // Called twice. In CRGLFrameRender each call draws and swaps buffers once, so two
            // frames are drawn at the new size.
            requestRender();
            requestRender();
        }
    }

    /**
     * Update the TAG name of the log file
     *
     * @param tag
     */
    void updateLogTag(String tag) {
        // For example, tag "Cam1" becomes "Cam1-Render".
        this.TAG = String.format("%s-Render", tag);
    }

    void setBGColor(int color) {
        // Splits an ARGB int into floats from 0 to 1. For example, 0xFF336699 gives red 0.2, green
        // 0.4, blue 0.6 and alpha 1.0.
        mBGColorRed   = Color.red(color)/255.0f;
        mBGColorGreen = Color.green(color)/255.0f;
        mBGColorBlue  = Color.blue(color)/255.0f;
        mBGColorAlpha = Color.alpha(color)/255.0f;
    }

    /**
     * Clear Render
     */
    protected abstract void clearRender();

    /**
     * Close and clean up the render
     */
    protected abstract void destroyRender();

    protected abstract void requestRender();
}
