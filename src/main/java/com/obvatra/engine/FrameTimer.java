/*
 * Converts the time between state.startTime readings into state.timeScale, counted in 16 ms
 * frames.
 */
package com.obvatra.engine;

public final class FrameTimer extends UpdatableAdapter {

	private final GameState state;
	private long lastTimeMillis;

	public FrameTimer(final GameState state) {
		super();
		this.state = state;
		this.lastTimeMillis = state.startTime;
	}

	@Override
	public final void update() {
		float delta = state.startTime - lastTimeMillis;

		// elapsed time capped at 120 ms, expressed in 16 ms frames
		if (delta > 120.0F) {
			delta = 120.0F;
		}
		if (delta < 0.0F) {
			delta = 120.0F;
		}
		// Because the gap is capped at 120 ms, a 32 ms gap gives 2.0, and any larger or negative
		// gap gives 7.5.
		delta /= 16.0F;
		state.timeScale = delta;
		lastTimeMillis = state.startTime;
	}
}
