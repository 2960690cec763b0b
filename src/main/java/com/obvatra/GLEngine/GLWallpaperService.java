/*
 * Hands the system a new LiveWallpaperEngine for each wallpaper instance. That engine is bound to
 * this service.
 */
package com.obvatra.GLEngine;

import android.service.wallpaper.WallpaperService;

public class GLWallpaperService extends WallpaperService
{
    @Override
    public Engine onCreateEngine()
    {

        return new LiveWallpaperEngine(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

}
