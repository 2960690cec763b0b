/*
 * Loads three sound resources into a SoundPool on the music stream that plays at most three sounds
 * at once. The load ids, and the stream ids that playing them returns, are kept by position.
 */
package com.obvatra.GLEngine;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

public final class SoundPlayer
{
    public int[] soundIds=new int[3];
    public int[] streamIds=new int[3];
    public SoundPool soundPool;

    public SoundPlayer(Context context, int[] ids)
    {
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        for (int index = 0; index != 3; index++)
        {
            try
            {
                // Expects ids to hold at least three entries. A failed load, or a missing entry,
                // stores -1 in that slot.
                soundIds[index] = soundPool.load(context, ids[index], 1);
            }
            catch (Exception e)
            {
                soundIds[index] = -1;
                Log.d("logo", "Error: SoundPlayer..");
            }
        }
    }
}
