/*
 * Draws video frames into a SurfaceTexture through OpenGL ES, picking a shader program by frame
 * format at construction. The first updateFrame creates the EGL context on the given texture and
 * initializes the program. Each later frame makes that context current and passes the frame to the
 * program. requestRender clears to the background color, limits the viewport to the view rect,
 * draws and swaps buffers. Surface size, view rect and background color are kept here, while the
 * show rect is kept by the program. Once destroyGLESContext has run, the program is gone and later
 * updateFrame calls cannot rebuild it.
 */
package com.norravo.sdk;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.norravo.sdk.model.RawFrame;
import com.norravo.sdk.model.VIDEO_FORMAT;
import com.norravo.tool.CRGLESContext;

final class CRGLFrameRender {
    private final static String CLASS_NAME = "CRGLFrameRender";

    // base function define ++++++++++++++++++++++++++++++++++++++
    protected final static int NULL_VALUE = -1;

    protected String TAG = CLASS_NAME;

    private VIDEO_FORMAT mFormat = VIDEO_FORMAT.VFMT_INVALID;

    protected int mSurfaceWidth = 0;
    protected int mSurfaceHeight = 0;
    protected float mBGColorRed   = 0.0f;
    protected float mBGColorGreen = 0.0f;
    protected float mBGColorBlue  = 0.0f;
    protected float mBGColorAlpha  = 1.0f;

    private RectF        mViewRect   = null;
    private CRGLProgram  mGLProgram  = null;
    private CRGLESContext mGLESContext = null;

    /**
     * Only ARGB32, YUV420P and OES texture have programs; any other format throws. The program's
     * GL objects are only made later, in initGLESContext, once a context exists.
     */
    public CRGLFrameRender(VIDEO_FORMAT format, int bgColor)
    {
        switch(format)
        {
            case VFMT_ARGB32:
                mGLProgram = new CRGLRGBProgram();
                break;
            case VFMT_YUV420P:
                mGLProgram = new CRGLYUVProgram();
                break;
            case VFMT_OESTEXTURE:
                mGLProgram = new CRGLOESProgram();
                break;
            default:
                throw new RuntimeException("format err:" + format);
        }

        mFormat = format;
        setBGColor(bgColor);
    }

    public VIDEO_FORMAT getFormat()
    {
        return mFormat;
    }

    /// base function call +++++++++++++++++++++++++++++++++++++++
    /**
     * Update the TAG name of the log file
     *
     * @param tag
     */
    void updateLogTag(String tag) {
        this.TAG = String.format("%s-Render", tag);
        if (null != mGLProgram)
        {
            mGLProgram.updateLogTag(tag);
        }
    }

    void onSurfaceChanged(int width, int height)
    {
        // True only when a nonzero size was already known, so the first size report does not draw.
        boolean render = (mSurfaceHeight > 0 && mSurfaceWidth > 0);
        if (mSurfaceWidth != width || mSurfaceHeight != height)
        {
            CRLog.i(TAG + ":onSurfaceChanged:" + width + "X" + height);
            mSurfaceWidth = width;
            mSurfaceHeight = height;
            // Only the first size report sets this, covering the full surface, and without a
            // redraw. Later size changes keep the rect, whether it was set here or by
            // updateViewRect.
            if (null == mViewRect)
            {
                updateViewRect(new RectF(0, 0, width, height), false);
            }
            if (render)
            {
                requestRender();
                requestRender();
            }
        }
    }

