package com.obvatra.engine;

/**
 * No-op defaults, so subclasses override only what they need.
 */
public abstract class UpdatableAdapter implements Updatable {

	public UpdatableAdapter() {
		super();
	}

	@Override
	public void update() {
	}

	@Override
	public void setTarget(float value) {
	}

	@Override
	public void reset() {
	}

	@Override
	public void setScale(float value) {
	}

	@Override
	public void dispose() {
	}

}
