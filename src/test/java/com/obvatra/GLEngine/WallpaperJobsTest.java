/*
 * Drives whole wallpaper engines under Robolectric through the WallpaperSystem host, and checks
 * what settings, visibility, touch, offsets, resizing and surface loss do to the renderer, its
 * scene and its sound. Each test edits the shared preferences first, shows one or more wallpapers,
 * and advances the main looper by set amounts of time. It then reads renderer and scene fields, or
 * counts buffer swaps from ShadowEglHelper. Rebuilds are awaited through the active flags in
 * SurfaceRegistry. Wallpapers still in the systems list are destroyed after each test.
 */
package com.obvatra.GLEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Vibrator;
import android.view.SurfaceHolder;

import com.obvatra.Thunderstorm.PreferenceConfig;
import com.obvatra.engine.GameState;
import com.obvatra.host.ShadowEglHelper;
import com.obvatra.host.WallpaperSystem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * The 1080 by 1920 screen these qualifiers give matches the size every test passes to
 * WallpaperSystem.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
public class WallpaperJobsTest
{
    /**
     * Wallpapers the test has shown. A test that destroys one itself removes it from this list
     * first, so end does not destroy it a second time.
     */
    private final List<WallpaperSystem> systems = new ArrayList<>();

    @After
    public void end() throws Exception
    {
        for (WallpaperSystem system : systems) system.destroy();
        // Gives queued teardown work 50 ms of looper time before the next test starts.
        WallpaperSystem.run(50);
    }

    private static SharedPreferences.Editor settings()
    {
        // An editor on the preferences file the wallpaper reads. A commit on it updates
        // PreferenceConfig at once while an engine is live, as settingsReachTheNextScene checks.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com_exampledev_WallpaperSeting", Context.MODE_PRIVATE).edit();
    }

    private WallpaperSystem show(boolean preview, long millis) throws Exception
    {
        // device(true) lets the engine build its GL view and renderer; with false, as the start
        // test shows, both stay null.
        WallpaperSystem.device(true);
        WallpaperSystem system = new WallpaperSystem(preview, 1080, 1920);
        systems.add(system);
        system.setVisible(true);
        // Waits for the renderer's ready flag before the millis run starts, so that run is spent
        // drawing frames.
        await(() -> system.wallpaper.renderer.ready);
        WallpaperSystem.run(millis);
        return system;
    }

    /**
     * Runs the main looper until the condition holds: a rebuild decodes the textures, which may
     * take a while.
     */
    private static void await(BooleanSupplier condition) throws Exception
    {
        // At most 100 rounds of 100 ms, up to 10 s of looper time, before the final assert fails
        // the test.
        for (int i = 0; i != 100 && !condition.getAsBoolean(); i++) WallpaperSystem.run(100);
        assertTrue(condition.getAsBoolean());
    }

    private static BooleanSupplier rebuilt(WallpaperRenderer renderer)
    {
        // True once the renderer's entry in activeFlags reads false, which the tests expect after
        // a rebuild asked for by markAllActive.
        return () -> !(Boolean) SurfaceRegistry.activeFlags.get(renderer.renderToken.id);
    }

    @Test
    public void startBuildsTheEngineOnlyWithEs2() throws Exception
    {
        // Committed before the engine exists, so the 24 can only come from the load the engine
        // does on start.
        settings().putInt("fps", 24).commit();
        WallpaperSystem.device(true);
        WallpaperSystem system = new WallpaperSystem(false, 1080, 1920);
        systems.add(system);
        LiveWallpaperEngine engine = system.wallpaper;
        assertEquals(24, PreferenceConfig.fps);
        assertNotNull(engine.glView);
        // The token id wraps the registry counter in "4" on each side, and the registry must hold
        // it.
        assertEquals("4" + SurfaceRegistry.getCounter() + "4", engine.renderer.renderToken.id);
        assertTrue(SurfaceRegistry.ids.contains(engine.renderer.renderToken.id));
        // an ended engine no longer follows the settings
        systems.remove(system);
        system.destroy();
        WallpaperSystem.run(100);
        settings().putInt("fps", 12).commit();
        assertEquals(24, PreferenceConfig.fps);

        // With device(false) the engine builds neither view nor renderer and registers no id, so
        // the registry size does not change.
        int ids = SurfaceRegistry.ids.size();
        WallpaperSystem.device(false);
        LiveWallpaperEngine old = new WallpaperSystem(false, 1080, 1920).wallpaper;
        assertNull(old.glView);
        assertNull(old.renderer);
        assertEquals(ids, SurfaceRegistry.ids.size());
    }

