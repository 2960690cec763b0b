/*
 * Holds mutable values shared by the engine and each updatable that receives it: screen metrics,
 * projection and camera, and per-frame values such as timeScale and offset.
 */
package com.obvatra.engine;

import android.content.Context;

import com.obvatra.camera.Camera;
import com.obvatra.camera.ViewFrustum;

public final class GameState {

	public Context context;
	public GameEngine engine;
	public ViewFrustum projection;
	public Camera viewport;
	public float offset;
	public float timeScale;
	public long startTime;
	public float flashIntensity;
	public float width;
	public float largerSide;
	public float widthRatio;
	public float heightRatio;

	public GameState() {
		super();
		projection = null;
		viewport = null;
		offset = 0.0F;
		// Stays 1.0 until FrameTimer first writes a measured scale.
		timeScale = 1.0F;
		startTime = System.currentTimeMillis();
		flashIntensity = 0.0F;

	}

}
