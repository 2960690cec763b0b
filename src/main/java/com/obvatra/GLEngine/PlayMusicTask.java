/*
 * Runs on the GL thread when the wallpaper becomes visible. It starts the looping rain sound at
 * the configured volume, if the preference allows it and a player was prepared.
 */
package com.obvatra.GLEngine;

import android.util.Log;

import com.obvatra.Thunderstorm.PreferenceConfig;

final class PlayMusicTask implements Runnable
{
    final LiveWallpaperEngine engine;

    PlayMusicTask(LiveWallpaperEngine engine)
    {
        this.engine = engine;
    }

    public final void run()
    {
        if (this.engine.renderer != null)
        {

            WallpaperRenderer localWallpaperRenderer = this.engine.renderer;
            // The sound stays silent if the preference is off. It also stays silent if MusicPlayer
            // failed to build its player, which leaves player null.
            if (PreferenceConfig.rainSoundEnabled  && localWallpaperRenderer.musicPlayer!=null)
            {
                MusicPlayer localMusicPlayer = localWallpaperRenderer.musicPlayer;
                float volume = PreferenceConfig.rainVolume;
                try
                {
                    if (localMusicPlayer.player != null)
                    {
                        // The same volume goes to the left and right channels. An error from start
                        // is logged and not passed on.
                        localMusicPlayer.player.setVolume(volume, volume);
                        localMusicPlayer.player.start();
                    }
                }
                catch (Exception e)
                {
                    Log.d("logo", "Error: MusicPlayer.Play..");
                }
            }
        }
    }
}
