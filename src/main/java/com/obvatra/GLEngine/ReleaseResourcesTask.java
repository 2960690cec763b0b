/*
 * Queued on the GL thread when the wallpaper surface is destroyed, this tears down what one
 * renderer owns. It clears ready, then stops and releases the rain player and every sprite.
 * It then deletes the textures, the frame buffer and the three shader programs, and removes the
 * renderer's id from SurfaceRegistry. The GL deletes must run on the thread that owns the context,
 * so this goes through queueEvent. The sound, each sprite and the GL deletes sit in separate try
 * blocks, so a failure in one stage still lets the later ones run.
 */
package com.obvatra.GLEngine;

import android.opengl.GLES20;
import android.util.Log;

import com.obvatra.engine.GameEngine;
import com.obvatra.engine.Updatable;
import com.obvatra.graphics.FrameBuffer;

final class ReleaseResourcesTask implements Runnable
{
    final LiveWallpaperEngine engine;

    ReleaseResourcesTask(LiveWallpaperEngine engine)
    {
        this.engine = engine;
    }

    public final void run()
    {
        if (this.engine.renderer != null)
        {
            WallpaperRenderer localWallpaperRenderer = this.engine.renderer;

            // Clearing ready first makes any SlideTask or TouchTask that runs after this skip the
            // scene.
            localWallpaperRenderer.ready = false;

            MusicPlayer localMusicPlayer = localWallpaperRenderer.musicPlayer;
            try
            {
                // stop is only called on a playing player, and release then frees it. Nulling
                // player makes later PlayMusicTask and PauseMusicTask runs skip the sound.
                if (localMusicPlayer.player != null)
                {
                    if (localMusicPlayer.player.isPlaying())
                    {
                        localMusicPlayer.player.stop();
                    }
                    localMusicPlayer.player.release();
                    localMusicPlayer.player = null;
                }
            }
            catch (Exception e)
            {
                Log.d("logo", "Error: stop..");
            }
            if (localWallpaperRenderer.sceneResources.entityLists != null)
            {
                com.obvatra.engine.EntityLists localEntityLists = localWallpaperRenderer.sceneResources.entityLists;
                // Every sprite is released inside its own try, so one failure is logged and the
                // rest are still released.
                for (int i = 0; i != localEntityLists.sprites.size(); i++)
                {
                    try
                    {
                        ((Updatable)localEntityLists.sprites.get(i)).release();
                    }
                    catch (Exception e)
                    {
                        Log.d("logo", "Error: Eventkod.Unload..");
                    }
                }
            }
            GameEngine localGameEngine = localWallpaperRenderer.sceneResources;

            try
            {
                if (localGameEngine.background != null)
                {
                    localGameEngine.background.delete();
                }
                if (localGameEngine.overlay != null)
                {
                    localGameEngine.overlay.delete();
                }
                if (localGameEngine.foreground != null)
                {
                    localGameEngine.foreground.delete();
                    localGameEngine.foreground = null;
                }
                if (localGameEngine.frameBuffer != null)
                {
                    FrameBuffer localFrameBuffer = localGameEngine.frameBuffer;
                    // Deletes the frame buffer's texture and framebuffer object by their ids with
                    // direct GLES20 calls, then drops the reference.
                    GLES20.glDeleteTextures(1, localFrameBuffer.textureIds, 0);
                    GLES20.glDeleteFramebuffers(1, localFrameBuffer.framebufferIds, 0);
                    localGameEngine.frameBuffer = null;
                }
                // All three shader wrappers follow the same pattern: delete the GL program if
                // present, then null both the program and the wrapper.
                if (localGameEngine.stripShader != null)
                {
                    if (localGameEngine.stripShader.program != null)
                    {
                        localGameEngine.stripShader.program.release();
                        localGameEngine.stripShader.program = null;
                    }
                    localGameEngine.stripShader = null;
                }
                if (localGameEngine.scrollShader != null)
                {
                    if (localGameEngine.scrollShader.program != null)
                    {
                        localGameEngine.scrollShader.program.release();
                        localGameEngine.scrollShader.program = null;
                    }
                    localGameEngine.scrollShader = null;
                }
                if (localGameEngine.spriteShader != null)
                {
                    if (localGameEngine.spriteShader.program != null)
                    {
                        localGameEngine.spriteShader.program.release();
                        localGameEngine.spriteShader.program = null;
                    }
                    localGameEngine.spriteShader = null;
                }
            }
            catch (Exception e2)
            {
                System.out.println("error: DeleteResource.delResource ");
            }
            SurfaceRegistry localRenderToken = localWallpaperRenderer.renderToken;
            // Removing the id from both collections takes this renderer out of markAllActive.
            SurfaceRegistry.ids.remove(localRenderToken.id);
            SurfaceRegistry.activeFlags.remove(localRenderToken.id);

        }

    }

}
