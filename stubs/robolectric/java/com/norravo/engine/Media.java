package com.norravo.engine;

import com.norravo.sdk.model.MEDIA_STOP_REASON;
import com.norravo.sdk.model.MediaInfo;
import com.norravo.sdk.model.MediaInfo.MEDIA_STATE;
import com.norravo.sdk.model.Size;
import com.norravo.sdk.model.VideoCfg;

import java.io.File;

/**
 * Stand-in for the engine's media player (part of the engine stand-in, see Engine): it plays a
 * file into the meeting without decoding it. The file must exist; its length at the media cfg's
 * bit rate (256 kbit/s when the engine decides) gives its total time, and a frame at the cfg's fps
 * moves the position, reported with notifyMediaData, until the end (or round again with autoloop).
 */
final class Media {
    private static final int DEFAULT_BPS = 256000;
    private static final int MAX_VOLUME = 255;

    private final VideoCfg cfg = new VideoCfg();
    private int volume = MAX_VOLUME;

    private MEDIA_STATE state = MEDIA_STATE.MEDIA_STOP;
    private String player;
    private String file;
    private boolean loop;
    private int total;
    private int pos;
    /** Counts plays and pauses, so a frame scheduled for an earlier one does nothing. */
    private int run;

    static Media get() {
        return Engine.get().part(Media.class, Media::new);
    }

    void startPlayMedia(String filePath, boolean autoloop, boolean needVocal) {
        Engine e = Engine.get();
        if (!Meeting.get().inMeeting()) {
            return;
        }
        stop(MEDIA_STOP_REASON.MEDIA_STOP_BY_USER);
        String me = e.loginUser;
        File f = filePath == null ? null : new File(filePath);
        if (f == null || !f.isFile() || !f.canRead()) {
            e.toMeeting(c -> c.notifyMediaStop(me, MEDIA_STOP_REASON.MEDIA_STOP_FILE_ERR));
            return;
        }
        long bps = cfg.maxbps > 0 ? cfg.maxbps : DEFAULT_BPS;
        player = me;
        file = filePath;
        loop = autoloop;
        total = (int) Math.max(1, f.length() * 8000 / bps);
        pos = 0;
        state = MEDIA_STATE.MEDIA_START;
        int totalTime = total;
        Size size = new Size(cfg.size.width, cfg.size.height);
        e.toMeeting(c -> c.notifyMediaOpened(totalTime, size));
        e.toMeeting(c -> c.notifyMediaStart(me));
        frame(++run);
    }

    private void frame(int thisRun) {
        int ms = 1000 / cfg.fps;
        Engine e = Engine.get();
        e.postDelayed(() -> {
            if (thisRun != run || state != MEDIA_STATE.MEDIA_START) {
                return;
            }
            if (!Meeting.get().inMeeting()) {
                // the player left the meeting: playback ends with it
                state = MEDIA_STATE.MEDIA_STOP;
                return;
            }
            pos += ms;
            if (pos >= total && !loop) {
                stop(MEDIA_STOP_REASON.MEDIA_STOP_FINISHED);
                return;
            }
            pos %= total;
            int at = pos;
            e.toMeeting(c -> c.notifyMediaData(player, at));
            frame(thisRun);
        }, ms);
    }

    void pausePlayMedia(boolean pause) {
        if (state == MEDIA_STATE.MEDIA_STOP || pause == (state == MEDIA_STATE.MEDIA_PAUSE)) {
            return;
        }
        state = pause ? MEDIA_STATE.MEDIA_PAUSE : MEDIA_STATE.MEDIA_START;
        String me = player;
        Engine.get().toMeeting(c -> c.notifyMediaPause(me, pause));
        run++;
        if (!pause) {
            frame(run);
        }
    }

    void stopPlayMedia() {
        stop(MEDIA_STOP_REASON.MEDIA_STOP_BY_USER);
    }

    private void stop(MEDIA_STOP_REASON reason) {
        if (state == MEDIA_STATE.MEDIA_STOP) {
            return;
        }
        state = MEDIA_STATE.MEDIA_STOP;
        run++;
        String me = player;
        Engine.get().toMeeting(c -> c.notifyMediaStop(me, reason));
    }

    /** ms from the start, kept within the media. */
    void setMediaPlayPos(int ms) {
        if (state != MEDIA_STATE.MEDIA_STOP) {
            pos = Math.max(0, Math.min(ms, total - 1));
        }
    }

    /** The media playing or last played (none: empty user and name), and its state. */
    boolean getMediaInfo(MediaInfo info) {
        info.userID = player == null ? "" : player;
        info.mediaName = file == null ? "" : new File(file).getName();
        info.state = state;
        return true;
    }

    int getMediaVolume() {
        return volume;
    }

    void setMediaVolume(int v) {
        if (v < 0 || v > MAX_VOLUME || v == volume) {
            return;
        }
        volume = v;
        Engine.get().toMeeting(c -> c.notifyMediaVolumeChanged(v));
    }

    void getMediaCfg(VideoCfg out) {
        Meeting.copyInto(Meeting.copy(cfg), out);
    }

    /** Refused (false) without a picture size or a frame rate. */
    boolean setMediaCfg(VideoCfg in) {
        if (in == null || in.size == null || in.size.width <= 0 || in.size.height <= 0 || in.fps <= 0 || in.fps > 1000) {
            return false;
        }
        Meeting.copyInto(Meeting.copy(in), cfg);
        return true;
    }
}
