/*
 * Checks without a device the quad corners of QuadData, how Damper eases the offset and moves the
 * eye, the capped time step of FrameTimer, and the order and freeze rule of UpdateList. The state
 * helper builds a GameState with a ViewFrustum whose view matrix Damper moves.
 */
package com.obvatra.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.obvatra.Thunderstorm.PreferenceConfig;
import com.obvatra.camera.ViewFrustum;
import com.obvatra.engine.texture.QuadData;

import org.junit.Test;

import java.util.ArrayList;

public class EngineRulesTest
{
    private static GameState state(float width, float larger)
    {
        GameState state = new GameState();
        state.width = width;
        state.largerSide = larger;
        state.projection = new ViewFrustum(width, larger);
        return state;
    }

    @Test
    public void quadCornersAnchorAndHalfSizes()
    {
        // left = -2 * 2 * 0.5 = -2, right = 2, top = 2 * 3 * 0.5 * 1 = 3, bottom = -3.
        assertArrayEquals(new float[] {-2, 3, 0, -2, -3, 0, 2, -3, 0, 2, 3, 0},
                QuadData.createQuad(1, 2, 3, QuadData.horizontalAlign, QuadData.verticalAlign), 0f);
        // anchor 0 hangs the quad below its origin
        assertArrayEquals(new float[] {-1, 0, 0, -1, -2, 0, 1, -2, 0, 1, 0, 0},
                QuadData.createQuad(0, 1, 1, QuadData.horizontalAlign, QuadData.verticalAlign), 0f);
        assertArrayEquals(new float[] {0, 0, 0, 1, 1, 1, 1, 0}, QuadData.texCoordValues, 0f);
    }

    @Test
    public void damperEasesTowardTheTarget()
    {
        // PreferenceConfig is static, so the test sets the slide values itself and restores
        // slideEnabled at the end.
        PreferenceConfig.slideEnabled = true;
        PreferenceConfig.slideSpeed = 50;
        GameState portrait = state(1080, 1920);
        Damper damper = new Damper(portrait);
        damper.setTarget(1);
        float last = 0;
        for (int i = 0; i != 300; i++)
        {
            damper.update();
            // The offset rises with each update and never passes 1 - 1080 / 1920 = 0.4375.
            assertTrue(portrait.offset >= last && portrait.offset <= 0.4375f);
            last = portrait.offset;
        }
        assertEquals(0.4375f, last, 1e-3f);
        // The eye's x follows the offset, and the view translation is its negative.
        assertEquals(-last, portrait.projection.view[12], 1e-5f);

        // as wide as the larger side: the eye stays centred
        GameState square = state(1920, 1920);
        Damper still = new Damper(square);
        still.setTarget(1);
        still.update();
        // 1 - 1920 / 1920 = 0, so there is nothing to slide.
        assertEquals(0f, square.offset, 0f);
        assertEquals(0f, square.projection.view[12], 0f);

        // wider than the larger side: the eye rises to 0.6 of the off-screen share
        GameState wide = state(2000, 1000);
        new Damper(wide).update();
        // The off-screen share is 1 - 1000 / 2000 = 0.5, and 0.6 of it is 0.3, so view y becomes
        // -0.3.
        assertEquals(-0.3f, wide.projection.view[13], 1e-5f);

        PreferenceConfig.slideEnabled = false;
        GameState off = state(1080, 1920);
        Damper fixed = new Damper(off);
        fixed.setTarget(1);
        fixed.update();
        assertEquals(0f, off.offset, 0f);
        assertEquals(0f, off.projection.view[12], 0f);
        PreferenceConfig.slideEnabled = true;
    }

    @Test
    public void frameTimerCapsAndCountsABackwardClockAsTheCap()
    {
        GameState state = new GameState();
        state.startTime = 1000;
        FrameTimer timer = new FrameTimer(state);
        state.startTime = 1100;
        timer.update();
        // 100 ms / 16 = 6.25.
        assertEquals(6.25f, state.timeScale, 0f);
        state.startTime = 2000;
        timer.update();
        // 900 ms would give 56.25, which is capped at 7.5.
        assertEquals(7.5f, state.timeScale, 0f);
        state.startTime = 1500;
        timer.update();
        // A clock that runs back 500 ms still gives the cap, 7.5.
        assertEquals(7.5f, state.timeScale, 0f);
    }

    @Test
    public void updateListKeepsOrderAndFreezes()
    {
        UpdateList list = new UpdateList();
        // pending has to be set before the first add.
        list.pending = new ArrayList();
        Updatable[] parts = {new FrameTimer(new GameState()), new Damper(state(1080, 1920)), new FrameTimer(new GameState())};
        for (Updatable part : parts) list.add(part);
        list.freeze();
        assertEquals(3, list.count);
        assertArrayEquals(parts, list.updates);
        // After freeze, add throws NullPointerException, so every part must be added before
        // freezing.
        assertThrows(NullPointerException.class, () -> list.add(parts[0]));
    }
}
