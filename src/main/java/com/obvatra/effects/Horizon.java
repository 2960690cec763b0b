/*
 * Draws one textured quad at a fixed place on screen with the sprite shader, texture unit 7 and
 * full alpha. The constructor builds the vertex buffer, the texture-coordinate buffer and a fixed
 * MVP matrix once, from the width and height it is given. update() only binds these and draws, so
 * spriteShader must already be the active program.
 */
package com.obvatra.effects;

import android.opengl.GLES20;

import com.obvatra.camera.Matrix4;
import com.obvatra.engine.GameState;
import com.obvatra.engine.UpdatableAdapter;
import com.obvatra.engine.texture.QuadData;
import com.obvatra.math.MathUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class Horizon extends UpdatableAdapter {

	private final GameState context;

	private FloatBuffer positions;
	private FloatBuffer texCoords;

	private float[] mvpMatrix = new float[ 16 ];

	private final float scaleX;
	private final float offsetY;

	private final float scaleOffset;

	public Horizon(GameState context, float width, float height) {
		this.context = context;

		// In landscape the quad is widened by the aspect ratio and shifted vertically. For 1920 by
		// 1080, scaleX is about 1.78 and scaleOffset about 0.78. Portrait or square keeps scale 1
		// and no offset.
		if (width > height) {
			scaleX = width / height;
			scaleOffset = ( width / height ) - 1.0f;
			offsetY = MathUtil.scaleByRatio( 0.5f, -0.3f, scaleOffset );
		} else {
			scaleX = 1f;
			offsetY = 0f;
			scaleOffset = 0f;
		}

		float[] quadCoords = QuadData.createQuad( 1f, 1f, 1f * scaleX, QuadData.horizontalAlign, QuadData.verticalAlign );

		// Assumes createQuad returns 12 floats (four vertices of xyz); the buffer is 48 bytes.
		ByteBuffer bb = ByteBuffer.allocateDirect( 48 );
		bb.order( ByteOrder.nativeOrder() );
		this.positions = bb.asFloatBuffer();
		positions.put( quadCoords );
		positions.position( 0 );

		bb = ByteBuffer.allocateDirect( QuadData.texCoordValues.length * 4 );
		bb.order( ByteOrder.nativeOrder() );
		this.texCoords = bb.asFloatBuffer();
		texCoords.put( QuadData.texCoordValues );
		texCoords.position( 0 );

		// This matrix skips the camera projection and is built only here, so it keeps the values
		// from construction time. Rotating 180 degrees about X flips the quad vertically.
		Matrix4.setIdentity( mvpMatrix );
		Matrix4.translate( mvpMatrix, 0.0f, offsetY, 0.0f );
		Matrix4.rotateX( mvpMatrix, 180.0f );
	}

	@Override
	public final void update() {
		GLES20.glVertexAttribPointer( context.engine.spriteShader.aPosition, 3, GLES20.GL_FLOAT, false, 12,
				positions );
		GLES20.glEnableVertexAttribArray( context.engine.spriteShader.aPosition );
		GLES20.glVertexAttribPointer( context.engine.spriteShader.aTexcoord, 2, GLES20.GL_FLOAT, false, 8,
				texCoords );
		GLES20.glEnableVertexAttribArray( context.engine.spriteShader.aTexcoord );

		GLES20.glUniformMatrix4fv( context.engine.spriteShader.uMvpMatrix, 1, false, mvpMatrix, 0 );
		GLES20.glUniform1i( context.engine.spriteShader.uTexture, 7 );
		GLES20.glUniform1f( context.engine.spriteShader.uAlpha, 1.0f );

		// Four vertices drawn as a fan make the two triangles of the quad.
		GLES20.glDrawArrays( GLES20.GL_TRIANGLE_FAN, 0, 4 );
	}
}
