package com.norravo.sdk.model;

/**
 * Audio processing settings. The fields from _privEC on are tuning values JS never sees; -1
 * leaves the engine's own choice.
 */
public class AudioCfg {
    // 回声消除、降噪、自动增益
    public boolean aec = true;
    public boolean ans = true;
    public boolean agc = true;

    public int _privEC = -1;
    public int _privAgc = -1;
    public int _HILevelEC = -1;
    public int echoSuppression = -1;
    public int echoCancelDelay = -1;
}
