/*
 * Times and draws lightning strikes and their side effects. update() either continues an active
 * strike or lets trigger() count down and, at zero, choose a new bolt position, texture row and
 * thunder sample; touch() can force that start early. While a strike is active, each frame
 * advances the flash timing, copies intensity into context.flashIntensity for other effects to
 * read, and draws the bolt, a glow and optional lens flashes on texture unit 2. release() and
 * pause() only manage the thunder SoundPool.
 */
package com.obvatra.effects;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Vibrator;
import android.util.Log;

import com.obvatra.GLEngine.SoundPlayer;
import com.obvatra.Thunderstorm.PreferenceConfig;
import com.obvatra.Thunderstorm.R;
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

/**
 * Runs lightning strikes. A countdown fires a bolt at a random x, and during a strike it steps
 * through up to four bolt frames, flashes the alpha, publishes the brightness in
 * context.flashIntensity, and optionally plays thunder, vibrates and draws a row of lens flashes.
 */
public final class Lightning extends UpdatableAdapter {

	private final GameState context;
	private final int textureIndex;
	private final int textureIndex2;

	private FloatBuffer[][] boltTexCoords;
	private FloatBuffer boltPositions;
	private final float boltWidth;
	private final float boltScaleX;

	private FloatBuffer glowTexCoords;
	private final float glowScale;
	private final float glowWidth;

	private FloatBuffer flashTexCoords;
	private final float flashWidth;
	private final float flashScaleX;
	private FloatBuffer flashPositions;

	private boolean pendingStart = false;
	private float pendingX = 0f;

	/**
	 * Scaled frames left before trigger() starts the next strike; the first strike comes after 40.
	 */
	float timer;
	/**
	 * stripIndex picks the bolt frame (0 to 3) and thunderIndex the texture row and thunder sample
	 * (0 to 2); together they index boltTexCoords.
	 */
	int stripIndex;
	int thunderIndex;
	boolean active = false;
	private float boltX, boltY, boltZ;
	/**
	 * flashTimer counts up to flashInterval within one flash. intensity is the alpha of every quad
	 * drawn here. fadeTimer holds back flashing for 10 scaled frames at the start of each strike.
	 */
	float flashTimer = 0;
	float flashInterval;
	float intensity;
	float fadeTimer;

	private float[] mvpMatrix = new float[ 16 ];
	private float[] modelMatrix = new float[ 16 ];
	private Vibrator vibrator;

	public Lightning(GameState context) {
		this.context = context;

		timer = 40f;
		stripIndex = 0;
		thunderIndex = 0;
		flashTimer = 0f;
		flashInterval = 8;
		intensity = 1f;
		fadeTimer = 0f;
		boltX = boltY = boltZ = 0f;

		textureIndex = 0;
		textureIndex2 = 2;

		float[] quadCoords = QuadData.createQuad( 0f, 1f, 1f * 1.0f, QuadData.horizontalAlign, QuadData.verticalAlign );

		ByteBuffer bb = ByteBuffer.allocateDirect( 48 );
		bb.order( ByteOrder.nativeOrder() );
		boltPositions = bb.asFloatBuffer();
		boltPositions.put( quadCoords );
		boltPositions.position( 0 );

		quadCoords = QuadData.createQuad( 1f, 1f, 1f * 1.0f, QuadData.horizontalAlign, QuadData.verticalAlign );

		bb = ByteBuffer.allocateDirect( 48 );
		bb.order( ByteOrder.nativeOrder() );
		flashPositions = bb.asFloatBuffer();
		flashPositions.put( quadCoords );
		flashPositions.position( 0 );

		// Row i, column j takes quadUvs[4 * i + j], so the rows use tiles 0-3, 4-7 and 8-11; tile
		// 12 is the flash and tile 13 the glow.
		boltTexCoords = new FloatBuffer[ 3 ][ 4 ];
		int tileIndex = 0;
		for (int i = 0; i != 3; i++) {
			for (int j = 0; j != 4; j++) {
				bb = ByteBuffer.allocateDirect( TextureCoords.quadUvs[ j + tileIndex + 0 ].length * 4 );
				bb.order( ByteOrder.nativeOrder() );
				boltTexCoords[ i ][ j ] = bb.asFloatBuffer();
				boltTexCoords[ i ][ j ].put( TextureCoords.quadUvs[ j + tileIndex + 0 ] );
				boltTexCoords[ i ][ j ].position( 0 );
			}
			tileIndex += 4;
		}

		bb = ByteBuffer.allocateDirect( TextureCoords.quadUvs[ 12 ].length * 4 );
		bb.order( ByteOrder.nativeOrder() );
		flashTexCoords = bb.asFloatBuffer();
		flashTexCoords.put( TextureCoords.quadUvs[ 12 ] );
		flashTexCoords.position( 0 );

		bb = ByteBuffer.allocateDirect( TextureCoords.quadUvs[ 13 ].length * 4 );
		bb.order( ByteOrder.nativeOrder() );
		glowTexCoords = bb.asFloatBuffer();
		glowTexCoords.put( TextureCoords.quadUvs[ 13 ] );
		glowTexCoords.position( 0 );

		boltWidth = 8.0f;
		// boltScaleX keeps tile 0's proportion on a quad drawn 8 units tall. glowScale divides
		// tile 13's sizes in the opposite order, because the glow is drawn 8 units wide instead.
		float boltAspect = TextureCoords.tileSizes[ 0 ][ 0 ] / TextureCoords.tileSizes[ 0 ][ 1 ];
		boltScaleX = boltAspect * boltWidth * 1.0f;

		flashWidth = 0.1f;
		flashScaleX = 0.1f;

		float glowAspect = TextureCoords.tileSizes[ 13 ][ 1 ] / TextureCoords.tileSizes[ 13 ][ 0 ];
		glowScale = glowAspect * boltWidth * 1.0f;
		glowWidth = boltWidth;

		// Java runs the later `sound = null` initializer before this constructor body, so the
		// player assigned here is kept.
		sound = new SoundPlayer( context.context, new int[] { R.raw.thunder_0, R.raw.thunder_1, R.raw.thunder_2 } );
		vibrator = (Vibrator) context.context.getSystemService( Context.VIBRATOR_SERVICE );
	}

