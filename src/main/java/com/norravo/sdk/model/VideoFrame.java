package com.norravo.sdk.model;

/**
 * A frame of a user's video. Size and format set before the native call are the request.
 */
public class VideoFrame extends RawFrame {
}