    void setShowMirror(boolean mirror)
    {
        if (null == mGLProgram) return;

        try
        {
            mGLProgram.setShowMirror(mirror);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void updateViewRect(RectF rect)
    {
        updateViewRect(rect, true);
    }

    private void updateViewRect(RectF rect, boolean change)
    {
        // An equal rect is skipped. Otherwise the caller's RectF object itself is kept.
        if (null != mViewRect && mViewRect.equals(rect)) return;

        CRLog.i("%s:updateViewRect:%s", TAG, rect.toString());
        mViewRect = rect;
        // change is false only on the path from onSurfaceChanged.
        if (!change) return;

        if (null == mGLProgram) return;

        try
        {
            requestRender();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void updateShowRect(Rect rect)
    {
        if (null == mGLProgram) return;

        try
        {
            // The program holds the show rect; requestRender redraws with it at once.
            mGLProgram.updateShowRect(rect);
            requestRender();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    protected RectF getViewRect()
    {
        return mViewRect;
    }

    protected Rect getShowRect()
    {
        if (null == mGLProgram) return null;

        return mGLProgram.getShowRect();
    }

    /**
     * Each channel is scaled to 0..1. Example: 0x80FF0000 gives red 1.0, green 0, blue 0, alpha
     * 128/255 ≈ 0.502.
     */
    void setBGColor(int color) {
        mBGColorRed   = Color.red(color)/255.0f;
        mBGColorGreen = Color.green(color)/255.0f;
        mBGColorBlue  = Color.blue(color)/255.0f;
        mBGColorAlpha = Color.alpha(color)/255.0f;
    }

    private boolean initGLESContext(final SurfaceTexture texture)
    {
        // The context is made once; later calls reuse it even when passed a different
        // SurfaceTexture.
        if (null != mGLESContext) return true;

        mGLESContext = CRGLESContext.createGLContext(texture);
        if (null == mGLESContext)
        {
            CRLog.w("initGLESContext fail");
            return false;
        }

        // On failure, mGLESContext stays set and updateFrame then destroys it. initProgram runs
        // only after makeCurrent, since its GL calls need a current context.
        if (!mGLESContext.makeCurrent(TAG + " initGLESContext")) return false;

        if (null == mGLProgram) return false;
        mGLProgram.initProgram();

        return true;
    }

    private void destroyGLESContext()
    {
        // If the context exists but cannot be made current, both the program and the context are
        // kept, since uninitProgram's GL calls need a current context.
        if (null != mGLESContext && !mGLESContext.makeCurrent("destroyGLESContext")) return;

        if (null != mGLProgram) mGLProgram.uninitProgram();
        // Nothing recreates the program after this, so initGLESContext will fail from now on.
        mGLProgram = null;

        if (null != mGLESContext) mGLESContext.release();
        mGLESContext = null;
    }

    protected void updateFrame(RawFrame frame, final SurfaceTexture texture)
    {
        if (!initGLESContext(texture))
        {
            destroyGLESContext();
            return;
        }

        if (null == mGLProgram) return;
        if (null == mGLESContext)  return;

        try
        {
            // Made current on every frame, since another context may be current on this thread.
            if (!mGLESContext.makeCurrent("updateFrame"))
            {
                destroyGLESContext();
                return;
            }

            // This does not call requestRender; the frame is shown by a later requestRender.
            mGLProgram.updateFrame(frame);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void clearRender() {
        // No-op before the first frame has created a context.
        if (null == mGLESContext) return;

        if (!mGLESContext.makeCurrent("clearRender")) return;

        if (null == mGLProgram) return;

        mGLProgram.clearBuffer();
    }

    protected void destroyRender() {
        destroyGLESContext();
    }

    protected final void requestRender()
    {
        try
        {
            if (null == mGLESContext) return;
            if (!mGLESContext.makeCurrent("requestRender")) return;

            // glClear fills the whole surface with the background color. The viewport is then
            // narrowed so the frame lands in the view rect, leaving background around it.
            GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);

            GLES20.glClearColor(mBGColorRed, mBGColorGreen, mBGColorBlue, mBGColorAlpha);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            if (mGLProgram != null)
            {
                if (null != mViewRect)
                {
                    // Fractions are truncated. top is passed as the GL y, which counts up from the
                    // bottom edge. Example: rect (0,420,1080,1500) gives viewport x 0, y 420, size
                    // 1080x1080.
                    GLES20.glViewport((int)mViewRect.left,
                            (int)mViewRect.top,
                            (int)mViewRect.width(),
                            (int)mViewRect.height());
                }

                mGLProgram.drawFrame();
            }

            // Swapped even without a program, which shows just the cleared background.
            mGLESContext.swapBuffers();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
