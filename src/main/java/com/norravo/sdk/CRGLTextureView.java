/*
 * Renders video frames into a TextureView child through a GL frame renderer that runs on one
 * render thread shared by every instance of this view. Subclasses hand in frames either by key
 * through notifyFrameReady, which calls getFrame later on the render thread, or directly through
 * updateFrame. onFrameReadySync then creates the renderer for the frame format, uploads the frame
 * and recomputes where on the surface it is drawn and which part of the frame is shown.
 * Render-thread state lives in one FrameRenderVal object, while the main thread keeps its own
 * copies of frame size, zoom and drawn rectangle, updated by posts to mMainHandler. With gestures
 * enabled, a pinch zooms between 1x and 4x around the pinch center and a one-finger drag pans the
 * shown part of the frame.
 */
package com.norravo.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.norravo.sdk.model.RawFrame;
import com.norravo.tool.ThreadHandler;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * The class implements Handler.Callback but does not define handleMessage, so concrete subclasses
 * must supply it along with the layout and visibility hooks, getFrame and getShowPic.
 */
public abstract class CRGLTextureView extends RelativeLayout implements TextureView.SurfaceTextureListener, Handler.Callback {
    protected String TAG = CLASS_NAME;
    private static final String CLASS_NAME = "CRGLTextureView";

    /**
     * One render thread serves every instance. It is created when the first instance is
     * constructed and destroyed in finalize once the instance count drops back to zero.
     */
    private static ThreadHandler mRenderHandler = null;
    /**
     * Counts the constructed instances that are not yet finalized, and decides when the shared
     * render thread is created or destroyed.
     */
    private static int mTextureViewCount = 0;

    public static final int SCALE_TYPE_CENTERINSIDE = 0;
    public static final int SCALE_TYPE_CENTERCROP = 1;
    public static final int SCALE_TYPE_FITXY = 2;
    /**
     * AUTO is resolved at each layout in updateTextureViewSizeInRender: center-inside when the
     * view and frame aspect ratios differ by 0.3 or more, otherwise center-crop.
     */
    public static final int SCALE_TYPE_AUTO = -1;

    /**
     * Read through needMirror. ON always mirrors, OFF never does, and AUTO defers to autoMirror.
     */
    public static final int MIRROR_AUTO = 0;
    public static final int MIRROR_OFF = 1;
    public static final int MIRROR_ON = 2;

    /**
     * Created and destroyed only on the render thread. It stays null until a frame in a supported
     * format arrives while a surface is present.
     */
    private CRGLFrameRender mGLFrameRender = null;
    private int mScaleType = SCALE_TYPE_CENTERINSIDE;
    /**
     * Main-thread copy of the last frame size, written by onFrameSize and reset by clear. Zero
     * means no picture yet.
     */
    private int mPicFrameWidth = 0;
    private int mPicFrameHeight = 0;
    private long mPicFrameTime = 0;
    /**
     * State for the update-rate log in onSurfaceTextureUpdated: the start of the current window
     * and the number of updates counted since then.
     */
    private long mLastCountTime = 0;
    private int mTextureUpdateCount = 0;
    private CRTextureView mTextureView = null;
    private boolean attachedToWindow = false;
    /**
     * Starts as GONE, so the first attach while visible counts as a change and reaches
     * onTextureVisibilityChanged.
     */
    private int mTextureVisibility = View.GONE;
    /**
     * Passed to each new renderer in createFrameRender, so a color set before the first frame
     * still applies.
     */
    private int mBGColor = Color.BLACK;
    protected Handler mMainHandler = new Handler(Looper.getMainLooper(), this);
    private int mMirrorType = MIRROR_AUTO;

    protected static final boolean SHOW_FPS_LOG = true;

    private FrameSizeListener mFrameSizeListener = null;

    /**
     * Main-thread flag that onTouchEvent checks. The render thread reads its own copy in
     * mFrameRenderVal.supportGesture, set by a post.
     */
    private boolean mSupportGesture = false;

    public interface FrameSizeListener {
        void onFrameSizeChanged(int width, int height);
    }

    /**
     * Main-thread copy of the zoom level, posted from setTextureScaleInRender.
     */
    private float mTextureScaleMain = 1f;

    /**
     * Main-thread copy of the rectangle the frame is drawn into, in texture-view pixels. It stays
     * null until a layout is computed with a renderer present, and touches outside it are not
     * handled as gestures.
     */
    private RectF mViewRect = null;

    public CRGLTextureView(Context context) {
        super(context);
        init();
    }

    public CRGLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CRGLTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CRGLTextureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor runs this once. The first instance, or the first one after the count fell
     * to zero, creates the shared render thread at display priority.
     */
    private void init() {
        if (mTextureViewCount <= 0) {
            mTextureViewCount = 0;
            mRenderHandler = ThreadHandler.createHandler("TextureRender", Process.THREAD_PRIORITY_DISPLAY);
            CRLog.i("%s:create render handler", CLASS_NAME);
        }

        ++mTextureViewCount;

        setBackgroundResource(android.R.color.black);
        setGravity(Gravity.CENTER);
        addTextureView();
    }

