package com.norravo.sdk;

import android.graphics.Rect;
import android.opengl.GLES20;

import com.norravo.sdk.model.RawFrame;
import com.norravo.sdk.model.VIDEO_FORMAT;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

/**
 * The GL program for one frame format. The base owns the vertex shader, the 4-vertex triangle
 * strip, the texture coordinates of the shown part of the frame (show rect and mirror), the
 * transform matrix and the textures a subclass uploads into. Every GL call runs on the render
 * thread while the render's context is current.
 */
abstract class CRGLProgram {
    private final static String CLASS_NAME = "CRGLProgram";

    // Texture coordinates go through texMatrix. They count up from the picture's bottom, as the
    // SurfaceTexture transform of OES frames expects.
    private final static String VERTEX_SHADER =
              "attribute vec4 vertexIn;\n"
            + "attribute vec2 textureIn;\n"
            + "uniform mat4 texMatrix;\n"
            + "varying vec2 textureYOut;\n"
            + "void main() {\n"
            + "  gl_Position = vertexIn;\n"
            + "  textureYOut = (texMatrix * vec4(textureIn, 0.0, 1.0)).xy;\n"
            + "}";

    // strip order: bottom-left, bottom-right, top-left, top-right
    private final static float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    // Pixel data is uploaded with its first row at t = 0, so this default turns t upside down.
    private final static float[] FLIP_MATRIX = {
            1f, 0f, 0f, 0f,
            0f, -1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 1f, 0f, 1f};

    protected String TAG = CLASS_NAME;

    /**
     * Textures this program owns (RGB one, YUV three, OES none: its texture comes with the frame).
     */
    protected final int[] mTextures;
    private final String mFragmentShader;
    private int mProgram = 0;
    private int mVertexLoc = 0;
    private int mTextureLoc = 0;
    private int mMatrixLoc = 0;

    private int mFrameWidth = 0;
    private int mFrameHeight = 0;
    private final Rect mShowRect = new Rect();
    private boolean mShowMirror = false;
    private final float[] mTransformMatrix = FLIP_MATRIX.clone();
    private final FloatBuffer mVertexBuffer = newFloatBuffer(VERTICES);
    private final FloatBuffer mTexCoordBuffer = newFloatBuffer(new float[8]);

    CRGLProgram(int textureCount, String fragmentShader) {
        mTextures = new int[textureCount];
        mFragmentShader = fragmentShader;
        updateTexCoords();
    }

