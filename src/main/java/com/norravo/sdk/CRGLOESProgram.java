/*
 * Shader program for frames delivered as an external OES texture filled elsewhere, sampled through
 * a transform matrix sent with each frame. updateFrame reads the texture ID and matrix from the
 * frame's first buffer. onDraw binds that texture and draws a four-vertex triangle strip, skipping
 * the draw until a nonzero ID has arrived.
 */
package com.norravo.sdk;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.norravo.sdk.model.RawFrame;
import com.norravo.sdk.model.VIDEO_FORMAT;

import java.nio.Buffer;
import java.nio.FloatBuffer;

final class CRGLOESProgram extends CRGLProgram {
    // shader define ++++++++++++++++++++++++++++++++++++++++
    // oes program
    private final static String FRAGMENT_SHADER_OES =
              "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;"
            + "varying vec2 textureYOut;\n"

            + "uniform samplerExternalOES s_texture;\n"
            + "void main() {"
            + "  gl_FragColor = texture2D( s_texture, textureYOut );\n"

            + "}";

    // private member ++++++++++++++++++++++++++++++++++++++++
    // variable
    private int		oesTextureID = 0;

    CRGLOESProgram()
    {
        super(0, FRAGMENT_SHADER_OES);
    }

    protected void uninitProgram()
    {
        super.uninitProgram();
    }

    /**
     * Holds no pixel buffer of its own, so there is nothing to clear.
     */
    protected void clearBuffer()
    {}

    protected void onDraw()
    {
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTextureID);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        // 0 means no texture has been received yet; the bind still happens, but nothing is drawn.
        if (oesTextureID == 0 ) return;

        mDrawRun.run();
    }

    private Runnable mDrawRun = new Runnable()
    {
        @Override
        public void run()
        {
            // 绘制
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
    };

    @Override
    protected VIDEO_FORMAT getFormat()
    {
        return VIDEO_FORMAT.VFMT_OESTEXTURE;
    }

    @Override
    protected void updateFrame(RawFrame frame)
    {
        // A frame without buffers is ignored, keeping the previous texture ID and matrix.
        if (null == frame || null == frame.buffers || frame.buffers.length < 1) return;

        super.updateFrame(frame);

        try
        {
            // texture ID first, then the 4x4 transform matrix
            FloatBuffer floatBuffer = frame.buffers[0].asFloatBuffer();
            // Float 0 is the texture ID stored as a float; for example, 7.0 gives ID 7. Floats 1
            // to 16 are the matrix. The buffer needs at least 17 floats, or get throws and the
            // catch below leaves the earlier ID.
            int textureID = (int)floatBuffer.get(0);

            float[] transformMatrix = new float[16];
            ((Buffer) floatBuffer).position(1);
            floatBuffer.get(transformMatrix);
            // Applied on every frame, even when the texture ID is unchanged.
            setTransformMatrix(transformMatrix);

            // The same ID as before only skips the log line.
            if (oesTextureID == textureID) return;

            // update stored texture ID
            oesTextureID = textureID;

            CRLog.d(TAG + " updateFrame oesTextureID:" + oesTextureID);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
