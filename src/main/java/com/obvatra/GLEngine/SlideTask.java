/*
 * Runs on the GL thread after a wallpaper offset change. Once the renderer reports ready, it
 * passes the engine's offsetX to setTarget on every entry of the effects list.
 */
package com.obvatra.GLEngine;

import android.util.Log;

import com.obvatra.engine.Updatable;

final class SlideTask implements Runnable
{
    final LiveWallpaperEngine engine;

    SlideTask(LiveWallpaperEngine engine)
    {
        this.engine = engine;
    }

    public final void run()
    {
        WallpaperRenderer localWallpaperRenderer = this.engine.renderer;
        // offsetX is read once, so every effect gets the same value even if a newer offset is
        // written meanwhile. In preview, or with sliding off, the value is 0.5.
        float offsetX = this.engine.offsetX;
        if (localWallpaperRenderer.ready)
        {

            if (localWallpaperRenderer.sceneResources.entityLists != null)
            {
                com.obvatra.engine.EntityLists localEntityLists = localWallpaperRenderer.sceneResources.entityLists;
                // Each setTarget call has its own try, so a failing effect is logged and the rest
                // are still updated.
                for (int i = 0; i != localEntityLists.effects.size(); i++)
                {
                    try
                    {
                        ((Updatable)localEntityLists.effects.get(i)).setTarget(offsetX);
                    }
                    catch (Exception e)
                    {
                        Log.d("logo", "Error: Eventkod.Slide..");
                    }
                }
            }
        }
    }
}
