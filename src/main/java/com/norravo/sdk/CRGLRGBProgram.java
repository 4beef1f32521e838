package com.norravo.sdk;

import android.opengl.GLES20;

import com.norravo.sdk.model.RawFrame;
import com.norravo.sdk.model.VIDEO_FORMAT;

/**
 * Draws VFMT_ARGB32 frames. buffers[0] holds frameWidth x frameHeight pixels, top row first, 4
 * bytes a pixel in the byte order R, G, B, A (what Bitmap.copyPixelsToBuffer gives for an
 * ARGB_8888 bitmap), with no row padding. It is uploaded as one RGBA texture.
 */
final class CRGLRGBProgram extends CRGLProgram {
    private final static String FRAGMENT_SHADER_RGB =
              "precision mediump float;"
            + "varying vec2 textureYOut;\n"
            + "uniform sampler2D s_texture;\n"
            + "void main() {"
            + "  gl_FragColor = texture2D( s_texture, textureYOut );\n"
            + "}";

    // false until a frame is uploaded, and again after clearBuffer
    private boolean mHasFrame = false;

    CRGLRGBProgram()
    {
        super(1, FRAGMENT_SHADER_RGB);
    }

    protected void clearBuffer()
    {
        mHasFrame = false;
    }

    protected void onDraw()
    {
        if (!mHasFrame) return;

        bindTextures("s_texture");
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    protected VIDEO_FORMAT getFormat()
    {
        return VIDEO_FORMAT.VFMT_ARGB32;
    }

    /**
     * A frame without a buffer of the full size is ignored.
     */
    @Override
    protected void updateFrame(RawFrame frame)
    {
        int width = frame.frameWidth, height = frame.frameHeight;
        if (null == frame.buffers || frame.buffers.length < 1 || null == frame.buffers[0]
                || width <= 0 || height <= 0 || frame.buffers[0].capacity() < width * height * 4) return;

        super.updateFrame(frame);
        uploadTexture(0, GLES20.GL_RGBA, width, height, frame.buffers[0]);
        mHasFrame = true;
    }
}