    @Test
    public void renderBuildsTheSceneThenMovesIt() throws Exception
    {
        // The swap count before showing, so the later check proves that frames reached the screen.
        int frames = ShadowEglHelper.swaps;
        WallpaperRenderer renderer = show(false, 600).wallpaper.renderer;
        assertTrue(ShadowEglHelper.swaps > frames);
        com.obvatra.engine.GameEngine scene = renderer.sceneResources;
        assertNotNull(scene.spriteShader);
        assertNotNull(scene.stripShader);
        assertNotNull(scene.scrollShader);
        assertNotNull(scene.frameBuffer);
        assertNotNull(scene.background);
        assertNotNull(scene.overlay);
        assertNotNull(scene.foreground);
        // a texture whose asset did not decode logs its state
        assertTrue(ShadowLog.getLogsForTag("logo").isEmpty());
        // Width is the portrait width, and largerSide is the height.
        assertEquals(1080f, scene.state.width, 0f);
        assertEquals(1920f, scene.state.largerSide, 0f);
        // FlashEffect=6 and Raindrop=120 are the default blowIntensity and rainIntensity, and
        // Lightning is present because bigLightEnabled defaults to true.
        assertEquals("{Damper=1, FlashEffect=6, FrameTimer=1, FramebufferClear=1, Lightning=1, Overlay=1, Raindrop=120, Sun=1}",
                WallpaperHost.kinds(renderer));

        // A later frame must stamp a newer startTime and leave a positive timeScale.
        long stamp = scene.state.startTime;
        WallpaperSystem.run(200);
        assertTrue(scene.state.startTime > stamp);
        assertTrue(scene.state.timeScale > 0f);
    }

    @Test
    public void pacingFollowsFps() throws Exception
    {
        // fps 5 gives 1000 / 5 = 200 ms a frame, so the 1000 ms run spans five intervals.
        settings().putInt("fps", 5).commit();
        show(false, 400);
        // Counted after the 400 ms of show, so frames drawn during start-up are left out.
        int frames = ShadowEglHelper.swaps;
        WallpaperSystem.run(1000);
        frames = ShadowEglHelper.swaps - frames;
        // a pass posts the next by the delay of the frame before the one it asks for, so up to two
        // frames come in one interval of 200 ms
        assertTrue("frames " + frames, frames >= 3 && frames <= 15);
    }

    @Test
    public void visibilityStartsAndPausesRainAndLoop() throws Exception
    {
        // 0.3 must reach the MediaPlayer as its left volume.
        settings().putFloat("rainVolume", 0.3f).commit();
        WallpaperSystem system = show(false, 300);
        MusicPlayer music = system.wallpaper.renderer.musicPlayer;
        assertTrue(music.player.isPlaying());
        assertEquals(0.3f, shadowOf(music.player).getLeftVolume(), 0f);

        system.setVisible(false);
        // 200 ms for the pause to reach the player; after that, 300 more ms must bring no buffer
        // swap.
        WallpaperSystem.run(200);
        assertFalse(music.player.isPlaying());
        int frames = ShadowEglHelper.swaps;
        WallpaperSystem.run(300);
        assertEquals(frames, ShadowEglHelper.swaps);

        // A wallpaper shown with rain sound off must not be playing its player.
        settings().putBoolean("rainSoundEnabled", false).commit();
        assertFalse(show(false, 300).wallpaper.renderer.musicPlayer.player.isPlaying());
    }

    @Test
    public void slideMovesTheOffsetUnlessPreviewOrOff() throws Exception
    {
        settings().putBoolean("slideEnabled", false).commit();
        // With sliding off, an offset of 1 must leave state.offset at 0.
        WallpaperSystem system = show(false, 300);
        GameState state = system.wallpaper.renderer.sceneResources.state;
        system.offset(1f);
        WallpaperSystem.run(300);
        assertEquals(0f, state.offset, 0f);

        settings().putBoolean("slideEnabled", true).commit();
        // The offset is sent again after the commit; the value 1 asks for the right end.
        system.offset(1f);
        // eases toward the right end, 1 - 1080 / 1920
        await(() -> state.offset > 0.3f);
        assertTrue(state.offset <= 0.4375f);

        // A preview wallpaper leaves the offset at 0 even with sliding on.
        WallpaperSystem preview = show(true, 300);
        preview.offset(1f);
        WallpaperSystem.run(300);
        assertEquals(0f, preview.wallpaper.renderer.sceneResources.state.offset, 0f);
    }

