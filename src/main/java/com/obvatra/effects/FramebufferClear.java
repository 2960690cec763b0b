/*
 * Each update binds the given framebuffer, sets a viewport of the stored size at the origin, and
 * clears its color to opaque white along with its depth buffer, leaving that framebuffer bound for
 * whatever draws next.
 */
package com.obvatra.effects;

import android.opengl.GLES20;

import com.obvatra.engine.GameState;
import com.obvatra.engine.UpdatableAdapter;

public final class FramebufferClear extends UpdatableAdapter {

    private final GameState state;
    /**
     * GL framebuffer name; in OpenGL ES, 0 is the default framebuffer.
     */
    private final int framebuffer;
    private final int viewportWidth;
    private final int viewportHeight;

    public FramebufferClear(int framebuffer, int viewportWidth, int viewportHeight, GameState state) {
        this.framebuffer = framebuffer;
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
        this.state = state;
    }

    @Override
    public final void update() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffer);
        GLES20.glViewport(0, 0, this.viewportWidth, this.viewportHeight);
        GLES20.glClearColor(1.0F, 1.0F, 1.0F, 1.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }
}
