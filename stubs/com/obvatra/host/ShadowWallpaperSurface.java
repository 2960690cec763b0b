/*
 * Stand-in for the compositor's surface: under Robolectric's native graphics no native surface
 * stands behind the wallpaper window, so the engine would never report its surface created. Every
 * surface counts as valid; the rest is Robolectric's own native-graphics Surface.
 */
package com.obvatra.host;

import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNativeSurface;

@Implements(Surface.class)
public class ShadowWallpaperSurface extends ShadowNativeSurface
{
    @Implementation
    protected boolean isValid()
    {
        return true;
    }
}
