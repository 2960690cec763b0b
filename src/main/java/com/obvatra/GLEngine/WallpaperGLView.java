/*
 * A GLSurfaceView that draws into the wallpaper engine's surface instead of a window.
 */
package com.obvatra.GLEngine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

final class WallpaperGLView extends GLSurfaceView
{
    final LiveWallpaperEngine engine;

    WallpaperGLView(LiveWallpaperEngine engine, Context context)
    {
        super(context);
        this.engine = engine;
    }

    /**
     * Returning the engine's holder makes GLSurfaceView create its EGL surface on the wallpaper.
     */
    public final SurfaceHolder getHolder()
    {
        return this.engine.getSurfaceHolder();
    }

    /**
     * Lets the engine call the protected detach hook during surface teardown, which stops the
     * view's GL thread.
     */
    public final void detachView()
    {
        super.onDetachedFromWindow();
    }
}
