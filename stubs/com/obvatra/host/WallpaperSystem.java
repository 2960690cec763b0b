/*
 * Stand-in for the device and Android's wallpaper system under Robolectric. The device reports
 * OpenGL ES 2.0 and gives the media player its media info; the system binds the wallpaper service,
 * attaches one engine through IWallpaperService as Android does, and passes on what the home
 * screen sends it.
 */
package com.obvatra.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.util.MergedConfiguration;
import android.view.Display;
import android.view.IWindow;
import android.view.InsetsState;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.window.ClientWindowFrames;

import com.obvatra.GLEngine.GLWallpaperService;
import com.obvatra.GLEngine.LiveWallpaperEngine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

public final class WallpaperSystem
{
    public final IWallpaperEngine engine;
    public final LiveWallpaperEngine wallpaper;

    /**
     * The device: OpenGL ES 2.0 or none, and sound files that the media player can play.
     */
    public static void device(boolean es2)
    {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = es2 ? 0x20000 : 0x10001;
        shadowOf(am).setDeviceConfigurationInfo(info);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    public WallpaperSystem(boolean preview, int width, int height) throws Exception
    {
        GLWallpaperService service = Robolectric.buildService(GLWallpaperService.class).create().get();
        IWallpaperService binder = IWallpaperService.Stub.asInterface(service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)));
        final IWallpaperEngine[] attached = new IWallpaperEngine[1];
        final IBinder connectionBinder = new Binder();
        IWallpaperConnection connection = (IWallpaperConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IWallpaperConnection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("attachEngine")) attached[0] = (IWallpaperEngine) args[0];
                    if (method.getName().equals("asBinder")) return connectionBinder;
                    if (method.getName().equals("hashCode")) return 0;
                    if (method.getName().equals("equals")) return proxy == args[0];
                    return null;
                });
        binder.attach(connection, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, preview, width, height,
                new Rect(), Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, null);
        shadowOf(Looper.getMainLooper()).idle();
        engine = attached[0];
        Field field = engine.getClass().getDeclaredField("mEngine");
        field.setAccessible(true);
        wallpaper = (LiveWallpaperEngine) field.get(engine);
    }

    /**
     * Runs the main looper for millis of real time, each task when its delay has passed, as a
     * device's main thread would (idle alone never ends while the render loop posts with no delay).
     */
    public static void run(long millis) throws InterruptedException
    {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; looper.runOneTask())
        {
            Thread.sleep(Math.max(1, looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis()));
        }
    }

    public void setVisible(boolean visible) throws Exception
    {
        engine.setVisibility(visible);
    }

    /**
     * The home screen moved to page offset x (0 to 1).
     */
    public void offset(float x) throws Exception
    {
        window().dispatchWallpaperOffsets(x, 0.5f, 0.25f, 0f, 1f, false);
    }

    public void touch(float x, float y) throws Exception
    {
        engine.dispatchPointer(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    /**
     * The display takes the given qualifiers (e.g. "+land"), and the window manager tells the
     * wallpaper window that it was resized, as after a rotation.
     */
    public void rotate(String qualifiers) throws Exception
    {
        RuntimeEnvironment.setQualifiers(qualifiers);
        window().resized(new ClientWindowFrames(), false, new MergedConfiguration(), new InsetsState(), false, false,
                Display.DEFAULT_DISPLAY, 0, false, null);
    }

    /**
     * The system ends the wallpaper: its surface is destroyed, then the engine.
     */
    public void destroy() throws Exception
    {
        engine.destroy();
    }

    private IWindow window() throws Exception
    {
        Field field = WallpaperService.Engine.class.getDeclaredField("mWindow");
        field.setAccessible(true);
        return (IWindow) field.get(wallpaper);
    }
}
