package com.obvatra.engine;

/**
 * One element of the per-frame update sequence.
 */
public interface Updatable {

	void update();

	void setTarget(float value);

	void reset();

	void setScale(float value);

	void dispose();

}
