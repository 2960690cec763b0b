/*
 * Animates and draws one falling rain sprite in 3D. Each update lowers it by a speed derived from
 * the rain-speed preference, scaled by timeScale, and draws it only when its point passes the
 * frustum test. A drop below -1 or past plane 2 respawns at a new random depth at the plane-3
 * value. A drop past plane 1 or plane 0 keeps its depth and is moved to the X value computed from
 * the other of those planes. Spawn positions come from FrustumTests helpers evaluated at the
 * drop's depth.
 */
package com.obvatra.effects;

import android.opengl.GLES20;

import com.obvatra.Thunderstorm.PreferenceConfig;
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

public final class Raindrop extends UpdatableAdapter {

    private final GameState state;
    private final int texUnit;
    private final int spriteIndex = 32;
    /**
     * Twice the quad's width, used as the margin for planes 0 and 1; plane 2 and the draw test use
     * clipMargin, 0.1.
     */
    private final float clipMarginX;
    private final float clipMargin;
    private final float fallSpeed;
    private float[] mvpMatrix;
    private float[] translationMatrix;
    private float posX;
    private float posY;
    private float posZ;
    private float alpha;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private boolean visible = false;

    public Raindrop(GameState state) {
        this.mvpMatrix = new float[16];
        this.translationMatrix = new float[16];
        this.posX = 0.0F;
        this.posY = 0.0F;
        this.posZ = 0.0F;
        this.alpha = 1.0F;

        this.state = state;
        this.texUnit = 2;

        float fw = TextureCoords.tileSizes[spriteIndex][0] / TextureCoords.tileSizes[spriteIndex][1];
        // Height 0.05 and width 0.05 times tile 32's width-to-height ratio, so the sprite keeps
        // the tile's proportions; a 16x64 tile gives a 0.0125-wide quad.
        float[] quadVerts = QuadData.createQuad(1.0F, 0.05F * fw, 0.05F, QuadData.horizontalAlign, QuadData.verticalAlign);

        this.vertexBuffer = ByteBuffer.allocateDirect(48).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.vertexBuffer.put(quadVerts).position(0);

        this.texCoordBuffer = ByteBuffer.allocateDirect(TextureCoords.quadUvs[spriteIndex].length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.texCoordBuffer.put(TextureCoords.quadUvs[spriteIndex]).position(0);

        this.clipMargin = 0.1F;
        this.clipMarginX = fw * 0.05F * 2.0F;

        // Keeps posZ and posX from spawnTop but posY from spawnSide, so initial drops are spread
        // between the plane-3 and plane-2 values instead of all starting at the plane-3 value.
        spawnTop();
        float tmpX = this.posX;
        spawnSide();
        this.posX = tmpX;

        this.fallSpeed = 0.02F + MathUtil.scaleByRatio(100.0F, PreferenceConfig.rainSpeed, 0.05F);
    }

    private void spawnTop() {
        // 0.94 minus a random value in [0, 9), so depth lies in (-8.06, 0.94].
        this.posZ = 1.94F - (1.0F + (float) (Math.random() * 9.0));
        float clipLeft = FrustumTests.sumPlane0Steps(this.posZ, state.width, state.largerSide, state.projection.planes);
        float clipRight = FrustumTests.sumPlane1Steps(this.posZ, state.width, state.largerSide, state.projection.planes);
        float clipTop = FrustumTests.sumPlane3Steps(this.posZ, state.width, state.largerSide, state.projection.planes);
        // X is uniform between the plane-1 and plane-0 values at this depth.
        this.posX = (float)(Math.random() * (clipLeft - clipRight)) + clipRight;
        this.posY = clipTop;
        this.visible = true;
    }

    private void spawnSide() {
        float clipTop = FrustumTests.sumPlane3Steps(this.posZ, state.width, state.largerSide, state.projection.planes);
        float clipBottom = FrustumTests.sumPlane2Steps(this.posZ, state.width, state.largerSide, state.projection.planes);
        float clipRight = FrustumTests.sumPlane0Steps(this.posZ, state.width, state.largerSide, state.projection.planes);
        // Y is uniform between the plane-3 and plane-2 values; X is pinned to the plane-0 value
        // and depth is unchanged.
        this.posY = clipTop - (float)(Math.random() * (clipTop - clipBottom));
        this.posX = clipRight;
        this.visible = true;
    }

    @Override
    public final void update() {
        if (!visible) {
            spawnTop();
        }

        this.posY -= this.fallSpeed * this.state.timeScale;

        // Falling below -1 only hides the drop; the respawn happens at the start of the next
        // update, so it skips one draw.
        if (this.posY < -1.0F) {
            this.visible = false;
        } else if (FrustumTests.classifyPoint(this.posX, this.posY, this.posZ, this.clipMargin, this.state.projection.planes) != 6) {
            float[][] planes = this.state.projection.planes;
            // Plane expression of (x, y, z, 1); a value at or below -clipMargin counts as past
            // plane 2.
            boolean clippedBelow = this.posX * planes[2][0] + this.posY * planes[2][1] + planes[2][2] * this.posZ + planes[2][3] <= -this.clipMargin;

            if (clippedBelow) {
                spawnTop();
            } else {
                float[][] planesX = this.state.projection.planes;
                boolean clippedLeft = this.posX * planesX[1][0] + this.posY * planesX[1][1] + planesX[1][2] * this.posZ + planesX[1][3] <= -this.clipMarginX;

                if (clippedLeft) {
                    spawnSide();
                } else {
                    float[][] planesY = this.state.projection.planes;
                    boolean clippedRight = this.posX * planesY[0][0] + this.posY * planesY[0][1] + planesY[0][2] * this.posZ + planesY[0][3] <= -this.clipMarginX;

                    if (clippedRight) {
                        // Past plane 0: the mirror of spawnSide, with Y random between the plane-3
                        // and plane-2 values and X pinned to the plane-1 value.
                        float clipTop = FrustumTests.sumPlane3Steps(this.posZ, state.width, state.largerSide, state.projection.planes);
                        float clipBottom = FrustumTests.sumPlane2Steps(this.posZ, state.width, state.largerSide, state.projection.planes);
                        float clipLeft = FrustumTests.sumPlane1Steps(this.posZ, state.width, state.largerSide, state.projection.planes);
                        this.posY = clipTop - (float)(Math.random() * (clipTop - clipBottom));
                        this.posX = clipLeft;
                        this.visible = true;
                    }
                }
            }
        } else {
            Matrix4.setIdentity(this.translationMatrix);
            Matrix4.translate(this.translationMatrix, this.posX, this.posY, this.posZ);
            // Uses the projection's view-projection rather than the viewport one FlashEffect uses,
            // and applies no scale because the size is built into vertexBuffer.
            Matrix4.multiply(this.mvpMatrix, this.state.projection.viewProjection, this.translationMatrix);

            GLES20.glVertexAttribPointer(this.state.engine.spriteShader.aPosition, 3, GLES20.GL_FLOAT, false, 12, this.vertexBuffer);
            GLES20.glEnableVertexAttribArray(this.state.engine.spriteShader.aPosition);
            GLES20.glVertexAttribPointer(this.state.engine.spriteShader.aTexcoord, 2, GLES20.GL_FLOAT, false, 8, this.texCoordBuffer);
            GLES20.glEnableVertexAttribArray(this.state.engine.spriteShader.aTexcoord);
            GLES20.glUniformMatrix4fv(this.state.engine.spriteShader.uMvpMatrix, 1, false, this.mvpMatrix, 0);
            GLES20.glUniform1i(this.state.engine.spriteShader.uTexture, this.texUnit);
            GLES20.glUniform1f(this.state.engine.spriteShader.uAlpha, this.alpha);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
        }
    }
}
