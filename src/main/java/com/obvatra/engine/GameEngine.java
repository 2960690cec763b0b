/*
 * Sets up the thunderstorm scene. The constructor creates a GameState that links back to the
 * engine and the context. initialize then records the screen metrics, creates the projection and
 * camera, fills an UpdateList in a fixed order and freezes it. The Damper and Lightning are also
 * filed into EntityLists buckets.
 */
package com.obvatra.engine;

import android.content.Context;

import com.obvatra.Thunderstorm.PreferenceConfig;
import com.obvatra.camera.Camera;
import com.obvatra.camera.ViewFrustum;
import com.obvatra.effects.FlashEffect;
import com.obvatra.effects.FramebufferClear;
import com.obvatra.effects.Horizon;
import com.obvatra.effects.Lightning;
import com.obvatra.effects.Overlay;
import com.obvatra.effects.Raindrop;
import com.obvatra.effects.Sun;
import com.obvatra.graphics.FrameBuffer;
import com.obvatra.graphics.ImageTexture;
import com.obvatra.graphics.shader.AlphaTextureProgram;
import com.obvatra.graphics.shader.LightingTextureProgram;
import com.obvatra.graphics.shader.OffsetLightingProgram;

import java.util.ArrayList;

/**
 * @brief Holds the shared scene state and builds the ordered list of
 *        updatables for the thunderstorm scene.
 */
public final class GameEngine {

	public Context context;
	public GameState state;
	public EntityLists entityLists;
	public UpdateList updateList;

	public OffsetLightingProgram scrollShader;
	public LightingTextureProgram stripShader;
	public AlphaTextureProgram spriteShader;

	public ImageTexture background;
	public ImageTexture overlay;
	public ImageTexture foreground;

	public FrameBuffer frameBuffer;

	public GameEngine(final Context context) {
		this.context = context;
		this.state = new GameState();
		this.entityLists = null;

		this.scrollShader = null;
		this.stripShader = null;
		this.spriteShader = null;

		this.background = null;
		this.overlay = null;
		this.foreground = null;

		this.frameBuffer = null;

		this.state.context = this.context;
		this.state.engine = this;

	}

	public final void initialize(final float width, final float height) {
		FramebufferClear clear;

		// A 1080x1920 portrait screen gives larger 1920, widthRatio 0.5625 and heightRatio about
		// 1.78; in landscape, larger equals width, so both ratios are 1.
		final float larger = (width > height) ? width : height;

		this.state.width = width;
		this.state.largerSide = larger;
		this.state.widthRatio = width / larger;
		this.state.heightRatio = larger / width;

		state.startTime = System.currentTimeMillis();
		this.state.projection = new ViewFrustum(width, larger);
		this.state.viewport = new Camera(width, larger);

		this.updateList = new UpdateList();
		// The UpdateList constructor leaves pending null, so it must be assigned here before any
		// add.
		this.updateList.pending = new ArrayList();

		this.entityLists = new EntityLists();

		// FrameTimer is added first, so in the frozen order it refreshes timeScale before Damper
		// and the later entries read it.
		final FrameTimer frameTimer = new FrameTimer(this.state);
		this.updateList.add(frameTimer);

		final Damper slide = new Damper(this.state);
		this.updateList.add(slide);
		this.entityLists.effects.add(slide);

		// landscape uses the offscreen framebuffer, otherwise framebuffer 0
		if (width > height) {
			clear = new FramebufferClear(this.frameBuffer.framebufferIds[0], this.frameBuffer.width,
					this.frameBuffer.height, this.state);
			this.updateList.add(clear);
		} else {
			clear = new FramebufferClear(0, (int) width, (int) height,
					this.state);
			this.updateList.add(clear);
		}

		final Overlay overlayEffect = new Overlay(this.state);
		this.updateList.add(overlayEffect);

		final Sun sun = new Sun(this.state);
		this.updateList.add(sun);

		// Adds one FlashEffect per counter step up to PreferenceConfig.blowIntensity; the rain
		// loop below does the same with Raindrop and rainIntensity.
		if (PreferenceConfig.smallLightEnabled) {
			int l = 0;
			while (l != PreferenceConfig.blowIntensity) {
				final FlashEffect flashEffect = new FlashEffect(this.state);
				this.updateList.add(flashEffect);
				++l;
			}
		}

		if (PreferenceConfig.rainEnabled) {
			int j = 0;
			while (j != PreferenceConfig.rainIntensity) {
				final Raindrop raindrop = new Raindrop(this.state);
				this.updateList.add(raindrop);
				++j;
			}
		}

		if (PreferenceConfig.bigLightEnabled) {
			final Lightning lightning = new Lightning(this.state);
			this.updateList.add(lightning);
			// Lightning always goes into sprites and overlays, and into tickers only when touch is
			// enabled.
			if (PreferenceConfig.bigLightTouch) {
				this.entityLists.tickers.add(lightning);
			}
			this.entityLists.sprites.add(lightning);
			this.entityLists.overlays.add(lightning);
		}

		// In landscape, a second clear targets framebuffer 0 at screen size after the effects
		// above, followed by Horizon.
		if (width > height) {
			clear = new FramebufferClear(0, (int) width, (int) height,
					this.state);
			this.updateList.add(clear);
			final Horizon horizon = new Horizon(this.state, width, height);
			this.updateList.add(horizon);
		}

		// freeze copies the entries into a fixed array and nulls pending, so no add may follow.
		this.updateList.freeze();
	}
}