    private static FloatBuffer newFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        ((Buffer) buffer).position(0);
        return buffer;
    }

    void updateLogTag(String tag) {
        TAG = String.format("%s-Program", tag);
    }

    void setShowMirror(boolean mirror) {
        if (mShowMirror == mirror) return;

        mShowMirror = mirror;
        updateTexCoords();
    }

    /**
     * The rect is in frame pixels. It is kept inside the frame, so a drag past an edge stops there.
     */
    void updateShowRect(Rect rect) {
        mShowRect.set(rect);
        if (mFrameWidth > 0 && mFrameHeight > 0) {
            mShowRect.offset(Math.max(0, -mShowRect.left) - Math.max(0, mShowRect.right - mFrameWidth),
                    Math.max(0, -mShowRect.top) - Math.max(0, mShowRect.bottom - mFrameHeight));
        }
        updateTexCoords();
    }

    /**
     * A copy, so the caller may move it before handing it back through updateShowRect.
     */
    Rect getShowRect() {
        return new Rect(mShowRect);
    }

    /**
     * An empty show rect or an unknown frame size shows the whole frame.
     */
    private void updateTexCoords() {
        float l = 0f, t = 0f, r = 1f, b = 1f;
        if (mFrameWidth > 0 && mFrameHeight > 0 && !mShowRect.isEmpty()) {
            l = mShowRect.left / (float) mFrameWidth;
            r = mShowRect.right / (float) mFrameWidth;
            t = mShowRect.top / (float) mFrameHeight;
            b = mShowRect.bottom / (float) mFrameHeight;
        }

        if (mShowMirror) {
            float tmp = l;
            l = r;
            r = tmp;
        }

        ((Buffer) mTexCoordBuffer).position(0);
        mTexCoordBuffer.put(new float[]{l, 1f - b, r, 1f - b, l, 1f - t, r, 1f - t});
        ((Buffer) mTexCoordBuffer).position(0);
    }

    protected void setTransformMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, mTransformMatrix, 0, 16);
    }

    /**
     * On a failed compile or link the program stays 0 and drawFrame draws nothing.
     */
    void initProgram() {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, mFragmentShader);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // The linked program keeps the shaders, so they can be flagged for deletion now.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);

        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (0 == vertexShader || 0 == fragmentShader || status[0] != GLES20.GL_TRUE) {
            CRLog.w(TAG + " initProgram link fail:" + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return;
        }

        mProgram = program;
        mVertexLoc = GLES20.glGetAttribLocation(program, "vertexIn");
        mTextureLoc = GLES20.glGetAttribLocation(program, "textureIn");
        mMatrixLoc = GLES20.glGetUniformLocation(program, "texMatrix");

        if (mTextures.length > 0) {
            GLES20.glGenTextures(mTextures.length, mTextures, 0);
        }
        for (int texture : mTextures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        CRLog.i(TAG + " initProgram program:" + mProgram);
    }

    private int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);

        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            CRLog.w(TAG + " loadShader fail:" + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    void uninitProgram() {
        if (mTextures.length > 0 && 0 != mTextures[0]) {
            GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
        }
        Arrays.fill(mTextures, 0);

        if (0 != mProgram) {
            GLES20.glDeleteProgram(mProgram);
        }
        mProgram = 0;
    }

    /**
     * The base keeps the frame size for the show rect. A subclass uploads the frame's data here,
     * since the frame is released once this returns.
     */
    void updateFrame(RawFrame frame) {
        if (mFrameWidth == frame.frameWidth && mFrameHeight == frame.frameHeight) return;

        mFrameWidth = frame.frameWidth;
        mFrameHeight = frame.frameHeight;
        updateTexCoords();
    }

    /**
     * Uploads one plane of width x height pixels into mTextures[index]. Rows are packed without
     * padding, so any width is fine.
     */
    protected void uploadTexture(int index, int glFormat, int width, int height, ByteBuffer data) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[index]);
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        ((Buffer) data).position(0);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, glFormat, width, height, 0,
                glFormat, GLES20.GL_UNSIGNED_BYTE, data);
    }

    /**
     * Binds mTextures[i] to texture unit i and the sampler samplerNames[i] to it.
     */
    protected void bindTextures(String... samplerNames) {
        for (int i = 0; i < samplerNames.length; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[i]);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, samplerNames[i]), i);
        }
    }

    /**
     * Runs after the render has set the viewport to its view rect.
     */
    void drawFrame() {
        if (0 == mProgram) return;

        GLES20.glUseProgram(mProgram);
        GLES20.glVertexAttribPointer(mVertexLoc, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
        GLES20.glEnableVertexAttribArray(mVertexLoc);
        GLES20.glVertexAttribPointer(mTextureLoc, 2, GLES20.GL_FLOAT, false, 0, mTexCoordBuffer);
        GLES20.glEnableVertexAttribArray(mTextureLoc);
        GLES20.glUniformMatrix4fv(mMatrixLoc, 1, false, mTransformMatrix, 0);

        onDraw();

        GLES20.glDisableVertexAttribArray(mVertexLoc);
        GLES20.glDisableVertexAttribArray(mTextureLoc);
    }

    protected abstract void clearBuffer();

    /**
     * Binds the frame's textures and draws the strip.
     */
    protected abstract void onDraw();

    protected abstract VIDEO_FORMAT getFormat();
}
