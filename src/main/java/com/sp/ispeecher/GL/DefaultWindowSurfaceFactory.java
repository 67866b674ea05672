/*
 * Creates EGL window surfaces by retrying until one is returned, and destroys them when asked.
 */
package com.sp.ispeecher.GL;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

class DefaultWindowSurfaceFactory implements EGLWindowSurfaceFactory {

    public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display,
            EGLConfig config, Object nativeWindow) {
        EGLSurface result = null;
        // The loop ends only on a non-null surface; a thrown error or a null result leads to a 10
        // ms pause and another attempt, so the calling thread waits for as long as creation keeps
        // failing.
        while (result == null) {
            try {
                // A null attribute list asks EGL for default window-surface attributes.
                result = egl.eglCreateWindowSurface(display, config, nativeWindow,
                        null);
            } catch (Throwable t) {
                // fall out and try again
            }
            try {
                if (result == null) {
                    // An interrupt only cuts this pause short; the loop keeps going.
                    Thread.sleep(10);
                }
            } catch (InterruptedException e1) {
                // Ignore
            }
        }
        return result;
    }

    public void destroySurface(EGL10 egl, EGLDisplay display,
            EGLSurface surface) {
        egl.eglDestroySurface(display, surface);
    }
}
