/*
 * Builds a real GameEngine scene with one flash and one raindrop, then steps single Updatables by
 * hand. It checks the lightning countdown and strike, the flash's delay and frames, and the
 * raindrop's respawn. The settings go straight into PreferenceConfig before initialize, because
 * the scene reads them when it is built.
 */
package com.obvatra.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvatra.Thunderstorm.PreferenceConfig;
import com.obvatra.engine.GameEngine;
import com.obvatra.engine.Updatable;
import com.obvatra.graphics.shader.AlphaTextureProgram;
import com.obvatra.graphics.shader.LightingTextureProgram;
import com.obvatra.graphics.shader.OffsetLightingProgram;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class EffectsTest
{
    private GameEngine engine;

    @Before
    public void scene()
    {
        // These are static fields, so each test sets them again in case another test changed them.
        PreferenceConfig.smallLightEnabled = PreferenceConfig.rainEnabled = PreferenceConfig.bigLightEnabled = true;
        // One FlashEffect and one Raindrop, so find returns the only one of each kind.
        PreferenceConfig.blowIntensity = PreferenceConfig.rainIntensity = 1;
        PreferenceConfig.blowPeriod = 400;
        engine = new GameEngine(RuntimeEnvironment.getApplication());
        engine.spriteShader = new AlphaTextureProgram();
        engine.stripShader = new LightingTextureProgram();
        engine.scrollShader = new OffsetLightingProgram();
        engine.initialize(1080, 1920);
    }

    private Updatable find(Class<?> kind)
    {
        // Throws so that a missing kind fails the test instead of returning null.
        for (Updatable update : engine.updateList.updates) if (kind.isInstance(update)) return update;
        throw new AssertionError(kind);
    }

    private static Field field(Class<?> type, String name) throws Exception
    {
        // setAccessible lets the test read and write private fields.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void lightningCountsDownThenStepsThroughAStrike()
    {
        Lightning lightning = (Lightning) find(Lightning.class);
        // The first 40 updates only count down, and the 41st starts the strike.
        for (int i = 0; i != 40; i++) lightning.update();
        assertFalse(lightning.active);
        lightning.update();
        assertTrue(lightning.active);
        // The next countdown falls between half and three quarters of blowPeriod 400, that is, 200
        // to 300.
        assertTrue(lightning.timer >= 200 && lightning.timer < 300);

        // a touch during the strike changes nothing
        float timer = lightning.timer;
        lightning.touch(100);
        assertEquals(timer, lightning.timer, 0f);

        int strip = 0;
        boolean lit = false;
        while (lightning.active)
        {
            lightning.update();
            // The strip index moves by at most one per update.
            assertTrue(lightning.stripIndex == strip || lightning.stripIndex == strip + 1);
            strip = lightning.stripIndex;
            lit |= engine.state.flashIntensity > 0;
        }
        // The strike ends on strip 3, having lit the flash at some point and left it at 0.
        assertEquals(3, strip);
        assertTrue(lit);
        assertEquals(0f, engine.state.flashIntensity, 0f);
    }

    @Test
    public void flashWaitsThenPlaysFourFrames()
    {
        FlashEffect flash = (FlashEffect) find(FlashEffect.class);
        // With delay 3, three updates wait and the fourth shows the flash.
        flash.delay = 3;
        for (int i = 0; i != 3; i++) flash.update();
        assertFalse(flash.active);
        flash.update();
        assertTrue(flash.active);
        // A start puts the flash at y 600 with x below 400 or from 740 to 1040, and draws a new
        // delay from 80 to 579.
        assertEquals(600f, flash.posY, 0f);
        assertTrue(flash.posX < 400 || (flash.posX >= 740 && flash.posX <= 1040));
        assertTrue(flash.delay >= 80 && flash.delay < 580);

        int updates = 1;
        while (flash.active)
        {
            flash.update();
            updates++;
            assertTrue(flash.alpha >= 0 && flash.alpha <= 1);
        }
        // The flash ends at column 4 after at least 32 updates, with alpha staying within 0 to 1.
        assertEquals(4, flash.column);
        assertTrue(updates >= 32);
    }

    @Test
    public void raindropRespawnsAtTheTopAfterLeavingTheView() throws Exception
    {
        Raindrop drop = (Raindrop) find(Raindrop.class);
        Field y = field(Raindrop.class, "posY");
        Field visible = field(Raindrop.class, "visible");
        // -1.5 is below the view here: the first update hides the drop and the next one respawns
        // it.
        y.setFloat(drop, -1.5f);
        drop.update();
        assertFalse(visible.getBoolean(drop));
        drop.update();
        assertTrue(visible.getBoolean(drop));
        float z = field(Raindrop.class, "posZ").getFloat(drop);
        // The top of the view at the drop's depth is (2.14 - z) * tan 25, half of the 50 degree
        // field.
        float top = (float) ((2.14 - z) * Math.tan(Math.toRadians(25)));
        assertEquals(top, y.getFloat(drop), 0.1f);
    }
}
