/*
 * Runs on the GL thread when the wallpaper is hidden. It pauses the rain sound if it is playing,
 * then calls pause on every entry of the overlays list.
 */
package com.obvatra.GLEngine;

import android.util.Log;

import com.obvatra.engine.Updatable;

final class PauseMusicTask implements Runnable
{
    final LiveWallpaperEngine engine;

    PauseMusicTask(LiveWallpaperEngine engine)
    {
        this.engine = engine;
    }

    public final void run()
    {
        if (this.engine.renderer != null)
        {

            WallpaperRenderer localWallpaperRenderer = this.engine.renderer;
            if (localWallpaperRenderer.musicPlayer!=null)
            {
                MusicPlayer localMusicPlayer = localWallpaperRenderer.musicPlayer;
                try
                {
                    // The isPlaying check means pause is only ever called on a player that is
                    // currently playing.
                    if (localMusicPlayer.player != null && localMusicPlayer.player.isPlaying())
                    {
                        localMusicPlayer.player.pause();
                    }
                }
                catch (Exception e)
                {
                    Log.d("logo", "Error: stop..");
                }
            }
            // entityLists is null until the scene is initialized, so before the first frame only
            // the sound is handled.
            if (localWallpaperRenderer.sceneResources.entityLists != null)
            {
                com.obvatra.engine.EntityLists localEntityLists = localWallpaperRenderer.sceneResources.entityLists;
                // Each overlay is paused inside its own try, so one failure is logged and the
                // loop continues.
                for (int i = 0; i != localEntityLists.overlays.size(); i++)
                {
                    try
                    {
                        ((Updatable)localEntityLists.overlays.get(i)).pause();
                    }
                    catch (Exception e)
                    {
                        Log.d("logo", "Error: Eventkod.Stopr..");
                    }
                }
            }

        }
    }
}
