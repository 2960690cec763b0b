/*
 * The start: one wallpaper life under Robolectric, which stands in for Android. The host binds
 * GLWallpaperService and attaches an engine as the wallpaper system does, then plays the home
 * screen (show, slide, touch, rotate, hide, end) and prints, at each step, what the wallpaper's own
 * objects hold. Run it with: mvn -q test -Dtest=WallpaperHost
 */
package com.obvatra.GLEngine;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import com.obvatra.Thunderstorm.R;
import com.obvatra.engine.GameState;
import com.obvatra.engine.Updatable;
import com.obvatra.host.ShadowEglHelper;
import com.obvatra.host.WallpaperSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
public class WallpaperHost
{
    @Test
    public void run() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        WallpaperSystem.device(true);
        // As a settings screen would: strikes come rarely, so that the touch's strike stands out.
        context.getSharedPreferences("com_exampledev_WallpaperSeting", Context.MODE_PRIVATE).edit().putInt("blowPeriod", 6000).commit();

        WallpaperSystem system = new WallpaperSystem(false, 1080, 1920);
        LiveWallpaperEngine engine = system.wallpaper;
        WallpaperRenderer renderer = engine.renderer;
        GameState state = renderer.sceneResources.state;
        print("attached: engine ready " + field(LiveWallpaperEngine.class, engine, "engineReady") + ", renderer id " + renderer.renderToken.id
                + ", SurfaceRegistry ids " + SurfaceRegistry.ids);

        system.setVisible(true);
        WallpaperSystem.run(3000);
        print("visible 3 s: scene " + renderer.width + "x" + renderer.height + ", updates " + kinds(renderer));
        print("  frames drawn " + ShadowEglHelper.swaps + ", timeScale " + state.timeScale
                + ", rain playing " + renderer.musicPlayer.player.isPlaying());

        system.offset(1f);
        for (int i = 0; i != 4; i++)
        {
            WallpaperSystem.run(250);
            print("offset 1.0 after " + (i + 1) * 250 + " ms: GameState.offset " + state.offset);
        }

        Object lightning = renderer.sceneResources.entityLists.tickers.get(0);
        system.touch(270, 900);
        float peak = 0;
        for (int i = 0; i != 12; i++)
        {
            WallpaperSystem.run(50);
            peak = Math.max(peak, state.flashIntensity);
        }
        print("touch at x 270: flashIntensity up to " + peak + ", thunder played " + thunderPlayed(lightning)
                + ", vibration " + shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds()
                + " ms, touchable " + engine.touchable);

        system.rotate("+land");
        int frames = ShadowEglHelper.swaps;
        WallpaperSystem.run(1000);
        print("landscape: scene " + renderer.width + "x" + renderer.height + ", frames " + (ShadowEglHelper.swaps - frames)
                + ", updates " + kinds(renderer));

        system.setVisible(false);
        WallpaperSystem.run(300);
        frames = ShadowEglHelper.swaps;
        WallpaperSystem.run(300);
        print("hidden: rain playing " + renderer.musicPlayer.player.isPlaying() + ", frames while hidden "
                + (ShadowEglHelper.swaps - frames));

        system.destroy();
        WallpaperSystem.run(300);
        print("surface destroyed: player " + renderer.musicPlayer.player + ", programs " + renderer.sceneResources.spriteShader
                + " " + renderer.sceneResources.stripShader + " " + renderer.sceneResources.scrollShader + ", frame buffer "
                + renderer.sceneResources.frameBuffer + ", id in SurfaceRegistry " + SurfaceRegistry.ids.contains(renderer.renderToken.id));

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("logo"))
        {
            print("log logo: " + item.msg);
        }
    }

    static String kinds(WallpaperRenderer renderer)
    {
        Map<String, Integer> kinds = new TreeMap<>();
        for (Updatable update : renderer.sceneResources.updateList.updates)
        {
            kinds.merge(update.getClass().getSimpleName(), 1, Integer::sum);
        }
        return kinds.toString();
    }

    static Object field(Class<?> type, Object owner, String name) throws Exception
    {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static boolean thunderPlayed(Object lightning) throws Exception
    {
        ShadowSoundPool pool = shadowOf(((SoundPlayer) field(lightning.getClass(), lightning, "sound")).soundPool);
        return pool.wasResourcePlayed(R.raw.thunder_0) || pool.wasResourcePlayed(R.raw.thunder_1)
                || pool.wasResourcePlayed(R.raw.thunder_2);
    }

    private static void print(String line)
    {
        System.out.println(line);
    }
}
