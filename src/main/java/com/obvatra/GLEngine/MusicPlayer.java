/*
 * The constructor loads the raw rain resource into a looping MediaPlayer and prepares it
 * synchronously, so PlayMusicTask can start it directly.
 */
package com.obvatra.GLEngine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.obvatra.Thunderstorm.R;

public final class MusicPlayer
{
    public MediaPlayer player=null;
    private Context context;
    public MusicPlayer(Context context)
    {
        this.context = context;
        try
        {
            AssetFileDescriptor soundDescriptor = this.context.getResources().openRawResourceFd(R.raw.rain);
            this.player = new MediaPlayer();
            // Looping is set before preparing, so the sound repeats with no further calls.
            this.player.setLooping(true);
            this.player.setDataSource(soundDescriptor.getFileDescriptor(), soundDescriptor.getStartOffset(), soundDescriptor.getLength());
            this.player.prepare();
            soundDescriptor.close();
        }
        catch (Exception e)
        {
            this.player = null;
            Log.d("logo", "Error: MusicPlayer.MusicPlayer..");
        }
    }
}
