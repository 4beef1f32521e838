package com.norravo.sdk;

import android.opengl.GLES20;

import com.norravo.sdk.model.RawFrame;
import com.norravo.sdk.model.VIDEO_FORMAT;

/**
 * Draws VFMT_YUV420P (I420) frames from three buffers: buffers[0] the Y plane (frameWidth x
 * frameHeight bytes), buffers[1] the U plane and buffers[2] the V plane (each
 * (frameWidth + 1) / 2 x (frameHeight + 1) / 2 bytes). Rows are top first with no padding. Each
 * plane is uploaded as one luminance texture and turned into RGB with BT.601 (video range).
 */
final class CRGLYUVProgram extends CRGLProgram {
    private final static String FRAGMENT_SHADER_YUV =
              "precision mediump float;"
            + "varying vec2 textureYOut;\n"
            + "uniform sampler2D tex_y;\n"
            + "uniform sampler2D tex_u;\n"
            + "uniform sampler2D tex_v;\n"
            + "void main() {"
            + "  float y = 1.164 * (texture2D( tex_y, textureYOut ).r - 0.0625);\n"
            + "  float u = texture2D( tex_u, textureYOut ).r - 0.5;\n"
            + "  float v = texture2D( tex_v, textureYOut ).r - 0.5;\n"
            + "  gl_FragColor = vec4( y + 1.596 * v, y - 0.392 * u - 0.813 * v, y + 2.017 * u, 1.0 );\n"
            + "}";

    // false until a frame is uploaded, and again after clearBuffer
    private boolean mHasFrame = false;

    CRGLYUVProgram()
    {
        super(3, FRAGMENT_SHADER_YUV);
    }

    protected void clearBuffer()
    {
        mHasFrame = false;
    }

    protected void onDraw()
    {
        if (!mHasFrame) return;

        bindTextures("tex_y", "tex_u", "tex_v");
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    protected VIDEO_FORMAT getFormat()
    {
        return VIDEO_FORMAT.VFMT_YUV420P;
    }

    /**
     * A frame without three planes of the full size is ignored.
     */
    @Override
    protected void updateFrame(RawFrame frame)
    {
        int width = frame.frameWidth, height = frame.frameHeight;
        int chromaWidth = (width + 1) / 2, chromaHeight = (height + 1) / 2;
        if (null == frame.buffers || frame.buffers.length < 3 || width <= 0 || height <= 0) return;
        for (int i = 0; i < 3; i++) {
            int size = 0 == i ? width * height : chromaWidth * chromaHeight;
            if (null == frame.buffers[i] || frame.buffers[i].capacity() < size) return;
        }

        super.updateFrame(frame);
        uploadTexture(0, GLES20.GL_LUMINANCE, width, height, frame.buffers[0]);
        uploadTexture(1, GLES20.GL_LUMINANCE, chromaWidth, chromaHeight, frame.buffers[1]);
        uploadTexture(2, GLES20.GL_LUMINANCE, chromaWidth, chromaHeight, frame.buffers[2]);
        mHasFrame = true;
    }
}