    /**
     * Index 0 keeps the texture view below any other children. The immediate layout call sizes it
     * to the current bounds before the next layout pass.
     */
    private void addTextureView() {
        mTextureView = new CRTextureView(getContext());
        mTextureView.setSurfaceTextureListener(this);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mTextureView, 0, lp);
        mTextureView.layout(0, 0, getWidth(), getHeight());
    }

    /**
     * Runs only once a renderer exists. Removing the old view detaches it, so its SurfaceTexture
     * is destroyed and onSurfaceTextureDestroyed tears the renderer down on the render thread; the
     * new view then gets a fresh surface.
     */
    protected void resetTextureView() {
        if (null == mGLFrameRender) {
            return;
        }

        removeView(mTextureView);
        addTextureView();
    }

    /**
     * The render thread receives its own copy and relayouts, because zoom only enters the layout
     * while gestures are supported.
     */
    public void setSupportGesture(boolean value) {
        if (mSupportGesture == value) {
            return;
        }

        mSupportGesture = value;
        CRLog.i(TAG + " setSupportGesture:" + value + " mSupportGesture:" + mSupportGesture);
        mRenderHandler.post(() -> {
            mFrameRenderVal.supportGesture = value;
            CRLog.i(TAG + " setSupportGesture mFrameRenderVal.supportGesture:" + mFrameRenderVal.supportGesture);
            updateTextureViewSizeInRender();
        });
    }

    public boolean isSupportGesture() {
        return mSupportGesture;
    }

    /**
     * The value is only stored. needMirror samples it at the next notifyFrameReady, so already
     * queued frames keep the old setting.
     */
    public void setMirrorType(int mirrorType) {
        if(mMirrorType == mirrorType) {
            return;
        }

        mMirrorType = mirrorType;
    }

    public int getMirrorType() {
        return mMirrorType;
    }

    /**
     * A listener set after a frame has arrived is called at once with the known size.
     */
    public void setFrameSizeListener(FrameSizeListener frameSizeListener) {
        mFrameSizeListener = frameSizeListener;
        if (null != mFrameSizeListener && mPicFrameWidth > 0 && mPicFrameHeight > 0) {
            mFrameSizeListener.onFrameSizeChanged(mPicFrameWidth, mPicFrameHeight);
        }
    }

    /**
     * Reports the current frame size again so the listener can redo its layout. Nothing happens
     * before the first frame.
     */
    public void onConfigurationChanged() {
        if (mPicFrameWidth > 0 && mPicFrameHeight > 0 && null != mFrameSizeListener) {
            mFrameSizeListener.onFrameSizeChanged(mPicFrameWidth, mPicFrameHeight);
        }
    }

    public float getTextureScale() {
        return mTextureScaleMain;
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);

        mBGColor = color;

        if (null == mRenderHandler) {
            return;
        }

        mRenderHandler.post(() -> {
            if (null == mGLFrameRender) {
                return;
            }

            mGLFrameRender.setBGColor(color);
        });
    }

    /**
     * The main-thread tag changes at once. The renderer picks up the new tag through a post, since
     * it is only touched on the render thread.
     */
    void updateLogTag(String logTag) {
        TAG = logTag;

        if (null != mRenderHandler) {
            mRenderHandler.post(() -> {
                if (null != mGLFrameRender) {
                    mGLFrameRender.updateLogTag(logTag);
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // The flag is set before updateTextureVisibility because showTextureView reads it.
        attachedToWindow = true;
        super.onAttachedToWindow();
        updateTextureVisibility();
    }

    @Override
    protected void onDetachedFromWindow() {
        attachedToWindow = false;
        super.onDetachedFromWindow();
        updateTextureVisibility();
    }

    protected abstract void onLayoutTextureView(int l, int t, int r, int b);

    protected abstract void onTextureLayoutChanged(int l, int t, int r, int b);

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateTextureVisibility();
    }

    /**
     * When the texture view becomes hidden it is replaced, which frees its surface and renderer.
     * Subclasses are told on each change.
     */
    private void updateTextureVisibility() {
        int visibility = showTextureView() ? View.VISIBLE : View.GONE;

        if (mTextureVisibility == visibility) {
            return;
        }

        mTextureVisibility = visibility;

        if (mTextureVisibility == View.GONE) {
            resetTextureView();
        }

        onTextureVisibilityChanged(mTextureVisibility);
    }

    protected int getTextureVisibility() {
        return mTextureVisibility;
    }

    protected abstract void onTextureVisibilityChanged(int visibility);

    public boolean isKeepAspectRatio() {
        // True for CENTERINSIDE, CENTERCROP and AUTO.
        return mScaleType != SCALE_TYPE_FITXY;
    }

    public void setKeepAspectRatio(boolean keepAspectRatio) {
        // Passing true selects CENTERINSIDE even if CENTERCROP or AUTO was set before.
        setScaleType(keepAspectRatio ? SCALE_TYPE_CENTERINSIDE : SCALE_TYPE_FITXY);
    }

    public int getScaleType() {
        return mScaleType;
    }

    /**
     * The value is not checked here. Any value other than the four constants falls through every
     * branch of updateTextureViewSizeInRender with srcScale 1.
     */
    public void setScaleType(int scaleType) {
        if (mScaleType == scaleType) {
            return;
        }

        mScaleType = scaleType;

        mRenderHandler.post(() -> {
            mFrameRenderVal.scaleType = scaleType;
            updateTextureViewSizeInRender();
        });
    }

    public void setZOrderMediaOverlay(boolean overlay){}

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        CRLog.i(TAG + ":onSurfaceTextureAvailable size:" + width + "x" + height);
        mRenderHandler.post(() -> {
            setTextureScaleInRender(1f, null);
            onSurfaceTextureSizeChangedInRender(surfaceTexture, width, height);
        });
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (null == mRenderHandler) {
            return true;
        }

        mRenderHandler.post(() -> {
            destroyFrameRender();

            if (null != mFrameRenderVal.renderSurfaceTexture) {
                mFrameRenderVal.renderSurfaceTexture.release();
            }
            mFrameRenderVal.renderSurfaceTexture = null;
            // The render state is rebuilt from scratch, but supportGesture and scaleType are
            // carried over because the main thread posts them only when the setting changes.
            boolean supportGesture = mFrameRenderVal.supportGesture;
            int scaleType = mFrameRenderVal.scaleType;
            // The fresh object clears the frame key, frame and surface sizes, and zoom state, so
            // the next frame relayouts from scratch.
            mFrameRenderVal = new FrameRenderVal();
            mFrameRenderVal.supportGesture = supportGesture;
            mFrameRenderVal.scaleType = scaleType;
            setTextureScaleInRender(1f, null);
        });

        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        CRLog.i(TAG + ":onSurfaceTextureSizeChanged size:" + width + "x" + height);
        mRenderHandler.post(() -> {
            onSurfaceTextureSizeChangedInRender(surfaceTexture, width, height);
        });
    }

    /**
     * Keeps the surface that frames are drawn into. onFrameReady drops frames while it is null.
     */
    private void onSurfaceTextureSizeChangedInRender(SurfaceTexture surfaceTexture, int width, int height) {
        mFrameRenderVal.renderSurfaceTexture = surfaceTexture;

        onSurfaceTextureSizeChangedInRender(width, height);
    }

    /**
     * The renderer is told the size on every call, even when it is unchanged; only the log depends
     * on a change.
     */
    private void onSurfaceTextureSizeChangedInRender(int width, int height) {
        if (mFrameRenderVal.textureWidth != width || mFrameRenderVal.textureHeight != height) {
            mFrameRenderVal.textureWidth = width;
            mFrameRenderVal.textureHeight = height;

            CRLog.i(TAG + ":onSurfaceTextureSizeChanged size:" + width + "x" + height);
        }

        if (null != mGLFrameRender) {
            mGLFrameRender.onSurfaceChanged(width, height);
        }
    }

    /**
     * Example: AUTO with autoMirror returning true mirrors, while OFF ignores autoMirror.
     */
    private boolean needMirror() {
        return mMirrorType == MIRROR_ON || (mMirrorType == MIRROR_AUTO && autoMirror());
    }

    protected boolean autoMirror() {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        mTextureUpdateCount += 1;

        long curTime = SystemClock.elapsedRealtime();
        long timeDiff = curTime - mLastCountTime;
        if (timeDiff <= 5 * 1000) {
            return;
        }

        float fps = 1000.f * mTextureUpdateCount / timeDiff;
        mLastCountTime = curTime;
        mTextureUpdateCount = 0;
        CRLog.i(TAG + " countUpdateFps:" + fps);
    }

    /**
     * Render-thread timestamp of the last drawn frame, used to skip repeats. It is reset whenever
     * the renderer or format changes.
     */
    private long mLastFrameTime = 0;
    /**
     * Reads frameKeyObj when it runs, not when it is posted. A single instance lets
     * notifyFrameReady drop a pending run with removeCallbacks.
     */
    private Runnable mFrameRunnable = () -> onFrameReady(this.mFrameRenderVal.frameKeyObj);
    private Runnable mRenderRunnable = new Runnable() {
        @Override
        public void run() {
            if (null == mGLFrameRender) {
                return;
            }

            mRenderHandler.removeCallbacks(mRenderRunnable);
            mGLFrameRender.requestRender();
        }
    };

    /**
     * State touched only on the render thread. srcScale maps frame pixels to surface pixels for
     * the scale type, and textureScale is the gesture zoom on top of it. startZoomCenterInFrame is
     * the frame point that was under the pinch center when the pinch began.
     */
    private class FrameRenderVal {
        SurfaceTexture renderSurfaceTexture = null;
        Object frameKeyObj = null;
        boolean showMirror = false;
        int scaleType;
        boolean supportGesture;

        int textureWidth = 0;
        int textureHeight = 0;

        float srcScale = 1f;
        float frameShowWidth = 0f;
        float frameShowHeight = 0f;

        int frameWidth = 0;
        int frameHeight = 0;

        float textureScale = 1f;
        float zoomStartTextureScale = 1f;
        PointF startZoomCenter = null;
        PointF startZoomCenterInFrame = null;

        @Override
        public String toString() {
            return "FrameRenderVal{" +
                    "renderSurfaceTexture=" + renderSurfaceTexture +
                    ", frameKeyObj=" + frameKeyObj +
                    ", scaleType=" + scaleType +
                    ", supportGesture=" + supportGesture +
                    ", textureWidth=" + textureWidth +
                    ", textureHeight=" + textureHeight +
                    ", srcScale=" + srcScale +
                    ", frameShowWidth=" + frameShowWidth +
                    ", frameShowHeight=" + frameShowHeight +
                    ", frameWidth=" + frameWidth +
                    ", frameHeight=" + frameHeight +
                    ", textureScale=" + textureScale +
                    ", zoomStartTextureScale=" + zoomStartTextureScale +
                    ", startZoomCenter=" + startZoomCenter +
                    ", startZoomCenterInFrame=" + startZoomCenterInFrame +
                    '}';
        }
    }

    private FrameRenderVal mFrameRenderVal = new FrameRenderVal();

    /**
     * Called on the render thread. The returned frame's data is released after use, whether it was
     * drawn or not.
     */
    protected abstract RawFrame getFrame(Object key);

    /**
     * Frames are ignored while the texture view is hidden or detached. The mirror setting is
     * sampled on the caller's thread.
     */
    protected void notifyFrameReady(Object key) {
        if (null == mRenderHandler) {
            return;
        }

        if (!showTextureView()) {
            return;
        }

        boolean showMirror = needMirror();
        mRenderHandler.post(() -> {
            mFrameRenderVal.frameKeyObj = key;
            mFrameRenderVal.showMirror = showMirror;
        });

        // The handler runs posts in order, so the key post above runs before the runnable. After
        // quick calls with keys K1 and K2, the queue holds K1, K2 and one runnable, so only K2 is
        // drawn.
        mRenderHandler.removeCallbacks(mFrameRunnable);
        mRenderHandler.post(mFrameRunnable);
    }

    /**
     * A repeated scale is a no-op. Otherwise the zoom is stored, mirrored to the main thread and
     * the layout recomputed, keeping zoomCenter fixed when one is given.
     */
    private void setTextureScaleInRender(float scale, PointF zoomCenter) {
        if (mFrameRenderVal.textureScale == scale) {
            return;
        }

        mFrameRenderVal.textureScale = scale;
        mMainHandler.post(() -> {
            mTextureScaleMain = scale;
        });
        updateTextureViewSizeInRender(zoomCenter);
    }

    /**
     * Drops the notification when there is no surface, no render thread, a null key, or when
     * getFrame has nothing for the key.
     */
    protected void onFrameReady(Object key) {
        if (null == mFrameRenderVal.renderSurfaceTexture || null == mRenderHandler) {
            return;
        }

        if (null == key) {
            return;
        }

        RawFrame raw = getFrame(key);
        if (null == raw) {
            return;
        }

        onFrameReadySync(raw);
    }

    private void onFrameReadySync(RawFrame raw) {
        try {
            if (null == mFrameRenderVal.renderSurfaceTexture || null == mRenderHandler) {
                return;
            }

            // On a format change this frame is dropped and the texture view is replaced on the
            // main thread. The destroyed surface removes the renderer, and the first frame after a
            // new surface appears creates one for the new format.
            if (null != mGLFrameRender && mGLFrameRender.getFormat() != raw.fmt) {
                //format changed
                mLastFrameTime = 0;
                CRLog.i(TAG + ":onFrameReady resetTextureView mFormat:" + mGLFrameRender.getFormat() + " fmt:" + raw.fmt);
                mMainHandler.post(() -> {
                    resetTextureView();
                });
                return;
            }

            // A frame with the same timestamp as the last drawn one is skipped, but it is still
            // released in finally.
            if (mLastFrameTime == raw.frameTime) {
                return;
            }

            mLastFrameTime = raw.frameTime;

            // Rotation -1 updates the size and listener without touching the texture view
            // transform.
            mMainHandler.post(() -> {
                onFrameSize(raw.frameWidth, raw.frameHeight, -1);
            });

            if (null == mGLFrameRender) {
                createFrameRender(raw);
            }

            if (null == mGLFrameRender) {
                return;
            }

            mGLFrameRender.setShowMirror(mFrameRenderVal.showMirror);
            mGLFrameRender.updateFrame(raw, mFrameRenderVal.renderSurfaceTexture);
            // A new frame size resets the zoom and relayouts, which may run once with the old size
            // in setTextureScaleInRender and again here with the new one. A frame of the same size
            // only asks for a redraw.
            if (mFrameRenderVal.frameWidth != raw.frameWidth
                    || mFrameRenderVal.frameHeight != raw.frameHeight) {
                setTextureScaleInRender(1f, null);
                mFrameRenderVal.frameWidth = raw.frameWidth;
                mFrameRenderVal.frameHeight = raw.frameHeight;
                updateTextureViewSizeInRender();
            } else {
                mGLFrameRender.requestRender();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early returns and exceptions, so each frame's data
            // is released exactly here.
            if (null != raw) {
                raw.releaseData();
            }
        }
    }

    /**
     * Bypasses getFrame and the visibility check of notifyFrameReady. The frame is still dropped
     * if no surface exists.
     */
    protected void updateFrame(RawFrame rawFrame){
        mRenderHandler.post(()->{onFrameReadySync(rawFrame);});
    }

    /**
     * For rotation 90 or 270 the content is scaled to the frame with width and height swapped,
     * enlarged to cover the view, then rotated by (rotation-2)*90 degrees. Example: view 1000x500,
     * frame 800x400, ROTATION_90: the fill gives x 0.4 and y 1.6, scale max(1.25, 1.25) makes that
     * 500x1000, and -90 degrees turns it into 1000x500. ROTATION_0 sets an identity matrix.
     */
    public void onFrameSize(int width, int height, int rotation) {
        boolean sizeChanged = mPicFrameWidth != width || mPicFrameHeight != height;

        mPicFrameWidth = width;
        mPicFrameHeight = height;

        if (sizeChanged && null != mFrameSizeListener) {
            mFrameSizeListener.onFrameSizeChanged(width, height);
        }

        if (rotation >= 0) {
            mMainHandler.post(()->{
                int viewWidth = getWidth();
                int viewHeight = getHeight();
                Matrix matrix = new Matrix();
                RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
                RectF showRect = new RectF(0, 0, height, width);

                float centerX = viewRect.centerX();
                float centerY = viewRect.centerY();
                if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
                    showRect.offset(centerX - showRect.centerX(), centerY - showRect.centerY());
                    matrix.setRectToRect(viewRect, showRect, Matrix.ScaleToFit.FILL);

                    float scale = Math.max(viewHeight / (float) height, viewWidth / (float) width);
                    matrix.postScale(scale, scale, centerX, centerY);
                    matrix.postRotate((rotation - 2) * 90, centerX, centerY);
                } else if (Surface.ROTATION_180 == rotation) {
                    matrix.postRotate(180, centerX, centerY);
                }

                mTextureView.setTransform(matrix);
            });
        }
    }

    @Override
    protected void finalize() throws Throwable {
        mTextureViewCount--;
        if (mTextureViewCount <= 0) {
            if (null != mRenderHandler) {
                mRenderHandler.destroy();
            }
            mRenderHandler = null;

            mTextureViewCount = 0;
            CRLog.i("%s:destroy render handler", CLASS_NAME);
        }
    }

    protected boolean showTextureView() {
        // Texture rendering runs only while this view is VISIBLE and attached.
        return getVisibility() == View.VISIBLE && attachedToWindow;
    }

    /**
     * Needs a stored surface. Only the three formats listed get a renderer; other formats leave it
     * null, so onFrameReadySync drops their frames. The new renderer is sized to the stored
     * surface size at once.
     */
    private void createFrameRender(RawFrame raw) {
        destroyFrameRender();

        if (null != mGLFrameRender) {
            return;
        }

        if (null == mFrameRenderVal.renderSurfaceTexture) {
            return;
        }

        switch (raw.fmt) {
            case VFMT_OESTEXTURE:
            case VFMT_ARGB32:
            case VFMT_YUV420P:
                mGLFrameRender = new CRGLFrameRender(raw.fmt, mBGColor);
                mGLFrameRender.updateLogTag(TAG);
                CRLog.i(TAG + ":createFrameRender format:" + mGLFrameRender.getFormat()
                        + " textureSize:" + mFrameRenderVal.textureWidth + "X" + mFrameRenderVal.textureHeight
                        + " ViewSize:" + mTextureView.getWidth() + "X" + mTextureView.getHeight()
                        + " scaleType:" + getScaleType());
                mGLFrameRender.onSurfaceChanged(mFrameRenderVal.textureWidth, mFrameRenderVal.textureHeight);
                break;
            default:
                return;
        }

        mLastFrameTime = 0;
    }

    /**
     * Also clears the repeat-frame timestamp, so the next frame is never dropped as a repeat of
     * one drawn by the old renderer.
     */
    private void destroyFrameRender() {
        if (null != mGLFrameRender) {
            CRLog.i(TAG + ":destroyFrameRender Format:" + mGLFrameRender.getFormat());
            mGLFrameRender.destroyRender();
        }
        mGLFrameRender = null;
        mLastFrameTime = 0;
    }

    /**
     * Clears the main-thread frame size without telling the listener, drops a pending frame run
     * and replaces the texture view if a renderer exists.
     */
    public void clear() {
        mPicFrameWidth = 0;
        mPicFrameHeight = 0;
        mPicFrameTime = 0;
        if (null != mRenderHandler) {
            mRenderHandler.removeCallbacks(mFrameRunnable);
        }
        resetTextureView();
    }

    private void updateTextureViewSizeInRender() {
        updateTextureViewSizeInRender(null);
    }

    /**
     * Computes viewRect, the surface area drawn into, and showRect, the frame area shown. Example:
     * surface 1920x1080, frame 640x480, CENTERINSIDE: ratioX 3, ratioY 2.25, so srcScale is 2.25,
     * child 1440x1080, viewRect 240..1680, and the whole frame is shown. CENTERCROP: srcScale 3,
     * child 1920x1080, shown 640x360, with showRect top 60 and bottom 420.
     */
    private void updateTextureViewSizeInRender(PointF centerPoint) {
        if (null == mGLFrameRender) {
            return;
        }

        int parentWidth = mFrameRenderVal.textureWidth;
        int parentHeight = mFrameRenderVal.textureHeight;

        int childWidth = parentWidth;
        int childHeight = parentHeight;

        int showWidth = mFrameRenderVal.frameWidth;
        int showHeight = mFrameRenderVal.frameHeight;
        int scaleType = mFrameRenderVal.scaleType;

        // part of the frame that is shown, in frame pixels
        int srcShowWidth = showWidth;
        int srcShowHeight = showHeight;

        if (scaleType != SCALE_TYPE_FITXY && showWidth > 0 && showHeight > 0 && parentWidth > 0 && parentHeight > 0) {
            if (SCALE_TYPE_AUTO == scaleType) {
                float ratioView = parentWidth / (float) parentHeight;
                float ratioPic = showWidth / (float) showHeight;

                // Example: a 16:9 surface (1.78) and a 4:3 frame (1.33) differ by 0.44, so AUTO
                // becomes CENTERINSIDE.
                if (Math.abs(ratioView - ratioPic) >= 0.3) {
                    scaleType = SCALE_TYPE_CENTERINSIDE;
                } else {
                    scaleType = SCALE_TYPE_CENTERCROP;
                }
            }

            float ratioX = parentWidth / (float) showWidth;
            float ratioY = parentHeight / (float) showHeight;

            float srcScale = 1f;
            // The smaller ratio fits the frame inside and shrinks the other side of the child.
            // Center-crop keeps the child at full surface size and uses the larger ratio, so the
            // shown part of the frame is cut instead.
            if (SCALE_TYPE_CENTERINSIDE == scaleType) {
                if (ratioY <= ratioX) {
                    srcScale = ratioY;
                    childWidth = (int) (showWidth * ratioY);
                } else {
                    srcScale = ratioX;
                    childHeight = (int) (showHeight * ratioX);
                }
            } else if (SCALE_TYPE_CENTERCROP == scaleType) {
                srcScale = ratioY >= ratioX ? ratioY : ratioX;
            }

            if (parentWidth > 0 && parentHeight > 0) {
                // A child within 5% of the surface is stretched to fill it. For example, 1870 of
                // 1920 gives 0.974, which snaps to 1920.
                float fillTolerance = .05f;
                float chX = childWidth / (float) parentWidth;
                if (Math.abs(1f - chX) <= fillTolerance) {
                    childWidth = parentWidth;
                }

                float chY = childHeight / (float) parentHeight;
                if (Math.abs(1f - chY) <= fillTolerance) {
                    childHeight = parentHeight;
                }
            }

            mFrameRenderVal.srcScale = srcScale;

            float totalScale = mFrameRenderVal.srcScale;
            // Zoom counts only with gestures on and a scale above 1. A side whose zoomed frame
            // overflows the surface is widened to the full surface. Example: CENTERINSIDE above at
            // zoom 2 gives total 4.5 and a 2880x2160 frame, so the child becomes 1920x1080 and
            // shows 426x240 frame pixels.
            if (mFrameRenderVal.supportGesture && mFrameRenderVal.textureScale > 1) {
                totalScale = mFrameRenderVal.srcScale * mFrameRenderVal.textureScale;
                mFrameRenderVal.frameShowWidth = showWidth * totalScale;
                mFrameRenderVal.frameShowHeight = showHeight * totalScale;
                if (mFrameRenderVal.frameShowWidth > parentWidth) {
                    childWidth = parentWidth;
                }

                if (mFrameRenderVal.frameShowHeight > parentHeight) {
                    childHeight = parentHeight;
                }
            }

            srcShowWidth = (int) (childWidth / totalScale);
            srcShowHeight = (int) (childHeight / totalScale);

            // Rounding or a side smaller than the surface can ask for more than the frame holds.
            // The clamp keeps showRect inside the frame size.
            if (srcShowWidth > showWidth) {
                srcShowWidth = showWidth;
            }

            if (srcShowHeight > showHeight) {
                srcShowHeight = showHeight;
            }
        }

        CRLog.i(TAG + ":updateTextureViewSizeInRender parent:" + parentWidth + "X:" + parentHeight
                + " view:" + childWidth + "X" + childHeight
                + " frameRenderVal:" + mFrameRenderVal);

        int left = 0, top = 0, right = 0, bottom = 0;
        int paddingL = (parentWidth - childWidth) / 2;
        int paddingT = (parentHeight - childHeight) / 2;

        left = paddingL;
        right = parentWidth - paddingL;
        top = paddingT;
        bottom = parentHeight - paddingT;

        RectF viewRect = new RectF(left, top, right, bottom);
        mGLFrameRender.updateViewRect(viewRect);
        // The main thread reads this for touch hit-testing and getPicViewWidth.
        mMainHandler.post(()->{
            mViewRect = viewRect;
        });

        int picLeft = 0, picRight = 0, picTop = 0, picBottom = 0;
        int picLeftPadding = (showWidth - srcShowWidth) / 2;
        int picTopPadding = (showHeight - srcShowHeight) / 2;

        picLeft = picLeftPadding;
        picRight = showWidth - picLeftPadding;
        picTop = picTopPadding;
        picBottom = showHeight - picTopPadding;

        Rect showRect = new Rect(picLeft, picTop, picRight, picBottom);
        // During a pinch the shown rect is moved so the frame point recorded at pinch start sits
        // under the current pinch center. For that, left = startInFrame.x - (center.x -
        // viewRect.left) / totalScale.
        if(null != centerPoint && null != mFrameRenderVal.startZoomCenterInFrame){
            showRect.offsetTo((int) (mFrameRenderVal.startZoomCenterInFrame.x - (centerPoint.x - viewRect.left) / (mFrameRenderVal.srcScale * mFrameRenderVal.textureScale)),
                    (int) (mFrameRenderVal.startZoomCenterInFrame.y - (centerPoint.y - viewRect.top) / (mFrameRenderVal.srcScale * mFrameRenderVal.textureScale)));
        }
        mGLFrameRender.updateShowRect(showRect);
    }

    /**
     * The child surface view. It relayouts on the render thread when its size or layout changes
     * and turns touches into zoom and pan. The zoom is clamped between SCALE_MIN and SCALE_MAX.
     */
    private class CRTextureView extends TextureView {
        private static final float SCALE_MIN = 1f;
        private static final float SCALE_MAX = 4f;
        private static final int MODE_NULL = 0;
        private static final int MODE_DRAG = 1;
        private static final int MODE_ZOOM = 2;
        private static final int MODE_UNABLE = 3;
        private int mMode = MODE_NULL;

        /**
         * Finger spacing when the pinch began, and the last finger position seen while dragging.
         */
        private double mZoomStartDist = 0;
        private PointF mStartPoint = new PointF();

        public CRTextureView(Context context) {
            super(context);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            mRenderHandler.post(() -> {
                updateTextureViewSizeInRender();
            });
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);

            if (changed) {
                mRenderHandler.post(() -> {
                    updateTextureViewSizeInRender();
                });
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!mSupportGesture) {
                return super.onTouchEvent(event);
            }

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (null == mViewRect || !mViewRect.contains(event.getX(), event.getY())) {
                        return super.onTouchEvent(event);
                    }

                    if (mMode == MODE_NULL) {
                        mMode = MODE_DRAG;
                        mStartPoint.set(event.getX(), event.getY());
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // getX and getY here are the first pointer's coordinates, so the check uses
                    // the finger already down.
                    if (null == mViewRect || !mViewRect.contains(event.getX(), event.getY())) {
                        return super.onTouchEvent(event);
                    }

                    if (mMode != MODE_UNABLE && mMode != MODE_ZOOM) {
                        onZoomStart(event);
                    }
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mMode = MODE_NULL;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mMode == MODE_ZOOM) {
                        onZoom(event);
                    } else if (mMode == MODE_DRAG) {
                        onDrag(event);
                    }
                    break;
                default:
                    return super.onTouchEvent(event);
            }
            return true;
        }

        /**
         * Records the start distance, the start zoom and the frame point under the pinch center,
         * using the total scale (srcScale times textureScale) at that moment.
         */
        public void onZoomStart(MotionEvent event) {
            if (event.getPointerCount() < 2) {
                return;
            }

            mMode = MODE_ZOOM;
            mZoomStartDist = spacing(event);

            final float x = (event.getX(0) + event.getX(1)) / 2;
            final float y = (event.getY(0) + event.getY(1)) / 2;

            PointF center = new PointF(x, y);
            // Example: viewRect left 240, showRect left 107, total scale 4.5 and center x 600 give
            // frame x 107 + 360 / 4.5 = 187. With no renderer the earlier start values are kept.
            mRenderHandler.post(() -> {
                if (null == mGLFrameRender) {
                    return;
                }

                mFrameRenderVal.startZoomCenter = new PointF(x, y);
                mFrameRenderVal.zoomStartTextureScale = mFrameRenderVal.textureScale;
                RectF viewRect = mGLFrameRender.getViewRect();
                Rect showRect = mGLFrameRender.getShowRect();
                mFrameRenderVal.startZoomCenterInFrame = new PointF(showRect.left + (center.x - viewRect.left) / (mFrameRenderVal.srcScale * mFrameRenderVal.textureScale),
                        showRect.top + (center.y - viewRect.top) / (mFrameRenderVal.srcScale * mFrameRenderVal.textureScale));
            });
        }

        /**
         * The new zoom is the zoom at pinch start times the current spacing over the start
         * spacing, clamped to [1, 4]. Example: start zoom 1.5 and fingers going from 200 px to 300
         * px apart give 2.25, while tripling from zoom 2 gives 6, clamped to 4.
         */
        public void onZoom(MotionEvent event) {
            if (event.getPointerCount() < 2) {
                return;
            }

            float scale = (float) (spacing(event) / mZoomStartDist);

            final float x = (event.getX(0) + event.getX(1)) / 2;
            final float y = (event.getY(0) + event.getY(1)) / 2;

            PointF center = new PointF(x, y);
            mRenderHandler.post(() -> {
                // zoomStartTextureScale is read on the render thread, after the onZoomStart post
                // queued earlier has set it.
                float scaleFinal = mFrameRenderVal.zoomStartTextureScale * scale;
                if (scaleFinal < SCALE_MIN) {
                    scaleFinal = SCALE_MIN;
                } else if (scaleFinal > SCALE_MAX) {
                    scaleFinal = SCALE_MAX;
                }

                setTextureScaleInRender(scaleFinal, center);
            });
        }

        /**
         * The finger movement since the last event is turned into frame pixels by dividing by the
         * total scale, and the shown rect moves the opposite way. Example: moving right by 90 px
         * at total 4.5 shifts it by -20, so the picture follows the finger.
         */
        public void onDrag(MotionEvent event) {
            float xOffset = mStartPoint.x - event.getX();
            float yOffset = mStartPoint.y - event.getY();
            mStartPoint.x = event.getX();
            mStartPoint.y = event.getY();

            mRenderHandler.post(() -> {
                if (null == mGLFrameRender) {
                    return;
                }

                Rect showRect = mGLFrameRender.getShowRect();
                float totalScale = mFrameRenderVal.srcScale * mFrameRenderVal.textureScale;
                showRect.offset((int) (xOffset / totalScale), (int) (yOffset / totalScale));
                mGLFrameRender.updateShowRect(showRect);
            });
        }

        /**
         * Straight-line distance between the first two pointers, or 0 when fewer than two are
         * down.
         */
        private float spacing(MotionEvent event) {
            if (event.getPointerCount() >= 2) {
                float x = Math.abs(event.getX(0) - event.getX(1));
                float y = Math.abs(event.getY(0) - event.getY(1));

                return (float) Math.sqrt(x * x + y * y);
            }

            return 0;
        }
    }

    @Deprecated
    public int savePicToFile(String fn, Bitmap.CompressFormat fmt) {
        Bitmap shot = null;
        BufferedOutputStream bos = null;
        try {
            shot = getShowPic();
            File f = new File(fn);
            bos = new BufferedOutputStream(new FileOutputStream(f));
            shot.compress(fmt, 100, bos);
            bos.flush();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != shot) {
                    shot.recycle();
                }

                if (null != bos) {
                    bos.close();
                }
            } catch (Exception e) {
            }
        }

        return -1;
    }

    public abstract Bitmap getShowPic();

    @Deprecated
    public String savePicToBase64(Bitmap.CompressFormat fmt) {
        Bitmap shot = null;
        ByteArrayOutputStream bos = null;
        String base64 = null;
        try {
            shot = getShowPic();
            bos = new ByteArrayOutputStream();
            shot.compress(fmt, 100, bos);
            base64 = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != shot) {
                    shot.recycle();
                }
                if (null != bos) {
                    bos.close();
                }
            } catch (Exception e) {
            }
        }

        return base64;
    }

    protected Bitmap getTextureBitmap() {
        // The current content of the texture view, including any letterbox around the drawn area.
        return mTextureView.getBitmap();
    }

    public int getPicWidth() {
        return mPicFrameWidth;
    }

    public int getPicHeight() {
        return mPicFrameHeight;
    }

    /**
     * The width of the drawn area once a layout has been computed; before that, the width of the
     * whole texture view.
     */
    public int getPicViewWidth() {
        if (mViewRect != null) return (int) mViewRect.width();
        return mTextureView.getWidth();
    }

    public int getPicViewHeight() {
        if (mViewRect != null) return (int) mViewRect.height();
        return mTextureView.getHeight();
    }

    public long getPicFrameTime() {
        return mPicFrameTime;
    }

    /**
     * True before the first frame and after clear.
     */
    public boolean isPicEmpty() {
        return mPicFrameWidth <= 0 || mPicFrameHeight <= 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (null != mTextureView) {
            mTextureView.layout(0, 0, getWidth(), getHeight());
        }
    }
}
