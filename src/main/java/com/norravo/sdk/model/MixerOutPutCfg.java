package com.norravo.sdk.model;

/**
 * One output of a local mixer, keyed by nameOrUrl.
 */
public class MixerOutPutCfg {
    // 0:录制到文件, 1:推流到url
    public int type;
    public String nameOrUrl;
}