	private boolean trigger() {
		boolean result = false;

		// Runs only while no strike is active, so the countdown pauses during a strike.
		if (timer > 0) {
			timer -= 1f * context.timeScale;
		} else {
			// The next countdown is half the period plus a random share of up to a quarter: with
			// blowPeriod 400 it is 200 plus 0 to 99.
			timer = PreferenceConfig.blowPeriod / 2
					+ (int) ( Math.random() * ( PreferenceConfig.blowPeriod / 4 ) );
			flashInterval = 8;
			// Zero intensity keeps the new bolt invisible until its flash cycle starts.
			intensity = 0;
			flashTimer = 0f;
			stripIndex = 0;
			thunderIndex = (int) ( Math.random() * 3 );
			boltZ = -50.0f;

			float xOffset = FrustumTests.sumPlane0Steps( boltZ, context.width, context.largerSide,
					context.projection.planes );
			float xOffset2 = FrustumTests.sumPlane1Steps( boltZ, context.width, context.largerSide,
					context.projection.planes );
			float yOffset = FrustumTests.sumPlane3Steps( boltZ, context.width, context.largerSide,
					context.projection.planes );

			// boltX falls between xOffset2 and xOffset at depth -50, and boltY takes the plane 3
			// value at that depth.
			float rangeX = xOffset - xOffset2;

			boltX = (float) ( Math.random() * ( rangeX ) ) + xOffset2;
			boltY = yOffset;

			// A strike requested through touch puts the bolt at the requested position, mapped
			// across the visible width, instead of a random x.
			if (pendingStart) {
				boltX = MathUtil.scaleByRatio( context.width, pendingX, rangeX ) + xOffset2;
				pendingStart = false;
			}

			if (PreferenceConfig.lightSoundEnabled && sound != null) {
				float volume = PreferenceConfig.lightVolume;
				try {
					if (sound.soundIds[ thunderIndex ] != -1 && sound.soundIds[ thunderIndex ] > 0) {
						// The stream id is stored per sample so that pause() can stop a clip still
						// playing. Ids of 0 or less are skipped.
						sound.streamIds[ thunderIndex ] = sound.soundPool.play( sound.soundIds[ thunderIndex ], volume, volume, 1, 0, 1.0f );
					}
				} catch (Exception e) {
					Log.d( "logo", "Error: SoundPlayer.Play.." );
				}
			}

			active = true;
			result = true;
		}

		return result;
	}

