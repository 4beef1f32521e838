package org.crmedia.clearvoice;

/**
 * Stand-in for the media engine's audio helper (the engine is not served), which reports changes
 * of the playback device to one SpeakerCallback. There is no playback device here to report on,
 * so the callback is not kept.
 */
public class CRAudioHelper {
    public interface SpeakerCallback {
        // 语音播放设备变化, device: 播放设备
        void notifySpeakerChanged(int device);
    }

    private static final CRAudioHelper mInstance = new CRAudioHelper();

    private CRAudioHelper() {
    }

    public static CRAudioHelper getInstance() {
        return mInstance;
    }

    public void setSpeakerCallback(SpeakerCallback callback) {
    }
}
