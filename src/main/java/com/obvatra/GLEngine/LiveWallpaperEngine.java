/*
 * Hosts a GLSurfaceView on the wallpaper's surface and drives it in render-when-dirty mode from a
 * main-thread Handler. scheduleRender posts RequestRenderTask, which calls scheduleRender again.
 * While the engine is visible and ready, this loop requests one frame per pass, delayed by the
 * renderer's frameDelay. Callbacks for offsets, touches, visibility and surface loss store values
 * in fields and queue task objects onto the GL thread. Those tasks read the fields and act on the
 * renderer. Every callback checks engineReady, which turns true only after onCreate finishes the
 * ES 2.0 setup.
 */
package com.obvatra.GLEngine;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.obvatra.Thunderstorm.PreferenceConfig;

import java.util.concurrent.FutureTask;

public final class LiveWallpaperEngine extends WallpaperService.Engine implements SharedPreferences.OnSharedPreferenceChangeListener
{
    final GLWallpaperService wallpaperService;
    /**
     * Every render-loop post goes through this Handler, so removeCallbacks on renderTask stops the
     * loop.
     */
    private final Handler handler= new Handler();
    private final Runnable renderTask= new RequestRenderTask(this);
    /**
     * Set true only at the end of a successful onCreate. It stays false on devices without OpenGL
     * ES 2.0, which also leaves glView and renderer null.
     */
    private boolean engineReady=false;
    WallpaperRenderer renderer = null;
    private boolean visible = false;
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;
    /**
     * Horizontal page offset read by SlideTask. 0.5 is the centred value, used in preview or when
     * sliding is off.
     */
    float offsetX=0.5f;
    private SharedPreferences preferences;
    float touchX;
    private float touchY;
    private int touchAction=0;
    private Context context;
    public WallpaperGLView glView;
    /**
     * Cleared on a touch-down and set back by TouchTask after it runs. Further touches are ignored
     * until the GL thread has handled the previous one.
     */
    boolean touchable=true;

    public LiveWallpaperEngine(GLWallpaperService service)
    {
        service.super();
        this.wallpaperService = service;
    }

