/*
 * Renders one wallpaper instance with OpenGL ES 2.0. After a new GL surface, the first frame
 * builds three shader programs, a frame buffer and three textures. Every frame after that runs the
 * engine's update list and works out how long to wait before the next frame. onSurfaceCreated sets
 * this renderer's flag in SurfaceRegistry.activeFlags, and that flag forces the full rebuild.
 * onSurfaceChanged only sets needsReload, so the scene is re-initialized at the new size.
 * LiveWallpaperEngine reads the static frameDelay to pace its render requests.
 */
package com.obvatra.GLEngine;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.obvatra.Thunderstorm.PreferenceConfig;
import com.obvatra.engine.GameEngine;
import com.obvatra.engine.UpdateList;
import com.obvatra.graphics.FrameBuffer;
import com.obvatra.graphics.ImageTexture;
import com.obvatra.graphics.shader.AlphaTextureProgram;
import com.obvatra.graphics.shader.LightingTextureProgram;
import com.obvatra.graphics.shader.OffsetLightingProgram;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class WallpaperRenderer implements GLSurfaceView.Renderer
{
    /**
     * Registry entry whose id keys this renderer's rebuild flag in SurfaceRegistry.activeFlags.
     */
    SurfaceRegistry renderToken;
    int width;
    int height;
    private Context context;
    GameEngine sceneResources;
    MusicPlayer musicPlayer = null;
    /**
     * True once the scene is initialized on the GL thread. SlideTask and TouchTask skip their work
     * while it is false, and ReleaseResourcesTask clears it.
     */
    boolean ready = false;
    private long lastFrameTime = 0;
    /**
     * Milliseconds still left of the current frame interval; zero means the next render may be
     * requested at once. It is static, so all renderers share it.
     */
    public static int frameDelay = 0;
    /**
     * Set by onSurfaceChanged so that the next frame re-initializes the scene with the new width
     * and height.
     */
    boolean needsReload = true;

    public WallpaperRenderer(int renderId, Context context)
    {
        this.context = context;
        this.sceneResources = new GameEngine(context);
        renderToken = new SurfaceRegistry(renderId);
        musicPlayer = new MusicPlayer(context);
        ready = false;

    }

    @Override
    public final void onDrawFrame(GL10 gl10)
    {

        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        synchronized (this)
        {
            // The flag is true after onSurfaceCreated or SurfaceRegistry.markAllActive. A fresh GL
            // context has no programs or textures, so all of them are recreated here before use.
            if ((Boolean) SurfaceRegistry.activeFlags.get(renderToken.id))
            {
                this.sceneResources.stripShader = new LightingTextureProgram();
                this.sceneResources.scrollShader = new OffsetLightingProgram();
                this.sceneResources.spriteShader = new AlphaTextureProgram();
                // Called only after all three programs are built, so no further shader compiles
                // follow in this rebuild.
                GLES20.glReleaseShaderCompiler();

                this.sceneResources.frameBuffer = new FrameBuffer();
                this.sceneResources.background = new ImageTexture("background.webp", 0, 1024, 1024, 51, this.sceneResources.context);
                this.sceneResources.overlay = new ImageTexture("cloud.webp", 1, 1024, 256, 68, this.sceneResources.context);
                this.sceneResources.foreground = new ImageTexture("atlas.webp", 2, 512, 256, 68, this.sceneResources.context);

                this.sceneResources.initialize(width, height);
                // Clearing both the flag and needsReload keeps the rebuild to this one frame,
                // because the initialize call above already handles any pending resize.
                SurfaceRegistry.activeFlags.put(renderToken.id, false);
                needsReload = false;
                ready=true;
            }

            if (needsReload)
            {
                this.sceneResources.initialize(width, height);
                needsReload = false;
                ready=true;
            }

            // The timer is stamped before the updates run, so every update in this frame reads the
            // same time.
            this.sceneResources.state.startTime = System.currentTimeMillis();
            UpdateList localUpdateList = this.sceneResources.updateList;
            // Runs the first count entries of updates. An exception is logged per entry and the
            // loop goes on, so one failing entry does not stop the frame.
            for (int i = 0; i != localUpdateList.count; i++)
            {
                try {
                    localUpdateList.updates[i].update();
                } catch (Exception ez) {
                    Log.d("logo", "Error Drawing stat.." + ez);
                }
            }

            // Runs the first index entries of fixedUpdates, with the same per-entry error
            // handling.
            if (localUpdateList.index != 0)
            {
                for (int i = 0; i != localUpdateList.index; i++)
                {
                    try {
                        localUpdateList.fixedUpdates[i].update();
                    } catch (Exception ez) {
                        Log.d("logo", "Error Drawing sort.. " + ez);
                    }
                }
            }
        }
        // Delay before the next frame so that the configured frame rate is kept
        int frameInterval = 1000 / PreferenceConfig.fps;
        // Example: with fps 30 the interval is 1000 / 30 = 33 ms. If 20 ms have passed, frameDelay
        // becomes 13; if 40 ms have passed, it becomes 0. lastFrameTime moves to now in both
        // branches.
        long now = System.currentTimeMillis();
        long deltaTime = now - lastFrameTime;
        if (deltaTime >= frameInterval)
        {
            lastFrameTime = now;
            frameDelay = 0;
        }
        else
        {
            frameDelay = (int) (frameInterval - deltaTime);
            lastFrameTime = now;
        }

    }

    @Override
    public final void onSurfaceChanged(GL10 gl10, int w, int h)
    {
        this.width = w;
        this.height = h;
        GLES20.glViewport(0, 0, w, h);
        // The scene is stale until the next draw re-initializes it at the new size, so ready stays
        // false until then.
        ready=false;
        needsReload = true;
    }

    @Override
    public final void onSurfaceCreated(GL10 gl10, EGLConfig config)
    {
        // Uses source-alpha blending. Depth testing and face culling are off, so draw order alone
        // decides what covers what.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        ready=false;
        synchronized (this)
        {
            // Marks this renderer for a full rebuild of its GL objects on the next onDrawFrame.
            // That call runs on the same GL thread.
            SurfaceRegistry.activeFlags.put(renderToken.id, true);
        }

    }

}
