/*
 * Describes one item of a local mixer's picture: its kind and target rect, plus fields that only
 * that kind reads. The static factories set the kind and its fields; screen, media and
 * remote-screen items need nothing but the rect.
 */
package com.norravo.sdk.model;

import android.graphics.Rect;

/**
 * One content placed in a local mixer's picture. Only the fields of its kind are used.
 */
public class MixerCotent {
    public MIXER_VCONTENT_TYPE type;
    public Rect rect;
    public boolean bKeepAspectRatio;
    // 摄像头视频
    public String userId;
    /**
     * Stays -1 until a video item sets a camera; other kinds leave it there.
     */
    public short camId = -1;
    // 图片资源(setPicResource)
    public String resId;
    // 文字
    public String text;
    public int color;
    public int background;
    public int fontSize;
    public int textMargin;

    /**
     * Keeps the rect reference as given; the other kinds' fields keep their defaults (null, 0,
     * false, camId -1).
     */
    public MixerCotent(MIXER_VCONTENT_TYPE type, Rect rect) {
        this.type = type;
        this.rect = rect;
    }

    public static MixerCotent createVideoContent(String userId, short camId, Rect rect) {
        MixerCotent content = new MixerCotent(MIXER_VCONTENT_TYPE.MIXVTP_VIDEO, rect);
        content.userId = userId;
        content.camId = camId;
        // Only video items keep the aspect ratio; every other factory leaves it false.
        content.bKeepAspectRatio = true;
        return content;
    }

    public static MixerCotent createPicContent(String resId, Rect rect) {
        MixerCotent content = new MixerCotent(MIXER_VCONTENT_TYPE.MIXVTP_PIC, rect);
        content.resId = resId;
        return content;
    }

    public static MixerCotent createScreenContent(Rect rect) {
        return new MixerCotent(MIXER_VCONTENT_TYPE.MIXVTP_SCREEN, rect);
    }

    public static MixerCotent createMediaContent(Rect rect) {
        return new MixerCotent(MIXER_VCONTENT_TYPE.MIXVTP_MEDIA, rect);
    }

    public static MixerCotent createRemoteScreenContent(Rect rect) {
        return new MixerCotent(MIXER_VCONTENT_TYPE.MIXVTP_REMOTE_SCREEN, rect);
    }

    /**
     * Colour and background are stored as the ints passed in, with no conversion.
     */
    public static MixerCotent createTextContent(String text, Rect rect, int color, int background, int fontSize, int textMargin) {
        MixerCotent content = new MixerCotent(MIXER_VCONTENT_TYPE.MIXVTP_TEXT, rect);
        content.text = text;
        content.color = color;
        content.background = background;
        content.fontSize = fontSize;
        content.textMargin = textMargin;
        return content;
    }
}
