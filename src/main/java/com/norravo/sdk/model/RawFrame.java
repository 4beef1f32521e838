package com.norravo.sdk.model;

import java.nio.ByteBuffer;

/**
 * One picture handed over by the native side.
 */
public class RawFrame {
    public VIDEO_FORMAT fmt = VIDEO_FORMAT.VFMT_INVALID;
    public int frameWidth;
    public int frameHeight;
    // 同一帧的frameTime相同
    public long frameTime;
    // YUV420P:Y,U,V三个平面; ARGB32:一个; OESTEXTURE:buffers[0]为纹理ID+4x4变换矩阵(float)
    public ByteBuffer[] buffers;

    /**
     * Drops the frame's pixel data once it has been drawn (or skipped). The size, format and
     * frameTime stay, so a released frame is still recognised as the same frame.
     */
    public void releaseData() {
        buffers = null;
    }
}