	@Override
	public final void update() {

		// trigger() is called only when no strike is active. It returns true on the frame it
		// starts one, so drawing begins on that same frame.
		if (active || trigger()) {
			if (fadeTimer < 10) {
				fadeTimer += 1f * context.timeScale;
			} else {
				if (flashTimer >= flashInterval) {
					flashTimer = 0f;
					// (int)(random * 10) gives 0 to 9, and anything under 8 becomes 4, so every
					// new interval is 4, 8 or 9. For example, 0.5 gives 5, which becomes 4.
					flashInterval = (int) ( Math.random() * 10 );
					if (flashInterval < 8) {
						flashInterval = 4f;
					}
					try {
						if (PreferenceConfig.bigLightVibro) {
							// The vibration lasts 56, 112 or 126 milliseconds to match the
							// interval. Any exception from the vibrator is ignored so the strike
							// carries on.
							long v = (int) ( flashInterval * 14 );
							vibrator.vibrate( v );
						}
					} catch (Exception ignored) {
					}

					// When the fourth bolt frame's interval ends, the strike stops. fadeTimer is
					// reset for the next strike, and the shared flashIntensity drops to 0.
					if (stripIndex >= 3) {
						fadeTimer = 0f;
						active = false;
						context.flashIntensity = 0f;
					} else {
						stripIndex++;
						intensity = MathUtil.scaleByRatio( flashInterval, flashTimer, 1f );
						context.flashIntensity = intensity;
					}
				} else {
					flashTimer += context.timeScale * 1f;
					intensity = MathUtil.scaleByRatio( flashInterval, flashTimer, 1f );
					context.flashIntensity = intensity;
				}
			}
		}

		if (active) {

			Matrix4.setIdentity( modelMatrix );
			Matrix4.translate( modelMatrix, boltX, boltY, boltZ );
			Matrix4.scaleXY( modelMatrix, boltScaleX, 8 );
			Matrix4.multiply( mvpMatrix, context.projection.viewProjection, modelMatrix );

			GLES20.glVertexAttribPointer( context.engine.spriteShader.aPosition, 3, GLES20.GL_FLOAT, false, 12,
					boltPositions );
			GLES20.glEnableVertexAttribArray( context.engine.spriteShader.aPosition );
			GLES20.glVertexAttribPointer( context.engine.spriteShader.aTexcoord, 2, GLES20.GL_FLOAT, false, 8,
					boltTexCoords[ thunderIndex ][ stripIndex ] );
			GLES20.glEnableVertexAttribArray( context.engine.spriteShader.aTexcoord );

			GLES20.glUniformMatrix4fv( context.engine.spriteShader.uMvpMatrix, 1, false, mvpMatrix, 0 );
			GLES20.glUniform1i( context.engine.spriteShader.uTexture, textureIndex2 );
			GLES20.glUniform1f( context.engine.spriteShader.uAlpha, intensity );
			GLES20.glDrawArrays( GLES20.GL_TRIANGLE_FAN, 0, 4 );

			Matrix4.setIdentity( modelMatrix );
			// The glow reuses the bolt's vertex buffer, moved up 2.4 units and scaled glowWidth by
			// glowScale, with the glow tile's coordinates.
			Matrix4.translate( modelMatrix, boltX, boltY + 2.4f, boltZ );
			Matrix4.scaleXY( modelMatrix, glowWidth, glowScale );
			Matrix4.multiply( mvpMatrix, context.projection.viewProjection, modelMatrix );

			GLES20.glVertexAttribPointer( context.engine.spriteShader.aPosition, 3, GLES20.GL_FLOAT, false, 12,
					boltPositions );
			GLES20.glEnableVertexAttribArray( context.engine.spriteShader.aPosition );
			GLES20.glVertexAttribPointer( context.engine.spriteShader.aTexcoord, 2, GLES20.GL_FLOAT, false, 8,
					glowTexCoords );
			GLES20.glEnableVertexAttribArray( context.engine.spriteShader.aTexcoord );

			GLES20.glUniformMatrix4fv( context.engine.spriteShader.uMvpMatrix, 1, false, mvpMatrix, 0 );
			GLES20.glUniform1i( context.engine.spriteShader.uTexture, textureIndex2 );
			GLES20.glUniform1f( context.engine.spriteShader.uAlpha, intensity );

			GLES20.glDrawArrays( GLES20.GL_TRIANGLE_FAN, 0, 4 );

			if (PreferenceConfig.hotspotEnabled) {

				// The line starts at depth 0, at the point (centerX, 0, 0), where centerX lies
				// midway between the two x values at that depth.
				float xOffset = FrustumTests.sumPlane0Steps( 0.0f, context.width, context.largerSide,
						context.projection.planes );
				float xOffset2 = FrustumTests.sumPlane1Steps( 0.0f, context.width, context.largerSide,
						context.projection.planes );
				float rangeX = xOffset - xOffset2;
				float centerX = xOffset2 + rangeX / 2;

				float x3DScr = centerX;
				float y3DScr = 0.0f;
				float z3DScr = 0.0f;

				float dx = x3DScr - boltX;
				float dy = y3DScr - boltY;
				float dz = z3DScr - boltZ;

				// distance is at least 50 because boltZ is -50 whenever a strike is active, so the
				// divisions below never divide by zero.
				float distance = (float) Math.sqrt( dx * dx + dy * dy + dz * dz );

				float nx = dx / distance;
				float ny = dy / distance;
				float nz = dz / distance;

				// flashes placed along the line from the screen centre towards the bolt
				float[] offsets = new float[] { 0.0f, 0.5f, 1.0f, 2.0f, 4.0f, 6.0f };
				for (int i = 0; i != offsets.length; i++) {
					// Subtracting offset times the unit vector steps from the centre point towards
					// the bolt, so the six flashes sit 0, 0.5, 1, 2, 4 and 6 units along the line,
					// each with z raised by 1.
					float stepX = x3DScr - offsets[ i ] * nx;
					float stepY = y3DScr - offsets[ i ] * ny;
					float stepZ = z3DScr - offsets[ i ] * nz;

					Matrix4.setIdentity( modelMatrix );
					Matrix4.translate( modelMatrix, stepX, stepY, stepZ + 1.0f );
					Matrix4.scaleXY( modelMatrix, flashScaleX, flashWidth );
					Matrix4.multiply( mvpMatrix, context.projection.viewProjection, modelMatrix );

					GLES20.glVertexAttribPointer( context.engine.spriteShader.aPosition, 3, GLES20.GL_FLOAT,
							false, 12, flashPositions );
					GLES20.glEnableVertexAttribArray( context.engine.spriteShader.aPosition );
					GLES20.glVertexAttribPointer( context.engine.spriteShader.aTexcoord, 2, GLES20.GL_FLOAT,
							false, 8, flashTexCoords );
					GLES20.glEnableVertexAttribArray( context.engine.spriteShader.aTexcoord );

					GLES20.glUniformMatrix4fv( context.engine.spriteShader.uMvpMatrix, 1, false, mvpMatrix, 0 );
					GLES20.glUniform1i( context.engine.spriteShader.uTexture, textureIndex2 );
					GLES20.glUniform1f( context.engine.spriteShader.uAlpha, intensity );

					GLES20.glDrawArrays( GLES20.GL_TRIANGLE_FAN, 0, 4 );
				}
			}
		}
	}

