package com.obvatra.engine.texture;

/**
 * Quads for GL_TRIANGLE_FAN, 4 vertices of x, y, z in the corner order of TextureCoords:
 * left-top, left-bottom, right-bottom, right-top.
 */
public final class QuadData {

	/**
	 * Share of the quad's width that lies left of its origin: centred.
	 */
	public static final float horizontalAlign = 0.5F;
	/**
	 * Share of the quad's height that lies above its origin when anchored: centred.
	 */
	public static final float verticalAlign = 0.5F;

	/**
	 * Texture coordinates of the whole texture, in the corner order of the quads.
	 */
	public static final float[] texCoordValues = { 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F };

	/**
	 * anchor 1 places the quad on its origin as hAlign and vAlign say; anchor 0 hangs it below its
	 * origin, top edge at y 0. halfWidth and halfHeight are half the quad's width and height.
	 */
	public static float[] createQuad(final float anchor, final float halfWidth, final float halfHeight,
			final float hAlign, final float vAlign) {
		final float left = -2.0F * halfWidth * hAlign;
		final float right = left + 2.0F * halfWidth;
		final float top = 2.0F * halfHeight * vAlign * anchor;
		final float bottom = top - 2.0F * halfHeight;
		return new float[] { left, top, 0.0F, left, bottom, 0.0F, right, bottom, 0.0F, right, top, 0.0F };
	}
}
