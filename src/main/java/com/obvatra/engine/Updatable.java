/*
 * Declares the hooks each scene object exposes: per-frame update, plus target, release, touch and
 * pause.
 */
package com.obvatra.engine;

public interface Updatable {

	void update();

	void setTarget(float value);

	void release();

	void touch(float x);

	void pause();

}
