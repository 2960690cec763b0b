/*
 * Gives every Updatable hook an empty body, so subclasses such as Damper override only the hooks
 * they use.
 */
package com.obvatra.engine;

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
	public void release() {
	}

	@Override
	public void touch(float x) {
	}

	@Override
	public void pause() {
	}

}
