/*
 * Stand-in for the device's screen: Robolectric's display never commits a state, and a wallpaper
 * engine is shown only while its display's committed state is on.
 */
package com.obvatra.host;

import android.view.Display;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDisplay;

@Implements(Display.class)
public class ShadowScreenOn extends ShadowDisplay
{
    @Implementation
    protected int getCommittedState()
    {
        return Display.STATE_ON;
    }
}
