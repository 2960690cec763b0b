/*
 * The wallpaper's settings, read from its SharedPreferences into static fields. Each value sits
 * under a key of its own name. LiveWallpaperEngine loads them on start and on every change, and
 * the scene reads them when it is built. The defaults are those of loadPreferences.
 */
package com.obvatra.Thunderstorm;

import android.content.SharedPreferences;

public final class PreferenceConfig
{
    public static boolean slideEnabled;
    public static boolean bigLightTouch;
    public static boolean smallLightEnabled;
    public static boolean rainEnabled;
    public static boolean bigLightEnabled;
    public static boolean bigLightVibro;
    public static boolean hotspotEnabled;
    public static boolean lightSoundEnabled;
    public static boolean rainSoundEnabled;
    /**
     * Frames per second; the renderer waits 1000 / fps ms between frames.
     */
    public static int fps;
    /**
     * How many FlashEffect and Raindrop objects the scene holds.
     */
    public static int blowIntensity;
    public static int rainIntensity;
    /**
     * Lightning countdown; the next strike comes after half to three quarters of it, in 16 ms
     * frames.
     */
    public static int blowPeriod;
    /**
     * 1 reverses the clouds.
     */
    public static int cloudMotion;
    /**
     * Speeds from 0 to 100.
     */
    public static int slideSpeed;
    public static int rainSpeed;
    public static int cloudSpeed;
    /**
     * Volumes from 0 to 1, as MediaPlayer.setVolume and SoundPool.play take them.
     */
    public static float rainVolume;
    public static float lightVolume;

    /**
     * A key that is not set keeps the default.
     */
    public static void loadPreferences(SharedPreferences prefs)
    {
        slideEnabled = prefs.getBoolean("slideEnabled", true);
        bigLightTouch = prefs.getBoolean("bigLightTouch", true);
        smallLightEnabled = prefs.getBoolean("smallLightEnabled", true);
        rainEnabled = prefs.getBoolean("rainEnabled", true);
        bigLightEnabled = prefs.getBoolean("bigLightEnabled", true);
        bigLightVibro = prefs.getBoolean("bigLightVibro", true);
        hotspotEnabled = prefs.getBoolean("hotspotEnabled", true);
        lightSoundEnabled = prefs.getBoolean("lightSoundEnabled", true);
        rainSoundEnabled = prefs.getBoolean("rainSoundEnabled", true);
        fps = prefs.getInt("fps", 30);
        blowIntensity = prefs.getInt("blowIntensity", 6);
        rainIntensity = prefs.getInt("rainIntensity", 120);
        blowPeriod = prefs.getInt("blowPeriod", 400);
        cloudMotion = prefs.getInt("cloudMotion", 0);
        slideSpeed = prefs.getInt("slideSpeed", 50);
        rainSpeed = prefs.getInt("rainSpeed", 50);
        cloudSpeed = prefs.getInt("cloudSpeed", 50);
        rainVolume = prefs.getFloat("rainVolume", 0.5f);
        lightVolume = prefs.getFloat("lightVolume", 0.7f);
    }
}
