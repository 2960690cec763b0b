/*
 * Static helpers for 4x4 float matrices stored column-major in 16-element arrays. Setters
 * overwrite the caller's array, while translate, scaleXY and rotateX post-multiply it in place, so
 * each new transform acts on a vector before the existing ones. rotateX works through two shared
 * static scratch arrays, serialised by locking rotationScratch.
 */
package com.obvatra.camera;

public final class Matrix4 {
  // matrix helper functions, strictly OpenGL column major!

  private static final float[] rotationScratch = new float[16];
  /**
   * Receives rotateX products before they are copied back, and is touched only while
   * rotationScratch is locked.
   */
  private static final float[] resultScratch = new float[16];

  private static float vectorLength(float x, float y, float z) {
    return (float) Math.sqrt(x * x + y * y + z * z);
  }

  public static void setIdentity(float[] m) {
    m[0] = 1;
    m[1] = 0;
    m[2] = 0;
    m[3] = 0;
    m[4] = 0;
    m[5] = 1;
    m[6] = 0;
    m[7] = 0;
    m[8] = 0;
    m[9] = 0;
    m[10] = 1;
    m[11] = 0;
    m[12] = 0;
    m[13] = 0;
    m[14] = 0;
    m[15] = 1;
  }

  public static void setPerspective(float[] m, float aspect) {
    // half of a 50 degree field of view, in radians
    final float f = 1.0f / (float) Math.tan(0.4363323129985824);
    // Dividing X by the aspect ratio widens the horizontal view: with aspect 2, m[0] is half of
    // m[5].
    m[0] = f / aspect;
    m[1] = 0;
    m[2] = 0;
    m[3] = 0;
    m[4] = 0;
    m[5] = f;
    m[6] = 0;
    m[7] = 0;
    m[8] = 0;
    m[9] = 0;
    // fixed depth range terms
    m[10] = -1.002002f;
    // Puts -z of the eye-space point into clip w, so the later divide by w produces the
    // perspective.
    m[11] = -1;
    m[12] = 0;
    m[13] = 0;
    m[14] = -0.4004004f;
    m[15] = 0;
  }

  /**
   * Scales columns 0 and 1 by x and y, the same as post-multiplying by diag(x, y, 1, 1); column 2
   * is multiplied by 1 and column 3 is untouched.
   */
  public static void scaleXY(float[] m, float x, float y) {
    m[0] *= x;
    m[4] *= y;
    m[8] *= 1;
    m[1] *= x;
    m[5] *= y;
    m[9] *= 1;
    m[2] *= x;
    m[6] *= y;
    m[10] *= 1;
    m[3] *= x;
    m[7] *= y;
    m[11] *= 1;
  }

  public static void translate(float[] m, float x, float y, float z) {
    // Only column 3 changes, gaining the first three columns weighted by x, y, z; on identity,
    // translate(m, 1, 2, 3) leaves 1, 2, 3 in m[12..14].
    m[12] += m[0] * x + m[4] * y + m[8] * z;
    m[13] += m[1] * x + m[5] * y + m[9] * z;
    m[14] += m[2] * x + m[6] * y + m[10] * z;
    m[15] += m[3] * x + m[7] * y + m[11] * z;
  }

  public static void setLookAt(
      float[] m,
      float eyex,
      float eyey,
      float eyez,
      float centerx,
      float centery,
      float centerz,
      float upx,
      float upy,
      float upz) {
    float fwdx = centerx - eyex;
    float fwdy = centery - eyey;
    float fwdz = centerz - eyez;
    // If eye equals center the length is 0, so rlf and every axis entry become infinite or NaN;
    // the same happens with rls when up is parallel to forward.
    float rlf = 1.0f / vectorLength(fwdx, fwdy, fwdz);
    fwdx *= rlf;
    fwdy *= rlf;
    fwdz *= rlf;
    float sidx = fwdy * upz - fwdz * upy;
    float sidy = fwdz * upx - fwdx * upz;
    float sidz = fwdx * upy - fwdy * upx;
    float rls = 1.0f / vectorLength(sidx, sidy, sidz);
    sidx *= rls;
    sidy *= rls;
    sidz *= rls;
    // Recomputing up as side cross forward makes the three axes orthonormal even when the given up
    // is not perpendicular to the view direction.
    float upnx = sidy * fwdz - sidz * fwdy;
    float upny = sidz * fwdx - sidx * fwdz;
    float upnz = sidx * fwdy - sidy * fwdx;
    m[0] = sidx;
    m[1] = upnx;
    m[2] = -fwdx;
    m[3] = 0.0f;
    m[4] = sidy;
    m[5] = upny;
    m[6] = -fwdy;
    m[7] = 0.0f;
    m[8] = sidz;
    m[9] = upnz;
    m[10] = -fwdz;
    m[11] = 0.0f;
    m[12] = 0.0f;
    m[13] = 0.0f;
    m[14] = 0.0f;
    m[15] = 1.0f;
    // Translating after the rotation is set applies -eye first, moving the eye to the origin
    // before rotating.
    translate(m, -eyex, -eyey, -eyez);
  }

