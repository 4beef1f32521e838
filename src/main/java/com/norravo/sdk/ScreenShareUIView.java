package com.norravo.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.norravo.sdk.model.RawFrame;
import com.norravo.sdk.model.ScreenMarkData;
import com.norravo.sdk.model.Size;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the shared screen (RTCMeeting.getShareScreenDecodeImg) with the current marks drawn over
 * it. A mark's data is JSON: {"color":"#RRGGBB" or "#AARRGGBB","width":stroke width,"points":[x0,y0,
 * x1,y1,...]}, a polyline in pixels of the shared screen. Marks are placed on the whole picture, so
 * they do not follow a pinch zoom.
 */
public class ScreenShareUIView extends CRGLTextureView {
    private static final String CLASS_NAME = "ScreenShareUIView";
    // There is one shared screen, so any non-null key will do.
    private static final Object FRAME_KEY = CLASS_NAME;
    // Attached views and the current marks; both are used on the main thread only.
    private static final ArrayList<ScreenShareUIView> mViews = new ArrayList<>();
    private static final ArrayList<ScreenMarkData> mMarks = new ArrayList<>();

    /**
     * Registered by RTCSDK.init and removed by uninit. It keeps mMarks in step with the engine and
     * has the attached views take each new frame.
     */
    static final RTCMeetingCallback mMarkCallback = new RTCMeetingCallback() {
        @Override
        public void notifyScreenShareData(String strUserId, Rect rtVideo, Size videoSize) {
            for (ScreenShareUIView view : mViews) {
                view.notifyFrameReady(FRAME_KEY);
            }
        }

        @Override
        public void notifyScreenShareStopped(String usrId) {
            mMarks.clear();
            for (ScreenShareUIView view : mViews) {
                view.clear();
            }
            updateMarkViews();
        }

        @Override
        public void sendAllMarkData(ArrayList<ScreenMarkData> allMark) {
            mMarks.clear();
            if (null != allMark) {
                mMarks.addAll(allMark);
            }
            updateMarkViews();
        }

        @Override
        public void sendMarkData(ScreenMarkData screenMarkData) {
            if (null != screenMarkData) {
                mMarks.add(screenMarkData);
            }
            updateMarkViews();
        }

        @Override
        public void delMarkData(List<String> delList, String userId) {
            if (null != delList) {
                mMarks.removeIf(mark -> delList.contains(mark.markId));
            }
            updateMarkViews();
        }

        @Override
        public void clearAllMarks() {
            mMarks.clear();
            updateMarkViews();
        }

        @Override
        public void notifyScreenMarkStopped() {
            clearAllMarks();
        }
    };

    private final MarkView mMarkView;

    public ScreenShareUIView(Context context) {
        this(context, null);
    }

    public ScreenShareUIView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TAG = CLASS_NAME;
        mMarkView = new MarkView(context);
        // Added after the texture view, so the marks lie over the picture.
        addView(mMarkView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private static void updateMarkViews() {
        for (ScreenShareUIView view : mViews) {
            view.mMarkView.invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mViews.contains(this)) {
            mViews.add(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mViews.remove(this);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            notifyFrameReady(FRAME_KEY);
        }
    }

    /**
     * The engine reports a share's frames only when the screen changes, so a new surface takes the
     * current frame at once.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        super.onSurfaceTextureAvailable(surfaceTexture, width, height);
        notifyFrameReady(FRAME_KEY);
    }

    /**
     * Each drawn frame redraws the marks, so they follow the picture's size and place.
     */
    @Override
    public void onFrameSize(int width, int height, int rotation) {
        super.onFrameSize(width, height, rotation);
        mMarkView.invalidate();
    }

    @Override
    protected void onTextureLayoutChanged(int l, int t, int r, int b) {}
    @Override
    protected void onTextureVisibilityChanged(int visibility) {}
    @Override
    protected void onLayoutTextureView(int l, int t, int r, int b) {}

    @Override
    protected RawFrame getFrame(Object key) {
        return RTCMeeting.getInstance().getShareScreenDecodeImg();
    }

    /**
     * The picture as shown, with the marks over it; null while nothing is shown.
     */
    @Override
    public Bitmap getShowPic() {
        if (isPicEmpty()) {
            return null;
        }
        Bitmap bitmap = getTextureBitmap();
        if (null != bitmap) {
            mMarkView.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    private class MarkView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MarkView(Context context) {
            super(context);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
        }

        /**
         * Maps screen pixels onto the picture, which is centred in the view. A mark whose data
         * cannot be read is skipped.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            if (mMarks.isEmpty() || isPicEmpty()) {
                return;
            }

            float viewWidth = getPicViewWidth();
            float viewHeight = getPicViewHeight();
            canvas.save();
            canvas.translate((getWidth() - viewWidth) / 2, (getHeight() - viewHeight) / 2);
            canvas.scale(viewWidth / getPicWidth(), viewHeight / getPicHeight());
            for (ScreenMarkData mark : mMarks) {
                try {
                    JSONObject data = new JSONObject(mark.data);
                    JSONArray points = data.getJSONArray("points");
                    Path path = new Path();
                    path.moveTo((float) points.getDouble(0), (float) points.getDouble(1));
                    for (int i = 2; i + 1 < points.length(); i += 2) {
                        path.lineTo((float) points.getDouble(i), (float) points.getDouble(i + 1));
                    }
                    mPaint.setColor(Color.parseColor(data.optString("color", "#FF0000")));
                    mPaint.setStrokeWidth((float) data.optDouble("width", 4));
                    canvas.drawPath(path, mPaint);
                } catch (Exception e) {
                    CRLog.w(TAG + " bad mark:" + mark.markId);
                }
            }
            canvas.restore();
        }
    }
}
