/*
 * Draws a large textured quad whose texture offset scrolls over time, brightened during lightning
 * flashes. The constructor fixes the MVP matrix once from context.projection and derives the
 * scroll speed from the cloud preferences. update() advances the offset by that speed times
 * timeScale, draws with scrollShader, then restores spriteShader.
 */
package com.obvatra.effects;

import android.opengl.GLES20;

import com.obvatra.camera.Matrix4;
import com.obvatra.engine.GameState;
import com.obvatra.engine.UpdatableAdapter;
import com.obvatra.engine.texture.QuadData;
import com.obvatra.math.MathUtil;
import com.obvatra.Thunderstorm.PreferenceConfig;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class Sun extends UpdatableAdapter {

	private final GameState context;
	private final int textureIndex;

	private FloatBuffer positions;
	private FloatBuffer texCoords;

	private float rotationSpeed;
	private float rotation = 0f;

	private final float[] mvpMatrix = new float[ 16 ];
	private final float[] modelMatrix = new float[ 16 ];

	private final float width = 50f;
	private final float height = 50f;
	private final float radius = 10f;

	public Sun(GameState context) {
		this.context = context;
		textureIndex = 1;
		ByteBuffer bb = ByteBuffer.allocateDirect( 4 * 4 * 3 );
		bb.order( ByteOrder.nativeOrder() );
		positions = bb.asFloatBuffer();
		// Before the model transform, the quad's top edge lies on y = 0 and it extends 2 units
		// down.
		float[] quadCoords = new float[] {//
		-1f, 0f, 0.0f, //
				-1f, -2f, 0.0f, //
				1f, -2f, 0.0f, //
				1f, 0f, 0.0f //
		};
		positions.put( quadCoords );
		positions.position( 0 );

		bb = ByteBuffer.allocateDirect( QuadData.texCoordValues.length * 4 );
		bb.order( ByteOrder.nativeOrder() );
		texCoords = bb.asFloatBuffer();
		texCoords.put( QuadData.texCoordValues );
		texCoords.position( 0 );

		// The speed starts at 0.0001 per scaled frame and grows with cloudSpeed; cloudMotion 1
		// reverses the direction.
		rotationSpeed = 0.0001f
				+ MathUtil.scaleByRatio( 100.0f, PreferenceConfig.cloudSpeed, 0.0005f );
		if (PreferenceConfig.cloudMotion == 1) rotationSpeed *= -1.0f;

		Matrix4.setIdentity( modelMatrix );
		Matrix4.translate( modelMatrix, 0.0f, radius, 0.0f );
		Matrix4.rotateX( modelMatrix, 100.0f );
		Matrix4.scaleXY( modelMatrix, width, height );
		// Built only once, so later changes to context.projection do not move this quad.
		Matrix4.multiply( mvpMatrix, context.projection.viewProjection, modelMatrix );
	}

	@Override
	public final void update() {

		context.engine.scrollShader.use();

		rotation += ( rotationSpeed * context.timeScale );
		// Keeps the offset within one texture width. Java's % keeps the sign, so with a negative
		// speed rotation stays between -1 and 0.
		rotation %= 1.0f;
		// Brightness goes from 1.0 up to 1.4 as flashIntensity goes from 0 to 1, so the sun brightens
		// with lightning flashes.
		float boost = 1.0f + MathUtil.scaleByRatio( 1.0f, context.flashIntensity, 0.40f );

		GLES20.glVertexAttribPointer( context.engine.scrollShader.aPosition, 3, GLES20.GL_FLOAT, false, 12,
				positions );
		GLES20.glEnableVertexAttribArray( context.engine.scrollShader.aPosition );
		GLES20.glVertexAttribPointer( context.engine.scrollShader.aTexcoord, 2, GLES20.GL_FLOAT, false, 8,
				texCoords );
		GLES20.glEnableVertexAttribArray( context.engine.scrollShader.aTexcoord );

		GLES20.glUniformMatrix4fv( context.engine.scrollShader.uMvpMatrix, 1, false, mvpMatrix, 0 );
		// The wrapped offset is passed as the shader's x offset, and boost as its lighting factor.
		GLES20.glUniform1f( context.engine.scrollShader.uOffsetX, rotation );
		GLES20.glUniform1i( context.engine.scrollShader.uTexture, textureIndex );
		GLES20.glUniform1f( context.engine.scrollShader.uLighting, boost );
		GLES20.glDrawArrays( GLES20.GL_TRIANGLE_FAN, 0, 4 );

		// Switches back to spriteShader for the effects drawn after this one, because they set
		// attributes without calling use() themselves.
		context.engine.spriteShader.use();
	}
}
