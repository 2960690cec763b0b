/*
 * Keeps a perspective camera at a movable eye. Each eye change rebuilds the look-at view from yaw
 * and pitch, multiplies it with the fixed projection, and extracts six normalised clipping planes
 * from the product. The planes arrays are reused, so a reader sees the values from the latest
 * setEye.
 */
package com.obvatra.camera;

public final class ViewFrustum {

  public final float[] identity3 = {1, 0, 0, 0, 1, 0, 0, 0, 1};
  public final float[] identity4 = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
  public float[] view;
  public float[] projection;
  public float[] viewProjection;
  public float[][] planes;

  public float width, height;
  
  
  private float eyeX;
  private float eyeY;
  private float eyeZ;
  private float upX = 0f;
  private float upY = 1f;
  private float upZ = 0f;
  private float tilt = 0f;
  private float pitch = 0f;
  private float yaw;
  private final float zero = 0f;
  private final float nearPlane = 0.1f;
  private final float farPlane = 4f;
  

  public ViewFrustum(float width, float height) {
    planes = new float[6][4];
    view = new float[16];
    projection = new float[16];
    viewProjection = new float[16];
    
    // initial eye position
    eyeX = 0f;
    eyeY = 0f;
    eyeZ = 2.14f;
    
    this.width = width;
    this.height = height;
    // The projection is set only here, so later changes to width or height do not affect it.
    Matrix4.setPerspective(projection, width / height);
    updatePlanes();
  }

  private void updatePlanes() {
    // The target is one unit ahead horizontally: yaw 0 looks down -Z, yaw 90 turns toward -X, and
    // pitch 45 raises the target by tan 45 = 1.
    Matrix4.setLookAt(
        view ,
        eyeX,
        eyeY + zero,
        eyeZ,
        (float) (eyeX - Math.sin(yaw / 180 * Math.PI)),
        (float) (eyeY + zero + Math.tan(pitch / 180 * Math.PI)),
        (float) (eyeZ - Math.cos(yaw / 180 * Math.PI)),
        upX,
        upY,
        upZ);
    Matrix4.multiply(viewProjection, projection, view );

    final float[][] p = planes;
    final float[] m = viewProjection;
    float n;

    // Each plane is row 3 of the column-major matrix plus or minus another row, so planes 0 and 1
    // bound clip x, 2 and 3 bound y, and 4 and 5 bound z.
    p[0][0] = m[3] - m[0];
    p[0][1] = m[7] - m[4];
    p[0][2] = m[11] - m[8];
    p[0][3] = m[15] - m[12];
    // Dividing by the normal's length turns the plane value into a signed distance, which
    // classifyPoint compares with a sphere radius.
    n = (float) Math.sqrt(p[0][0] * p[0][0] + p[0][1] * p[0][1] + p[0][2] * p[0][2]);
    p[0][0] /= n;
    p[0][1] /= n;
    p[0][2] /= n;
    p[0][3] /= n;

    p[1][0] = m[3] + m[0];
    p[1][1] = m[7] + m[4];
    p[1][2] = m[11] + m[8];
    p[1][3] = m[15] + m[12];
    n = (float) Math.sqrt(p[1][0] * p[1][0] + p[1][1] * p[1][1] + p[1][2] * p[1][2]);
    p[1][0] /= n;
    p[1][1] /= n;
    p[1][2] /= n;
    p[1][3] /= n;

    p[2][0] = m[3] + m[1];
    p[2][1] = m[7] + m[5];
    p[2][2] = m[11] + m[9];
    p[2][3] = m[15] + m[13];
    n = (float) Math.sqrt(p[2][0] * p[2][0] + p[2][1] * p[2][1] + p[2][2] * p[2][2]);
    p[2][0] /= n;
    p[2][1] /= n;
    p[2][2] /= n;
    p[2][3] /= n;

    p[3][0] = m[3] - m[1];
    p[3][1] = m[7] - m[5];
    p[3][2] = m[11] - m[9];
    p[3][3] = m[15] - m[13];
    n = (float) Math.sqrt(p[3][0] * p[3][0] + p[3][1] * p[3][1] + p[3][2] * p[3][2]);
    p[3][0] /= n;
    p[3][1] /= n;
    p[3][2] /= n;
    p[3][3] /= n;

    p[4][0] = m[3] - m[2];
    p[4][1] = m[7] - m[6];
    p[4][2] = m[11] - m[10];
    p[4][3] = m[15] - m[14];
    n = (float) Math.sqrt(p[4][0] * p[4][0] + p[4][1] * p[4][1] + p[4][2] * p[4][2]);
    p[4][0] /= n;
    p[4][1] /= n;
    p[4][2] /= n;
    p[4][3] /= n;

    p[5][0] = m[3] + m[2];
    p[5][1] = m[7] + m[6];
    p[5][2] = m[11] + m[10];
    p[5][3] = m[15] + m[14];
    n = (float) Math.sqrt(p[5][0] * p[5][0] + p[5][1] * p[5][1] + p[5][2] * p[5][2]);
    p[5][0] /= n;
    p[5][1] /= n;
    p[5][2] /= n;
    p[5][3] /= n;
  }

  public final void setEye(float x, float y, float z) {

    eyeX = x;
    eyeY = y;
    eyeZ = z;
    // The planes depend on the eye, so they are recomputed only after all three coordinates are
    // assigned.
    updatePlanes();
  }
}
