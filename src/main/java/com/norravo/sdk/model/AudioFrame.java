package com.norravo.sdk.model;

import java.nio.ByteBuffer;

/**
 * A block of 16-bit PCM audio.
 */
public class AudioFrame {
    public int sampleRate;
    public int channels;
    public ByteBuffer data;
}
