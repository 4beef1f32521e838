package com.norravo.tool;

/**
 * Process-wide manager of the camera previews that yield VFMT_OESTEXTURE frames (buffers[0]:
 * texture ID, then a 4x4 transform, as floats). Created once at SDK init.
 */
public final class CROESPreviewerMgr {
    private static CROESPreviewerMgr mInstance = null;

    private CROESPreviewerMgr() {
    }

    public static synchronized CROESPreviewerMgr getInstance() {
        if (mInstance == null) {
            mInstance = new CROESPreviewerMgr();
        }
        return mInstance;
    }
}
