/*
 * The engine's Handler posts this task. Each run calls scheduleRender, which posts the task again,
 * and so forms the render loop.
 */
package com.obvatra.GLEngine;

final class RequestRenderTask implements Runnable
{
    final LiveWallpaperEngine engine;

    RequestRenderTask(LiveWallpaperEngine engine)
    {
        this.engine = engine;
    }

    public final void run()
    {
        this.engine.scheduleRender();
    }
}