    @Test
    public void touchStrikesAtTheTouchedX() throws Exception
    {
        // No extra run, so the touch lands right after the renderer is ready.
        WallpaperSystem system = show(false, 0);
        // The first ticker is the object that holds the strike's boltX and its thunder state.
        Object lightning = system.wallpaper.renderer.sceneResources.entityLists.tickers.get(0);
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // x 270 is a quarter of the way across 1080; the y value is not checked.
        system.touch(270, 900);
        // the strike vibrates once its bolt flashes
        await(() -> shadowOf(vibrator).getMilliseconds() > 0);
        // a quarter of the way across the view at depth -50, seen from z 2.14 with a 50 degree field
        float half = (float) ((50 + 2.14) * Math.tan(Math.toRadians(25)) * 1080 / 1920);
        // Across the view, x 0 maps to -half and x 1080 to half, so 270 gives -half + 270 / 1080 *
        // 2 * half = -half / 2.
        assertEquals(-half / 2, (Float) WallpaperHost.field(lightning.getClass(), lightning, "boltX"), 0.01f);
        assertTrue(WallpaperHost.thunderPlayed(lightning));
        assertTrue(system.wallpaper.touchable);

        WallpaperSystem waiting = show(false, 0);
        // With touchable cleared, the touch must play no thunder.
        waiting.wallpaper.touchable = false;
        waiting.touch(270, 900);
        WallpaperSystem.run(100);
        assertFalse(WallpaperHost.thunderPlayed(waiting.wallpaper.renderer.sceneResources.entityLists.tickers.get(0)));

        // With touch strikes, thunder and vibration all off, the scene keeps no ticker and its
        // flash stays at 0.
        settings().putBoolean("bigLightTouch", false).putBoolean("lightSoundEnabled", false).putBoolean("bigLightVibro", false).commit();
        WallpaperSystem off = show(false, 0);
        off.touch(270, 900);
        WallpaperSystem.run(100);
        assertTrue(off.wallpaper.renderer.sceneResources.entityLists.tickers.isEmpty());
        assertEquals(0f, off.wallpaper.renderer.sceneResources.state.flashIntensity, 0f);
    }

    @Test
    public void settingsReachTheNextScene() throws Exception
    {
        WallpaperRenderer renderer = show(false, 300).wallpaper.renderer;
        // The commit changes PreferenceConfig at once, but the counts of scene objects only change
        // after a rebuild.
        settings().putInt("blowIntensity", 2).putInt("rainIntensity", 3).putBoolean("bigLightEnabled", false).commit();
        assertEquals(3, PreferenceConfig.rainIntensity);
        SurfaceRegistry.markAllActive();
        await(rebuilt(renderer));
        // FlashEffect=2 and Raindrop=3 follow the new intensities, and Lightning is gone because
        // bigLightEnabled is false.
        assertEquals("{Damper=1, FlashEffect=2, FrameTimer=1, FramebufferClear=1, Overlay=1, Raindrop=3, Sun=1}",
                WallpaperHost.kinds(renderer));
    }

    @Test
    public void surfaceLostReleasesEverything() throws Exception
    {
        WallpaperSystem system = show(false, 300);
        // Removed from the list because this test destroys the wallpaper itself.
        systems.remove(system);
        WallpaperRenderer renderer = system.wallpaper.renderer;
        // The GL thread is held so the test can check at the end that it finishes.
        Thread glThread = (Thread) WallpaperHost.field(GLSurfaceView.class, system.wallpaper.glView, "mGLThread");
        // the GL thread is still busy with earlier work when the engine queues its cleanup
        system.wallpaper.getSurfaceHolder().addCallback(new SurfaceHolder.Callback()
        {
            public void surfaceCreated(SurfaceHolder holder) {}
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
            public void surfaceDestroyed(SurfaceHolder holder)
            {
                system.wallpaper.glView.queueEvent(() -> LockSupport.parkNanos(200_000_000L));
            }
        });
        system.destroy();
        // Each release below is checked after a 100 ms run, shorter than the 200 ms park queued on
        // the GL thread.
        WallpaperSystem.run(100);
        assertNull(renderer.musicPlayer.player);
        assertFalse(renderer.ready);
        assertNull(renderer.sceneResources.spriteShader);
        assertNull(renderer.sceneResources.stripShader);
        assertNull(renderer.sceneResources.scrollShader);
        assertNull(renderer.sceneResources.frameBuffer);
        assertNull(renderer.sceneResources.foreground);
        // The id must leave both the id set and the flag map.
        assertFalse(SurfaceRegistry.ids.contains(renderer.renderToken.id));
        assertFalse(SurfaceRegistry.activeFlags.containsKey(renderer.renderToken.id));
        // Allows up to 1 s for the GL thread to end once the park is over.
        glThread.join(1000);
        assertFalse(glThread.isAlive());
    }

