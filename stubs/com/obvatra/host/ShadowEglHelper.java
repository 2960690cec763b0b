/*
 * Stand-in for the GPU's EGL: a Robolectric shadow of GLSurfaceView's EglHelper, so that the GL
 * thread calls the renderer. It makes no context or surface; GLES20 stays Robolectric's no-op.
 * It counts the swaps, one for each frame drawn.
 */
package com.obvatra.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL;

@Implements(className = "android.opengl.GLSurfaceView$EglHelper", isInAndroidSdk = false)
public class ShadowEglHelper
{
    public static volatile int swaps = 0;

    @Implementation
    protected void start()
    {
    }

    @Implementation
    protected boolean createSurface()
    {
        return true;
    }

    @Implementation
    protected GL createGL()
    {
        return null;
    }

    @Implementation
    protected int swap()
    {
        swaps++;
        return EGL10.EGL_SUCCESS;
    }

    @Implementation
    protected void destroySurface()
    {
    }

    @Implementation
    protected void finish()
    {
    }
}