    /**
     * Removing the pending task first keeps at most one loop pass queued, even when both
     * onVisibilityChanged and the task itself call this. Example: with frameDelay 13, the next
     * pass is posted 13 ms later, while this pass's frame is requested now.
     */
    public final void scheduleRender()
    {
        this.handler.removeCallbacks(this.renderTask);
        if (this.engineReady && this.visible)
        {
            try
            {
                if (this.renderer.frameDelay > 0)
                {
                    this.handler.postDelayed(this.renderTask, this.renderer.frameDelay);
                } else {
                    this.handler.post(this.renderTask);
                }
                this.glView.requestRender();
            }
            catch (Exception e)
            {
                Log.d("logo", e.getMessage() + "");
            }

        }
    }
    @Override
    public final void onCreate(SurfaceHolder holder)
    {
        super.onCreate(holder);
        this.engineReady = false;
        this.context = this.wallpaperService.getApplicationContext();
        ActivityManager am = (ActivityManager) wallpaperService.getSystemService(Context.ACTIVITY_SERVICE);
        // reqGlEsVersion holds the major version in its high 16 bits, so 0x20000 is ES 2.0.
        // Devices below that return here with engineReady false and never render.
        boolean supportES2 = (am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000);
        if (!supportES2)
        {
            return;
        }

        this.preferences = this.wallpaperService.getSharedPreferences("com_exampledev_WallpaperSeting", Context.MODE_PRIVATE);
        this.preferences.registerOnSharedPreferenceChangeListener(this);
        // Called once with a null key, so PreferenceConfig holds the current settings before the
        // renderer starts reading them.
        this.onSharedPreferenceChanged(this.preferences, null);
        this.glView= new WallpaperGLView(this.wallpaperService);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Keeps the GL context across pauses from API 11 on, which spares a full rebuild of
            // programs and textures.
            this.glView.setPreserveEGLContextOnPause(true);
        }
        this.glView.setEGLContextClientVersion(2);
        // The counter is incremented before it is read, so each renderer gets a distinct registry
        // id starting at 1.
        SurfaceRegistry.incrementCounter();
        this.renderer = new WallpaperRenderer(SurfaceRegistry.getCounter(), this.context);
        this.glView.setRenderer(this.renderer);
        // Frames are drawn only when requestRender is called, so all pacing comes from
        // scheduleRender.
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        this.setTouchEventsEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        {
            this.setOffsetNotificationsEnabled(true);
        }
        this.engineReady = true;

    }
    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        if (this.preferences != null)
        {
            this.preferences.unregisterOnSharedPreferenceChangeListener(this);
        }
    }


    public final void onOffsetsChanged(float x, float y, float xs, float ys, int xpo, int ypo)
    {
        super.onOffsetsChanged(x, y, xs, ys, xpo, ypo);
        try
        {
            if (this.visible && this.engineReady)
            {
                this.offsetX = x;
                // Preview mode and a disabled slide preference both override the system offset
                // with the centred value.
                if (this.isPreview())
                {
                    this.offsetX = .5f;
                }
                if (!PreferenceConfig.slideEnabled)
                {
                    this.offsetX = .5f;
                }
                // The offset is applied on the GL thread, which is where the renderer's entity
                // lists are used.
                this.glView.queueEvent(new SlideTask(this));
            }

        }
        catch (Exception e)
        {
            Log.d("logo", "" + e.getMessage());
        }

    }

    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key)
    {

        PreferenceConfig.loadPreferences(prefs);
    }

    public final void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        super.onSurfaceChanged(holder, format, width, height);

        this.surfaceWidth = width;
        this.surfaceHeight = height;
    }

    public final void onSurfaceCreated(SurfaceHolder holder)
    {
        super.onSurfaceCreated(holder);
    }

    public final void onSurfaceDestroyed(SurfaceHolder holder)
    {
        super.onSurfaceDestroyed(holder);
        // Clearing visible stops scheduleRender from posting further passes.
        this.visible = false;
        try
        {
            if (glView != null)
            {
                // GL cleanup is queued before the view is detached, which shuts down the view's GL
                // thread. That thread drops what is still queued when it exits, so the cleanup is
                // awaited first.
                FutureTask<Void> release = new FutureTask<Void>(new ReleaseResourcesTask(this), null);
                this.glView.queueEvent(release);
                release.get();
                this.glView.detachView();
            }
            this.handler.removeCallbacks(this.renderTask);
        }
        catch (Exception e)
        {
            Log.d("logo", "" + e.getMessage());
        }

    }

    public final void onTouchEvent(MotionEvent event)
    {
        super.onTouchEvent(event);
        try
        {
            // Only a touch-down is handled, and only while touchable is true. The coordinates are
            // stored for TouchTask to read on the GL thread.
            if (this.visible && this.engineReady && PreferenceConfig.bigLightTouch && touchable)
            {
                this.touchAction = event.getAction();
                switch (this.touchAction)
                {
                    case MotionEvent.ACTION_DOWN:
                        this.touchable = false;
                        this.touchX = event.getX();
                        this.touchY = event.getY();
                        this.glView.queueEvent(new TouchTask(this));
                        break;
                }
            }
        }
        catch (Exception e)
        {
            Log.d("logo", "" + e.getMessage());
        }
    }

    public final void onVisibilityChanged(boolean v)
    {
        super.onVisibilityChanged(v);
        this.visible = v;
        if (this.engineReady)
        {
            try
            {
                if (v)
                {
                    // Showing the wallpaper restarts the render loop and resumes the rain sound.
                    // Hiding it stops the loop and pauses the sound.
                    this.scheduleRender();
                    this.glView.queueEvent(new PlayMusicTask(this));
                }
                else
                {
                    this.handler.removeCallbacks(this.renderTask);
                    this.glView.queueEvent(new PauseMusicTask(this));
                }
            }
            catch (Exception e)
            {
                Log.d("logo", "" + e.getMessage());
            }
        }
    }

    /*
     * A GLSurfaceView that draws into the wallpaper engine's surface instead of a window.
     */
    final class WallpaperGLView extends GLSurfaceView
    {
        WallpaperGLView(Context context)
        {
            super(context);
        }

        /**
         * Returning the engine's holder makes GLSurfaceView create its EGL surface on the wallpaper.
         */
        public final SurfaceHolder getHolder()
        {
            // GLSurfaceView's constructor calls this; as an inner class the view holds its engine
            // before its own constructor runs.
            return LiveWallpaperEngine.this.getSurfaceHolder();
        }

        /**
         * Lets the engine call the protected detach hook during surface teardown, which stops the
         * view's GL thread.
         */
        public final void detachView()
        {
            super.onDetachedFromWindow();
        }
    }
}
