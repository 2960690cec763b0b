/*
 * Builds a camera whose projection scales one axis by the aspect ratio and whose view is identity
 * plus a zero offset; viewProjection holds their product.
 */
package com.obvatra.camera;

public final class Camera {

  public float[] projection;
  public float[] view;
  public float[] viewProjection;
  public float width, height;
  private float offsetX = 0, offsetY = 0;

  public Camera(float w, float h) {
	  projection = new float[16];
	  view = new float[16];
	  viewProjection = new float[16];
    Matrix4.setIdentity(projection);
    Matrix4.setIdentity(view);
    Matrix4.setIdentity(viewProjection);
    Matrix4.translate(view, 0, 0,  0);

    width = w;
    height = h;
    // For w=800, h=600 the else branch keeps X at 1 and sets the Y scale to 800/600, about 1.33.
    if (w < h) Matrix4.setScaleXY(projection, h / w, 1);
    else Matrix4.setScaleXY(projection, 1, w / h);
    Matrix4.setIdentity(view);
    Matrix4.translate(view, offsetX, offsetY,  0);
    Matrix4.multiply(viewProjection, projection, view);
  }
}
