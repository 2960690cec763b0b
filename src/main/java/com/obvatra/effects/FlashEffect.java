/*
 * Schedules and draws a short flash at a random place. While idle it counts scaled ticks up to a
 * random delay. It then picks a position and one of four tile rows, and steps through the four
 * frames of that row, each lasting a random 8 to 15 ticks. While a flash is active and its point
 * passes the frustum test, each update makes three sprite draws through the shared sprite shader:
 * the frame tile, then tiles 30 and 31 offset 0.04 in Y. All draws reuse one quad, texture
 * coordinate buffers built once in the constructor, and two scratch matrices.
 */
package com.obvatra.effects;

import android.opengl.GLES20;

import com.obvatra.camera.FrustumTests;
import com.obvatra.camera.Matrix4;
import com.obvatra.engine.GameState;
import com.obvatra.engine.UpdatableAdapter;
import com.obvatra.engine.texture.QuadData;
import com.obvatra.engine.texture.TextureCoords;
import com.obvatra.math.MathUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class FlashEffect extends UpdatableAdapter {

    private final GameState state;
    private final int texUnit;
    private final float baseSize;
    private final float baseScaleX;
    private final float flareScaleY;
    private final float flareOffset;
    private final float glowScaleY;
    private final float glowBaseSize;
    private float[] matrixOut;
    private float[] matrixTemp;
    /**
     * Scaled ticks to wait while idle before the next flash starts; the first wait is a whole
     * number in 0..399, later ones are 80..579.
     */
    float delay;
    /**
     * posX and posY are placement values that update() passes to scaleByRatio with 1200; posY is
     * always 600 when a flash starts.
     */
    float posX;
    float posY;
    private FloatBuffer quadBuffer;
    /**
     * frameBuffers[row][col] holds the UVs of tile 14 + 4*row + col, so row is the variant and col
     * the frame; for example [2][1] is tile 23.
     */
    private FloatBuffer[][] frameBuffers;
    private FloatBuffer glowBuffer;
    private FloatBuffer flareBuffer;
    /**
     * First tile of the 4x4 frame grid, which takes tiles 14 to 29; tiles 30 and 31 follow it.
     */
    private final int frameBase = 14;
    boolean active;
    int variant;
    /**
     * Frame within the variant row, 0 to 3 while active; it becomes 4 when the flash ends, but no
     * draw happens then, and the next start resets it to 0.
     */
    int column;
    float timer;
    /**
     * Ticks the current frame lasts: 8 for the first frame, then a random 8..15 for each later
     * one.
     */
    int duration;
    int step;
    float alpha;
    float elapsed;

    public FlashEffect(GameState state) {
        this.active = false;
        this.variant = 0;
        this.column = 0;
        this.timer = 0.0F;
        this.duration = 8;
        this.step = 1;
        this.alpha = 0.0F;
        this.elapsed = 0.0F;
        this.delay = 0.0F;
        this.posX = 0.0F;
        this.posY = 0.0F;
        this.matrixOut = new float[16];
        this.matrixTemp = new float[16];

        this.state = state;
        this.texUnit = 2;

        float[] quadVerts = QuadData.createQuad(1.0F, 1.0F, 1.0F, QuadData.horizontalAlign, QuadData.verticalAlign);
        // 48 bytes hold 12 floats, four vertices of x, y, z, matching the stride of 12 and the
        // four-vertex fan in update(); put throws if createQuad returns more, and rewinding to 0
        // makes GL read from the first vertex.
        this.quadBuffer = ByteBuffer.allocateDirect(48).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.quadBuffer.put(quadVerts).position(0);

        this.frameBuffers = new FloatBuffer[4][4];
        int tileOffset = 0;
        for (int row = 0; row != 4; ++row) {
            for (int col = 0; col != 4; ++col) {
                this.frameBuffers[row][col] = ByteBuffer.allocateDirect(TextureCoords.quadUvs[frameBase + tileOffset + col].length * 4)
                        .order(ByteOrder.nativeOrder()).asFloatBuffer();
                this.frameBuffers[row][col].put(TextureCoords.quadUvs[frameBase + tileOffset + col]).position(0);
            }
            tileOffset += 4;
        }

        this.glowBuffer = ByteBuffer.allocateDirect(TextureCoords.quadUvs[30].length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.glowBuffer.put(TextureCoords.quadUvs[30]).position(0);

        this.flareBuffer = ByteBuffer.allocateDirect(TextureCoords.quadUvs[31].length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.flareBuffer.put(TextureCoords.quadUvs[31]).position(0);

        // Width-to-height ratio of tile 14 only, applied to all 16 frames at a height of 0.05; a
        // tile 64 wide and 128 high gives 0.5 and an X scale of 0.025. Tiles 30 and 31 use
        // height-to-width instead, with widths fixed at 0.1 and 0.05.
        float fw = TextureCoords.tileSizes[frameBase][0] / TextureCoords.tileSizes[frameBase][1];
        this.baseSize = 0.05F;
        this.baseScaleX = fw * 0.05F * 1.0F;
        this.flareScaleY = TextureCoords.tileSizes[30][1] / TextureCoords.tileSizes[30][0] * 0.1F * 1.0F;
        this.flareOffset = 0.1F;
        this.glowScaleY = TextureCoords.tileSizes[31][1] / TextureCoords.tileSizes[31][0] * 0.05F * 1.0F;
        this.glowBaseSize = 0.05F;
        this.delay = (int) (Math.random() * 400.0);
    }

    @Override
    public final void update() {
        if (!this.active) {
            // Elapsed grows by timeScale per update, so a timeScale of 0 keeps the effect idle.
            if (this.elapsed < this.delay) {
                this.elapsed += 1.0F * this.state.timeScale;
                // Still waiting for the next flash: nothing to animate or draw
                return;
            } else {
                // Starting a flash resets timing to the first frame and does not return, so this
                // same update already ticks the timer and may draw.
                this.elapsed = 0.0F;
                this.delay = (int) (Math.random() * 500.0) + 80;
                this.duration = 8;
                this.alpha = 0.0F;
                this.timer = 0.0F;
                this.step = 1;
                this.column = 0;
                this.posY = 600.0F;
                // posX starts in 0..399 and, half the time, moves to 740..1139, then anything
                // above 1040 is clamped; for example 350 + 740 = 1090 ends at 1040.
                this.posX = (int) (Math.random() * 400.0);
                if ((int) (Math.random() * 2.0) == 0) {
                    this.posX += 740.0F;
                }
                if (this.posX > 1040.0F) {
                    this.posX = 1040.0F;
                }
                this.variant = (int) (Math.random() * 4.0);
                this.active = true;
            }
        }

        // When the timer reaches duration the frame ends and a new duration is drawn (random
        // 0..15, raised to at least 8). If the frame that ended was column 3, the flash goes idle.
        // Column still increments, selecting the next frame in the row.
        if (this.timer >= this.duration) {
            this.timer = 0.0F;
            this.duration = (int) (Math.random() * 16.0);
            if (this.duration < 8) {
                this.duration = 8;
            }
            if (this.column >= 3) {
                this.active = false;
            }
            ++this.column;
        } else {
            this.timer += 1.0F * this.state.timeScale;
        }

        // Alpha is recomputed from timer against duration on every update, even while idle; it
        // restarts with each frame because timer returns to 0.
        this.alpha = MathUtil.scaleByRatio(this.duration, this.timer, 1.0F);

        if (this.active) {
            float worldX = MathUtil.scaleByRatio(1200.0F, this.posX, 2.0F) - 1.0F;
            float worldY = 1.0F - MathUtil.scaleByRatio(1200.0F, this.posY, 2.0F);
            // Draws only when classifyPoint returns 6 for this point at z 0 with flareOffset as
            // margin; Raindrop requires the same result before it draws.
            if (FrustumTests.classifyPoint(worldX, worldY, 0.0F, this.flareOffset, this.state.projection.planes) == 6) {
                // Each draw rebuilds matrixTemp from identity, translates, then scales X and Y,
                // and multiplies by the viewport view-projection into matrixOut, so both scratch
                // arrays are overwritten per quad.
                Matrix4.setIdentity(this.matrixTemp);
                Matrix4.translate(this.matrixTemp, worldX, worldY, 0.0F);
                Matrix4.scaleXY(this.matrixTemp, this.baseScaleX, this.baseSize);
                Matrix4.multiply(this.matrixOut, this.state.viewport.viewProjection, this.matrixTemp);

                // Pointers and uniforms are set again for each quad; between the three draws only
                // the UV buffer and the matrix differ.
                GLES20.glVertexAttribPointer(this.state.engine.spriteShader.aPosition, 3, GLES20.GL_FLOAT, false, 12, this.quadBuffer);
                GLES20.glEnableVertexAttribArray(this.state.engine.spriteShader.aPosition);
                GLES20.glVertexAttribPointer(this.state.engine.spriteShader.aTexcoord, 2, GLES20.GL_FLOAT, false, 8, this.frameBuffers[this.variant][this.column]);
                GLES20.glEnableVertexAttribArray(this.state.engine.spriteShader.aTexcoord);
                GLES20.glUniformMatrix4fv(this.state.engine.spriteShader.uMvpMatrix, 1, false, this.matrixOut, 0);
                GLES20.glUniform1i(this.state.engine.spriteShader.uTexture, this.texUnit);
                GLES20.glUniform1f(this.state.engine.spriteShader.uAlpha, this.alpha);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);

                Matrix4.setIdentity(this.matrixTemp);
                // Second quad: tile 30's UVs, offset +0.04 in Y, 0.1 wide with height from tile
                // 30's height-to-width ratio.
                Matrix4.translate(this.matrixTemp, worldX, worldY + 0.04F, 0.0F);
                Matrix4.scaleXY(this.matrixTemp, this.flareOffset, this.flareScaleY);
                Matrix4.multiply(this.matrixOut, this.state.viewport.viewProjection, this.matrixTemp);

                GLES20.glVertexAttribPointer(this.state.engine.spriteShader.aPosition, 3, GLES20.GL_FLOAT, false, 12, this.quadBuffer);
                GLES20.glEnableVertexAttribArray(this.state.engine.spriteShader.aPosition);
                GLES20.glVertexAttribPointer(this.state.engine.spriteShader.aTexcoord, 2, GLES20.GL_FLOAT, false, 8, this.glowBuffer);
                GLES20.glEnableVertexAttribArray(this.state.engine.spriteShader.aTexcoord);
                GLES20.glUniformMatrix4fv(this.state.engine.spriteShader.uMvpMatrix, 1, false, this.matrixOut, 0);
                GLES20.glUniform1i(this.state.engine.spriteShader.uTexture, this.texUnit);
                GLES20.glUniform1f(this.state.engine.spriteShader.uAlpha, this.alpha);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);

                Matrix4.setIdentity(this.matrixTemp);
                // Third quad: same centre as the second, tile 31's UVs, 0.05 wide with height from
                // tile 31's ratio.
                Matrix4.translate(this.matrixTemp, worldX, worldY + 0.04F, 0.0F);
                Matrix4.scaleXY(this.matrixTemp, this.glowBaseSize, this.glowScaleY);
                Matrix4.multiply(this.matrixOut, this.state.viewport.viewProjection, this.matrixTemp);

                GLES20.glVertexAttribPointer(this.state.engine.spriteShader.aPosition, 3, GLES20.GL_FLOAT, false, 12, this.quadBuffer);
                GLES20.glEnableVertexAttribArray(this.state.engine.spriteShader.aPosition);
                GLES20.glVertexAttribPointer(this.state.engine.spriteShader.aTexcoord, 2, GLES20.GL_FLOAT, false, 8, this.flareBuffer);
                GLES20.glEnableVertexAttribArray(this.state.engine.spriteShader.aTexcoord);
                GLES20.glUniformMatrix4fv(this.state.engine.spriteShader.uMvpMatrix, 1, false, this.matrixOut, 0);
                GLES20.glUniform1i(this.state.engine.spriteShader.uTexture, this.texUnit);
                GLES20.glUniform1f(this.state.engine.spriteShader.uAlpha, this.alpha);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
            }
        }
    }
}
