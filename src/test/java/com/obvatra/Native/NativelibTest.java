/*
 * Checks that Nativelib packs decoded assets into RGB or RGBA rows. It also checks the negative
 * states for an asset that cannot be read, a buffer that does not fit, and how ImageTexture logs
 * such a state.
 */
package com.obvatra.Native;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.AssetManager;

import com.obvatra.graphics.ImageTexture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class NativelibTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    private final AssetManager assets = context.getAssets();

    @Test
    public void packsRgbAndRgbaRows()
    {
        // 1024 * 1024 * 3 bytes give 3 bytes a pixel for a 1024 by 1024 image, so load packs RGB
        // with no alpha.
        ByteBuffer rgb = Nativelib.CreateBuffer(1024 * 1024 * 3);
        assertEquals(0, Nativelib.LoadWebp(context, assets, "background.webp", rgb));
        assertEquals(0x1B, rgb.get(0) & 255);
        assertEquals(0x24, rgb.get(1) & 255);
        // The last byte is the blue of the bottom-right pixel, since rows run from the top.
        assertEquals(0x36, rgb.get(rgb.capacity() - 1) & 255);

        // 1024 * 256 * 4 bytes give 4 bytes a pixel, so an alpha byte follows each pixel's colour.
        ByteBuffer rgba = Nativelib.CreateBuffer(1024 * 256 * 4);
        assertEquals(0, Nativelib.LoadPng(context, assets, rgba, "cloud.webp"));
        // a transparent corner, then the grey ellipse's centre: row 128, column 512
        assertEquals(0, rgba.get(3));
        // (128 * 1024 + 512) * 4 = 526336, the red byte of that pixel.
        int centre = (128 * 1024 + 512) * 4;
        assertEquals(0x8C, rgba.get(centre) & 255);
        assertEquals(0x91, rgba.get(centre + 1) & 255);
        assertEquals(0x9B, rgba.get(centre + 2) & 255);
        assertEquals(0xFF, rgba.get(centre + 3) & 255);
    }

    @Test
    public void negativeStateForMissingOrMisfit()
    {
        assertTrue(Nativelib.LoadJpg(context, assets, Nativelib.CreateBuffer(12), "missing.jpg") < 0);
        // This buffer size does not give whole RGB or RGBA rows for this asset, so the state must
        // be negative.
        assertTrue(Nativelib.LoadWebp(context, assets, "atlas.webp", Nativelib.CreateBuffer(512 * 256 * 2)) < 0);
        // a texture logs the state of an RGBA asset that did not decode
        new ImageTexture("missing.webp", 0, 2, 2, 68, context);
        // -1 is the state load returns when the asset cannot be opened.
        assertEquals("state -1  missing.webp", ShadowLog.getLogsForTag("logo").get(0).msg);
    }
}
