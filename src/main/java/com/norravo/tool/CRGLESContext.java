/*
 * Wraps one EGL14 display, OpenGL ES 2.0 context and window surface on a SurfaceTexture, behind a
 * factory that returns null on failure. createGLContext runs init, which fills mDisplay, mContext
 * and mSurface in that order and stops at the first failed step; release then tears down whichever
 * of them were set. Callers make the context current on their render thread before drawing, swap
 * buffers to show a frame, and release when done. After release, makeCurrent returns false and
 * swapBuffers returns at once, because mSurface is null.
 */
package com.norravo.tool;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.Log;

/**
 * One EGL14 context for OpenGL ES 2.0 with a window surface on a SurfaceTexture. It is used on the
 * thread that renders into it.
 */
public class CRGLESContext {
    private static final String TAG = "CRGLESContext";

    private EGLDisplay mDisplay = null;
    private EGLContext mContext = null;
    private EGLSurface mSurface = null;

    private CRGLESContext() {}

    /**
     * Returns null when any EGL step fails; what was created by then is released.
     */
    public static CRGLESContext createGLContext(SurfaceTexture texture) {
        CRGLESContext context = new CRGLESContext();
        if (!context.init(texture)) {
            Log.w(TAG, "createGLContext fail eglError:" + EGL14.eglGetError());
            // release copes with a partial init, since each handle is set only after its own step
            // succeeded.
            context.release();
            return null;
        }
        return context;
    }

    private boolean init(SurfaceTexture texture) {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (null == display || display.equals(EGL14.EGL_NO_DISPLAY)
                || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            return false;
        }
        // Stored as soon as eglInitialize succeeds, so release can still terminate the display if
        // a later step fails.
        mDisplay = display;

        // Asks for an RGBA 8-8-8-8 config that supports ES 2.0 rendering and window surfaces; only
        // the first match is taken.
        int[] configAttribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(mDisplay, configAttribs, 0, configs, 0, 1, numConfigs, 0)
                || numConfigs[0] <= 0 || null == configs[0]) {
            return false;
        }

        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        EGLContext context = EGL14.eglCreateContext(mDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        if (null == context || context.equals(EGL14.EGL_NO_CONTEXT)) {
            return false;
        }
        mContext = context;

        // The SurfaceTexture serves as the native window, and the attribute list is empty apart
        // from its EGL_NONE end marker.
        EGLSurface surface = EGL14.eglCreateWindowSurface(mDisplay, configs[0], texture, new int[]{EGL14.EGL_NONE}, 0);
        if (null == surface || surface.equals(EGL14.EGL_NO_SURFACE)) {
            return false;
        }
        mSurface = surface;
        return true;
    }

    /**
     * logTag names the caller in the failure log.
     */
    public boolean makeCurrent(String logTag) {
        // Null before a successful init and after release.
        if (null == mSurface) {
            return false;
        }

        if (!EGL14.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext)) {
            Log.w(TAG, logTag + " makeCurrent fail eglError:" + EGL14.eglGetError());
            return false;
        }
        return true;
    }

    public void swapBuffers() {
        if (null == mSurface) {
            return;
        }

        EGL14.eglSwapBuffers(mDisplay, mSurface);
    }

    public void release() {
        if (null == mDisplay) {
            return;
        }

        // Unbinds the context from this thread before destroying it, then nulls every handle so
        // that a second release returns at once.
        EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        if (null != mSurface) {
            EGL14.eglDestroySurface(mDisplay, mSurface);
        }
        if (null != mContext) {
            EGL14.eglDestroyContext(mDisplay, mContext);
        }
        EGL14.eglTerminate(mDisplay);
        mDisplay = null;
        mContext = null;
        mSurface = null;
    }
}
