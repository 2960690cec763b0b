/*
 * Provides small float-scaling and grid-index helpers.
 */
package com.obvatra.math;

public final class MathUtil {

    private static float defaultWidth = 500.0F;
    private static float defaultHeight = 500.0F;

    /**
     * Returns value times factor over divisor; for example, scaleByRatio(100, 50, 0.05F) gives
     * 0.025.
     */
    public static float scaleByRatio(final float divisor, final float value, final float factor) {
        return (value * factor) / divisor;
    }

    /**
     * Gives a row-major index for two columns, so row 1, column 1 gives 3.
     */
    public static int computeIndex(final int column, final int row) {
        return row * 2 + column;
    }

}
