/*
 * Stand-in: an empty class that Robolectric 4.18.1's WallpaperManager shadow names and
 * android-all 15 lacks.
 */
package android.app.wallpaper;

public final class WallpaperDescription
{
}
