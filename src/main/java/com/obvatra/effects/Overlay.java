/*
 * Draws a two-part backdrop in screen space every frame. A lower indexed strip is drawn with
 * stripShader, using per-vertex texture offsets and alphas, and then an upper quad is drawn with
 * spriteShader. Both parts sample texture unit 0 and meet at y = -60/1024 and v = 542/1024, so the
 * image runs straight on across the seam. The strip's offsets come from context.offset and its
 * bottom edge brightens with context.flashIntensity. spriteShader is left active afterwards.
 */
package com.obvatra.effects;

import android.opengl.GLES20;

import com.obvatra.camera.Matrix4;
import com.obvatra.engine.GameState;
import com.obvatra.engine.UpdatableAdapter;
import com.obvatra.math.MathUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public final class Overlay extends UpdatableAdapter {

	private final GameState context;
	private final int textureIndex;

	private FloatBuffer quadPositions;
	private FloatBuffer quadTexCoords;

	private FloatBuffer stripPositions;
	private FloatBuffer stripTexCoords;

	private FloatBuffer offsetBuffer;
	private FloatBuffer alphaBuffer;
	private ShortBuffer indexBuffer;

	private int indexCount = 0;

	private float[] mvpMatrix = new float[16];
	private float[] modelMatrix = new float[16];
	private float[] offsets;
	private float[] alphas;

	public Overlay(GameState context) {
		this.context = context;

		textureIndex = 0;

		ByteBuffer bb = ByteBuffer.allocateDirect( 48 );
		bb.order( ByteOrder.nativeOrder() );
		quadPositions = bb.asFloatBuffer();
		// The upper quad spans the full width, from y = 1 down to -60/1024, and shows v from 0 to
		// 542/1024.
		float[] quadCoords = new float[] { //
		-1f, 1f, 0.0f, //
				-1f, -60f / 1024f, 0.0f, //
				1f, -60f / 1024f, 0.0f, //
				1f, 1f, 0.0f //
		};
		quadPositions.put( quadCoords );
		quadPositions.position( 0 );

		bb = ByteBuffer.allocateDirect( 32 );
		bb.order( ByteOrder.nativeOrder() );
		quadTexCoords = bb.asFloatBuffer();
		float[] textureCoords = new float[] { //
		0.0f, 0.0f, //
				0.0f, 542f / 1024f, //
				1.0f, 542f / 1024f, //
				1.0f, 0.0f //
		};
		quadTexCoords.put( textureCoords );
		quadTexCoords.position( 0 );

		float startPosY = -60f / 1024f;
		float startTexY = 542f / 1024f;

		float[] vertexCoords = new float[ 8 ];
		float[] texCoords = new float[ 8 ];

		// Two rows of two vertices: row 0 at y = -60/1024 with v = 542/1024, and row 1 at y = -1
		// with v = 1, since -60/1024 - 964/1024 = -1 and 542/1024 + 482/1024 = 1.
		float posStep = 964f / 1024f;
		float texStep = 482f / 1024f;
		int objectIndex = 0;

		float currPosY = startPosY;
		float currTexY = startTexY;

		// Vertex order is row 0 left, row 0 right, row 1 left, row 1 right; the offset and alpha
		// arrays follow the same order.
		for (int i = 0; i != 2; i++) {
			// positions
			vertexCoords[ objectIndex + 0 ] = -1f;
			vertexCoords[ objectIndex + 1 ] = currPosY;
			vertexCoords[ objectIndex + 2 ] = 1f;
			vertexCoords[ objectIndex + 3 ] = currPosY;
			// tex coords
			texCoords[ objectIndex + 0 ] = 0.0f;
			texCoords[ objectIndex + 1 ] = currTexY;
			texCoords[ objectIndex + 2 ] = 1f;
			texCoords[ objectIndex + 3 ] = currTexY;

			currPosY -= posStep;
			currTexY += texStep;
			objectIndex += 4;
		}

		bb = ByteBuffer.allocateDirect( vertexCoords.length * 4 );
		bb.order( ByteOrder.nativeOrder() );
		stripPositions = bb.asFloatBuffer();
		stripPositions.put( vertexCoords );
		stripPositions.position( 0 );

		bb = ByteBuffer.allocateDirect( texCoords.length * 4 );
		bb.order( ByteOrder.nativeOrder() );
		stripTexCoords = bb.asFloatBuffer();
		stripTexCoords.put( texCoords );
		stripTexCoords.position( 0 );

		// One cell needs six indices for its two triangles, so the loops run once and write fixed
		// slots 0 to 5.
		int totalTiles = 1 * 1;
		short[] indices = new short[ totalTiles * 6 ];
		indexCount = indices.length;

		for (int itemX = 0; itemX != 1; itemX++) {
			for (int itemY = 0; itemY != 1; itemY++) {
				indices[ 0 ] = (short) MathUtil.computeIndex( itemX, itemY );
				indices[ 1 ] = (short) MathUtil.computeIndex( itemX, itemY + 1 );
				indices[ 2 ] = (short) MathUtil.computeIndex( itemX + 1, itemY );

				indices[ 3 ] = (short) MathUtil.computeIndex( itemX + 1, itemY );
				indices[ 4 ] = (short) MathUtil.computeIndex( itemX, itemY + 1 );
				indices[ 5 ] = (short) MathUtil.computeIndex( itemX + 1, itemY + 1 );
			}
		}

		bb = ByteBuffer.allocateDirect( indices.length * 2 );
		bb.order( ByteOrder.nativeOrder() );
		indexBuffer = bb.asShortBuffer();
		indexBuffer.put( indices );
		indexBuffer.position( 0 );

		// Holds one float per strip vertex (4 vertices of 4 bytes) and is refilled in every
		// update().
		bb = ByteBuffer.allocateDirect( 4 * 4 );
		bb.order( ByteOrder.nativeOrder() );
		offsetBuffer = bb.asFloatBuffer();
		offsetBuffer.position( 0 );

		bb = ByteBuffer.allocateDirect( 4 * 4 );
		bb.order( ByteOrder.nativeOrder() );
		alphaBuffer = bb.asFloatBuffer();
		alphaBuffer.position( 0 );

		offsets = new float[ 2 * 2 ];
		alphas = new float[ 2 * 2 ];

		Matrix4.setIdentity( modelMatrix );
		Matrix4.translate( modelMatrix, 0.0f, 0.0f, 0.0f );
	}

	@Override
	public final void update() {

		context.engine.stripShader.use();

		// Half of context.offset is split into 1 percent shared by both rows and 99 percent scaled
		// by row number. With offset 0.4, offsetX is 0.002 and factorX is 0.198.
		float boost = context.offset / 2f;
		float offsetX = boost * 0.01f;
		float factorX = boost - offsetX;

		int objectIndex = 0;
		for (int i = 0; i != 2; i++) {
			offsets[ objectIndex + 0 ] = offsetX + MathUtil.scaleByRatio( 1.0f, i, factorX );
			offsets[ objectIndex + 1 ] = offsetX + MathUtil.scaleByRatio( 1.0f, i, factorX );
			objectIndex += 2;
		}

		// put() advances the buffer position, so it is reset to 0 before GL reads it. Without the
		// reset, the next frame's put would overflow the four-float buffer.
		offsetBuffer.put( offsets );
		offsetBuffer.position( 0 );

		// The top row stays opaque. The bottom row's alpha rises with context.flashIntensity, which
		// Lightning sets while a bolt is flashing.
		alphas[ 0 ] = 1.0f;
		alphas[ 1 ] = 1.0f;
		alphas[ 2 ] = 0.2f + context.flashIntensity;
		alphas[ 3 ] = 0.2f + context.flashIntensity;

		alphaBuffer.put( alphas );
		alphaBuffer.position( 0 );

		Matrix4.setIdentity( modelMatrix );
		Matrix4.translate( modelMatrix, 0.0f, 0.0f, 0.0f );
		// The strip uses context.viewport's matrix rather than context.projection, with an
		// identity model matrix.
		Matrix4.multiply( mvpMatrix, context.viewport.viewProjection, modelMatrix );

		GLES20.glVertexAttribPointer( context.engine.stripShader.aPosition, 2, GLES20.GL_FLOAT, false, 8,
				stripPositions );
		GLES20.glEnableVertexAttribArray( context.engine.stripShader.aPosition );
		GLES20.glVertexAttribPointer( context.engine.stripShader.aTexcoord, 2, GLES20.GL_FLOAT, false, 8,
				stripTexCoords );
		GLES20.glEnableVertexAttribArray( context.engine.stripShader.aTexcoord );
		// The offset and alpha attributes each take one float per vertex, with a 4-byte stride.
		GLES20.glVertexAttribPointer( context.engine.stripShader.aTextrans, 1, GLES20.GL_FLOAT, false, 4,
				offsetBuffer );
		GLES20.glEnableVertexAttribArray( context.engine.stripShader.aTextrans );
		GLES20.glVertexAttribPointer( context.engine.stripShader.aLighting, 1, GLES20.GL_FLOAT, false, 4,
				alphaBuffer );
		GLES20.glEnableVertexAttribArray( context.engine.stripShader.aLighting );

		GLES20.glUniformMatrix4fv( context.engine.stripShader.uMvpMatrix, 1, false, mvpMatrix, 0 );
		GLES20.glUniform1i( context.engine.stripShader.uTexture, textureIndex );

		GLES20.glDrawElements( GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, indexBuffer );

		// Switches programs before the upper quad; this also leaves spriteShader active for
		// effects drawn afterwards.
		context.engine.spriteShader.use();

		Matrix4.setIdentity( modelMatrix );
		// The quad moves sideways by twice offsetX with the opposite sign: -0.004 for offset 0.4.
		Matrix4.translate( modelMatrix, -offsetX * 2.0f, 0.0f, 0.0f );
		Matrix4.multiply( mvpMatrix, context.viewport.viewProjection, modelMatrix );

		GLES20.glVertexAttribPointer( context.engine.spriteShader.aPosition, 3, GLES20.GL_FLOAT, false, 12,
				quadPositions );
		GLES20.glEnableVertexAttribArray( context.engine.spriteShader.aPosition );
		GLES20.glVertexAttribPointer( context.engine.spriteShader.aTexcoord, 2, GLES20.GL_FLOAT, false, 8,
				quadTexCoords );
		GLES20.glEnableVertexAttribArray( context.engine.spriteShader.aTexcoord );

		GLES20.glUniformMatrix4fv( context.engine.spriteShader.uMvpMatrix, 1, false, mvpMatrix, 0 );
		GLES20.glUniform1i( context.engine.spriteShader.uTexture, textureIndex );
		GLES20.glUniform1f( context.engine.spriteShader.uAlpha, 1.0f );

		GLES20.glDrawArrays( GLES20.GL_TRIANGLE_FAN, 0, 4 );

	}
}
