package com.norravo.tool;

/**
 * Process-wide GL environment, created once at SDK init so every renderer shares it.
 */
public final class CRGLEnv {
    private static CRGLEnv mInstance = null;

    private CRGLEnv() {
    }

    public static synchronized CRGLEnv getInstance() {
        if (mInstance == null) {
            mInstance = new CRGLEnv();
        }
        return mInstance;
    }
}