	private SoundPlayer sound = null;

	@Override
	public final void release() {
		// Unloads every sample and then releases the pool. Any exception stops the rest of this
		// cleanup and is only logged.
		if (sound != null) {
			try {
				for (int i = 0; i != sound.soundIds.length; i++) {
					sound.soundPool.unload( sound.soundIds[ i ] );
				}
				sound.soundPool.release();
			} catch (Exception e) {
				Log.d( "logo", "Error: SoundPoolScene.unloading.." );
			}
		}
	}

	// starts a bolt right away at the given position unless one is already running
	@Override
	public final void touch(float x) {
		// Setting timer below zero makes trigger() take its start branch at once. pendingStart
		// makes that call use pendingX instead of a random x, and trigger() clears it.
		if (active == false) {
			pendingStart = true;
			pendingX = x;
			timer = -1;
			trigger();
		}
	}

	@Override
	public final void pause() {
		if (sound != null) {
			try {
				// Pauses all streams in the pool, then stops the saved stream of each loaded
				// sample.
				sound.soundPool.autoPause();
				for (int i = 0; i != sound.soundIds.length; i++) {
					if (sound.soundIds[ i ] != -1 && sound.soundIds[ i ] > 0) {
						sound.soundPool.stop( sound.streamIds[ i ] );
					}
				}
			} catch (Exception e) {
				Log.d( "logo", "Error: SoundPlayer.Pause.." );
			}
		}
	}
}
