package com.norravo.sdk.model;

/**
 * Pixel format of a frame. value() is the number handed to native code.
 */
public enum VIDEO_FORMAT {
    VFMT_INVALID,
    VFMT_YUV420P,
    VFMT_ARGB32,
    // buffers[0]: 纹理ID + 4x4变换矩阵(float)
    VFMT_OESTEXTURE,
    VFMT_H264;

    public int value() {
        return ordinal();
    }
}