    @Test
    public void resizeRebuildsAtTheNewSize() throws Exception
    {
        WallpaperSystem system = show(false, 300);
        WallpaperRenderer renderer = system.wallpaper.renderer;
        // "+land" turns the 1080 by 1920 screen into 1920 by 1080, and the 400 ms run leaves time
        // for the rebuild at that size.
        system.rotate("+land");
        WallpaperSystem.run(400);
        assertEquals(1920, renderer.width);
        assertEquals(1080, renderer.height);
        assertEquals(1920f, renderer.sceneResources.state.width, 0f);
        // landscape draws into the frame buffer, then through Horizon to the screen
        assertEquals("{Damper=1, FlashEffect=6, FrameTimer=1, FramebufferClear=2, Horizon=1, Lightning=1, Overlay=1, Raindrop=120, Sun=1}",
                WallpaperHost.kinds(renderer));
        // Horizon must be the last entry in the update list, which keeps the order its parts were
        // added in.
        assertEquals("Horizon", renderer.sceneResources.updateList.updates[renderer.sceneResources.updateList.count - 1].getClass().getSimpleName());
    }

    @Test
    public void markAllActiveRebuildsEveryRenderer() throws Exception
    {
        WallpaperRenderer first = show(false, 300).wallpaper.renderer;
        WallpaperRenderer second = show(false, 300).wallpaper.renderer;
        // The old objects from each renderer, to prove that both renderers built new ones.
        Object firstPrograms = first.sceneResources.spriteShader;
        Object secondTextures = second.sceneResources.background;
        SurfaceRegistry.markAllActive();
        await(rebuilt(first));
        await(rebuilt(second));
        assertNotSame(firstPrograms, first.sceneResources.spriteShader);
        assertNotSame(secondTextures, second.sceneResources.background);
    }

    @Test
    public void preferencesKeysAndDefaults()
    {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com_exampledev_WallpaperSeting", Context.MODE_PRIVATE);
        // Loaded before any edit, so each unset key gives its default.
        PreferenceConfig.loadPreferences(prefs);
        assertEquals(30, PreferenceConfig.fps);
        assertEquals(50, PreferenceConfig.slideSpeed);
        assertEquals(50, PreferenceConfig.rainSpeed);
        assertTrue(PreferenceConfig.rainEnabled && PreferenceConfig.smallLightEnabled && PreferenceConfig.bigLightEnabled
                && PreferenceConfig.bigLightTouch && PreferenceConfig.rainSoundEnabled && PreferenceConfig.lightSoundEnabled);
        assertTrue(PreferenceConfig.blowIntensity > 0 && PreferenceConfig.rainIntensity > 0 && PreferenceConfig.blowPeriod > 0);
        assertTrue(PreferenceConfig.rainVolume > 0f && PreferenceConfig.rainVolume < 1f);

        // A reload must pick up each changed key under its own name.
        prefs.edit().putBoolean("hotspotEnabled", false).putInt("cloudMotion", 1).putInt("cloudSpeed", 7)
                .putFloat("lightVolume", 0.2f).commit();
        PreferenceConfig.loadPreferences(prefs);
        assertFalse(PreferenceConfig.hotspotEnabled);
        assertEquals(1, PreferenceConfig.cloudMotion);
        assertEquals(7, PreferenceConfig.cloudSpeed);
        assertEquals(0.2f, PreferenceConfig.lightVolume, 0f);
    }

    @Test
    public void musicPlayerWithoutPlayableSoundHasNoPlayer()
    {
        // Built straight from the application context; the test expects no player here.
        assertNull(new MusicPlayer(RuntimeEnvironment.getApplication()).player);
    }
}
