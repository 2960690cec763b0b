/*
 * Runs on the GL thread after a touch-down. Once the renderer is ready, it hands the stored touch
 * x coordinate to touch on every entry of the tickers list.
 */
package com.obvatra.GLEngine;

import android.util.Log;

import com.obvatra.engine.Updatable;

final class TouchTask implements Runnable
{
    final LiveWallpaperEngine engine;

    TouchTask(LiveWallpaperEngine engine)
    {
        this.engine = engine;
    }

    public final void run()
    {
        WallpaperRenderer localWallpaperRenderer = this.engine.renderer;
        float touchX = this.engine.touchX;
        if (localWallpaperRenderer.ready)
        {

            if (localWallpaperRenderer.sceneResources.entityLists != null)
            {
                com.obvatra.engine.EntityLists localEntityLists = localWallpaperRenderer.sceneResources.entityLists;
                for (int i=0;i!=localEntityLists.tickers.size();i++)
                {
                    try
                    {
                        ((Updatable)localEntityLists.tickers.get(i)).touch(touchX);
                    }
                    catch (Exception e)
                    {
                        Log.d("logo", "Error: Eventkod.Touch..");
                    }
                }
            }
        }
        // touchable is restored even when the renderer was not ready, so a touch during loading
        // does not block all later touches.
        this.engine.touchable = true;
    }
}
