package com.norravo.engine;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.norravo.sdk.model.RawFrame;
import com.norravo.sdk.model.VIDEO_FORMAT;

import java.nio.ByteBuffer;

/**
 * Stand-in for the engine's capture devices and decoders: every picture is one solid colour (a
 * camera gives CAMERA_COLOR, a shared screen SCREEN_COLOR), in the buffer layouts CRGLRGBProgram and
 * CRGLYUVProgram read.
 */
final class Frames {
    static final int CAMERA_COLOR = Color.rgb(0x30, 0x70, 0xC0);
    static final int SCREEN_COLOR = Color.rgb(0xE0, 0xE0, 0xD0);

    private Frames() {
    }

    /**
     * Fills frame with a width x height picture of color in fmt (ARGB32 or YUV420P; any other
     * format gives YUV420P). Returns false for an empty size.
     */
    static boolean fill(RawFrame frame, VIDEO_FORMAT fmt, int width, int height, int color, long frameTime) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        frame.frameWidth = width;
        frame.frameHeight = height;
        frame.frameTime = frameTime;
        if (fmt == VIDEO_FORMAT.VFMT_ARGB32) {
            // R, G, B, A per pixel, top row first
            frame.fmt = fmt;
            frame.buffers = new ByteBuffer[]{plane(width * height * 4, new byte[]{(byte) r, (byte) g, (byte) b, (byte) Color.alpha(color)})};
            return true;
        }
        // BT.601 video range, as CRGLYUVProgram turns it back
        int y = Math.round(16 + 0.257f * r + 0.504f * g + 0.098f * b);
        int u = Math.round(128 - 0.148f * r - 0.291f * g + 0.439f * b);
        int v = Math.round(128 + 0.439f * r - 0.368f * g - 0.071f * b);
        int chroma = ((width + 1) / 2) * ((height + 1) / 2);
        frame.fmt = VIDEO_FORMAT.VFMT_YUV420P;
        frame.buffers = new ByteBuffer[]{plane(width * height, new byte[]{(byte) y}),
                plane(chroma, new byte[]{(byte) u}), plane(chroma, new byte[]{(byte) v})};
        return true;
    }

    static Bitmap bitmap(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** A direct buffer of size bytes, the pattern repeated. */
    private static ByteBuffer plane(int size, byte[] pattern) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(size);
        for (int i = 0; i < size; i++) {
            buffer.put(pattern[i % pattern.length]);
        }
        buffer.flip();
        return buffer;
    }
}
