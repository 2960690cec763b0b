package com.obvatra.camera;

/**
 * Static helpers that read plane rows in the layout ViewFrustum.updatePlanes writes: a, b, c, d
 * with the normal in the first three.
 */
public final class FrustumTests {

	public static float sumPlane0Steps(float x, float y, float z, float[][] planes) {
		final float a = planes[0][0];
		final float b = planes[0][1];
		final float c = planes[0][2];
		final float d = planes[0][3];
		// Step count is always even; y/z = 2.5 gives ceil 3, so 8 steps. z of zero makes the ratio
		// infinite or NaN and the int cast saturates or yields 0. A ratio of -2 or less gives a
		// negative count, so no steps.
		final int steps = 2 * ((int) Math.ceil(y / z) + 1);
		float sum = 0.0f;
		for (int i = 0; i < steps; i++) {
			// Each step feeds the running sum back through a, so the result grows geometrically
			// when a is above 1 in size.
			sum += a * sum + b * 0.0f + c * x + d;
		}
		return sum;
	}

	/**
	 * Only planes 0..3 are tested; the near and far planes 4 and 5 never cause a rejection here.
	 */
	public static int classifyPoint(float x, float y, float z, float r,
			float[][] planes) {
		// Returns the index of the first of planes 0..3 the sphere lies
		// entirely behind, or 6 if it is behind none of them.

		if (planes[0][0] * x + planes[0][1] * y + planes[0][2] * z
				+ planes[0][3] <= -r) {
			return 0;
		}

		if (planes[1][0] * x + planes[1][1] * y + planes[1][2] * z
				+ planes[1][3] <= -r) {
			return 1;
		}

		if (planes[2][0] * x + planes[2][1] * y + planes[2][2] * z
				+ planes[2][3] <= -r) {
			return 2;
		}

		if (planes[3][0] * x + planes[3][1] * y + planes[3][2] * z
				+ planes[3][3] <= -r) {
			return 3;
		}

		return 6;
	}

	public static float sumPlane1Steps(float x, float y, float z, float[][] planes) {
		final float a = planes[1][0];
		final float b = planes[1][1];
		final float c = planes[1][2];
		final float d = planes[1][3];
		final int steps = 2 * ((int) Math.ceil(y / z) + 1);
		float sum = 0.0f;
		for (int i = 0; i < steps; i++) {
			sum -= a * sum + b * 0.0f + c * x + d;
		}
		return sum;
	}

	public static float sumPlane3Steps(float x, float y, float z, float[][] planes) {
		final float a = planes[3][0];
		final float b = planes[3][1];
		final float c = planes[3][2];
		final float d = planes[3][3];
		// The ratio is z over y here, the reverse of the plane 0 and 1 variants.
		final int steps = 2 * ((int) Math.ceil(z / y) + 1);
		float sum = 0.0f;
		for (int i = 0; i < steps; i++) {
			sum += a * 0.0f + b * sum + c * x + d;
		}
		return sum;
	}

	public static float sumPlane2Steps(float x, float y, float z, float[][] planes) {
		final float a = planes[2][0];
		final float b = planes[2][1];
		final float c = planes[2][2];
		final float d = planes[2][3];
		final int steps = 2 * ((int) Math.ceil(z / y) + 1);
		float sum = 0.0f;
		for (int i = 0; i < steps; i++) {
			sum -= a * 0.0f + b * sum + c * x + d;
		}
		return sum;
	}
}
