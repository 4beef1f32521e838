package com.norravo.sdk.model;

/**
 * Progress of one mixer output. duration is in milliseconds, fileSize in bytes.
 */
public class MixerOutputInfo {
    public enum OUTPUT_STATE {
        OUTPUT_CREATED,
        OUTPUT_WRITING,
        OUTPUT_CLOSED,
        OUTPUT_ERR;

        public int value() {
            return ordinal();
        }
    }

    public OUTPUT_STATE state = OUTPUT_STATE.OUTPUT_CREATED;
    public int duration;
    public long fileSize;
    public CRVIDEOSDK_ERR_DEF errCode = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;
}