  /**
   * Computes result = p * q, where the entry at row r, column c is the sum over k of p[r + 4k] *
   * q[4c + k]; reading both inputs into locals first lets result alias p or q.
   */
  public static void multiply(float[] result, float[] p, float[] q) {
    float p0 = p[0];
    float p1 = p[1];
    float p2 = p[2];
    float p3 = p[3];
    float p4 = p[4];
    float p5 = p[5];
    float p6 = p[6];
    float p7 = p[7];
    float p8 = p[8];
    float p9 = p[9];
    float p10 = p[10];
    float p11 = p[11];
    float p12 = p[12];
    float p13 = p[13];
    float p14 = p[14];
    float p15 = p[15];
    float q0 = q[0];
    float q1 = q[1];
    float q2 = q[2];
    float q3 = q[3];
    float q4 = q[4];
    float q5 = q[5];
    float q6 = q[6];
    float q7 = q[7];
    float q8 = q[8];
    float q9 = q[9];
    float q10 = q[10];
    float q11 = q[11];
    float q12 = q[12];
    float q13 = q[13];
    float q14 = q[14];
    float q15 = q[15];
    result[0] = p0 * q0 + p4 * q1 + p8 * q2 + p12 * q3;
    result[4] = p0 * q4 + p4 * q5 + p8 * q6 + p12 * q7;
    result[8] = p0 * q8 + p4 * q9 + p8 * q10 + p12 * q11;
    result[12] = p0 * q12 + p4 * q13 + p8 * q14 + p12 * q15;
    result[1] = p1 * q0 + p5 * q1 + p9 * q2 + p13 * q3;
    result[5] = p1 * q4 + p5 * q5 + p9 * q6 + p13 * q7;
    result[9] = p1 * q8 + p5 * q9 + p9 * q10 + p13 * q11;
    result[13] = p1 * q12 + p5 * q13 + p9 * q14 + p13 * q15;
    result[2] = p2 * q0 + p6 * q1 + p10 * q2 + p14 * q3;
    result[6] = p2 * q4 + p6 * q5 + p10 * q6 + p14 * q7;
    result[10] = p2 * q8 + p6 * q9 + p10 * q10 + p14 * q11;
    result[14] = p2 * q12 + p6 * q13 + p10 * q14 + p14 * q15;
    result[3] = p3 * q0 + p7 * q1 + p11 * q2 + p15 * q3;
    result[7] = p3 * q4 + p7 * q5 + p11 * q6 + p15 * q7;
    result[11] = p3 * q8 + p7 * q9 + p11 * q10 + p15 * q11;
    result[15] = p3 * q12 + p7 * q13 + p11 * q14 + p15 * q15;
  }

  public static void rotateX(float[] m, float degrees) {
    synchronized (rotationScratch) {
      final float[] r = rotationScratch;
      r[3] = 0.0f;
      r[7] = 0.0f;
      r[11] = 0.0f;
      r[12] = 0.0f;
      r[13] = 0.0f;
      r[14] = 0.0f;
      r[15] = 1.0f;
      degrees *= 0.017453292f;
      float s = (float) Math.sin(degrees);
      r[10] = r[5] = (float) Math.cos(degrees);
      r[6] = s;
      r[9] = -s;
      r[1] = 0.0f;
      r[2] = 0.0f;
      r[4] = 0.0f;
      r[8] = 0.0f;
      r[0] = 1.0f;
      multiply(resultScratch, m, r);
      // Copies the product from the shared scratch back into m while the lock is still held, so no
      // other caller can overwrite it first.
      System.arraycopy(resultScratch, 0, m, 0, 16);
    }
  }

  /**
   * Overwrites only the X and Y diagonal entries and keeps every other entry, unlike scaleXY,
   * which multiplies whole columns.
   */
  public static void setScaleXY(float[] m, float x, float y) {
    m[0] = x;
    m[5] = y;
  }
}
