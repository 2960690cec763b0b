/*
 * Checks the products, translation, rotation, look-at and perspective of Matrix4, with
 * translations in indices 12 to 14. It then checks the planes of ViewFrustum together with the
 * point classes and edge sums of FrustumTests. The eye sits at z 2.14 with a 50 degree field, as
 * in the wallpaper tests.
 */
package com.obvatra.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CameraMathTest
{
    /**
     * An identity matrix with x, y and z at indices 0, 5 and 10, the diagonal in column-major
     * order.
     */
    private static float[] diagonal(float x, float y, float z)
    {
        float[] m = new float[16];
        Matrix4.setIdentity(m);
        m[0] = x;
        m[5] = y;
        m[10] = z;
        return m;
    }

    @Test
    public void multiplyTranslateAndRotate()
    {
        float[] move = diagonal(1, 1, 1);
        Matrix4.translate(move, 1, 2, 3);
        float[] scale = diagonal(2, 3, 4);
        float[] result = new float[16];
        Matrix4.multiply(result, move, scale);
        // move * scale applies the scale first, so the translation column stays 1, 2, 3.
        assertArrayEquals(new float[] {2, 0, 0, 0, 0, 3, 0, 0, 0, 0, 4, 0, 1, 2, 3, 1}, result, 0f);
        // the other order scales the translation too, also when the result is an input
        Matrix4.multiply(scale, scale, move);
        // The translation becomes 2 * 1, 3 * 2 and 4 * 3.
        assertArrayEquals(new float[] {2, 0, 0, 0, 0, 3, 0, 0, 0, 0, 4, 0, 2, 6, 12, 1}, scale, 0f);

        // translate works in the matrix's own frame
        float[] scaled = diagonal(2, 3, 4);
        Matrix4.translate(scaled, 1, 1, 1);
        // A step of 1, 1, 1 in a frame scaled by 2, 3, 4 moves the translation by 2, 3, 4.
        assertArrayEquals(new float[] {2, 3, 4, 1}, new float[] {scaled[12], scaled[13], scaled[14], scaled[15]}, 0f);

        // a quarter turn about x takes y to z
        float[] turn = diagonal(1, 1, 1);
        Matrix4.rotateX(turn, 90);
        // cos 90 = 0 and sin 90 = 1 fill indices 5, 6, 9 and 10.
        assertArrayEquals(new float[] {0, 1, -1, 0}, new float[] {turn[5], turn[6], turn[9], turn[10]}, 1e-6f);
    }

    @Test
    public void lookAtAndPerspective()
    {
        float[] view = new float[16];
        Matrix4.setLookAt(view, 1, 0, 2.14f, 1, 0, 1.14f, 0, 1, 0);
        // An eye at x 1, z 2.14 looking straight down -z keeps the axes as they are, and the
        // translation is minus the eye.
        assertArrayEquals(new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, -1, 0, -2.14f, 1}, view, 1e-6f);
        Matrix4.setLookAt(view, 0, 0, 0, 1, 0, 0, 0, 1, 0);
        // looking down +x: the side axis is +z
        assertArrayEquals(new float[] {0, 0, 1, 1}, new float[] {view[0], view[4], view[8], view[5]}, 1e-6f);

        float[] projection = new float[16];
        // 0.5 is the aspect, width over height. f is the cotangent of the 25 degree half field, so
        // x gets f / 0.5 and y gets f.
        Matrix4.setPerspective(projection, 0.5f);
        float f = (float) (1 / Math.tan(Math.toRadians(25)));
        assertEquals(f / 0.5f, projection[0], 1e-5f);
        assertEquals(f, projection[5], 1e-5f);
        // The -1 at index 11 writes -z into w for the perspective divide.
        assertEquals(-1f, projection[11], 0f);
        assertEquals(-0.4004004f, projection[14], 0f);
        assertEquals(0f, projection[15], 0f);
    }

    @Test
    public void frustumPlanesFollowTheEye()
    {
        ViewFrustum frustum = new ViewFrustum(1080, 1920);
        frustum.setEye(1, 0, 2.14f);
        float[][] p = frustum.planes;
        for (float[] plane : p)
        {
            // Each plane normal has unit length, so a plane sum gives a true distance.
            assertEquals(1f, (float) Math.sqrt(plane[0] * plane[0] + plane[1] * plane[1] + plane[2] * plane[2]), 1e-5f);
        }
        // In these cases, a point at the eye's x of 1 is inside and gives 6, and a point far past
        // a side gives that side's plane: 0 right, 1 left, 2 bottom, 3 top.
        assertEquals(6, FrustumTests.classifyPoint(1, 0, -1, 0.1f, p));
        assertEquals(0, FrustumTests.classifyPoint(100, 0, -1, 0.1f, p));
        assertEquals(1, FrustumTests.classifyPoint(-100, 0, -1, 0.1f, p));
        assertEquals(2, FrustumTests.classifyPoint(1, -100, -1, 0.1f, p));
        assertEquals(3, FrustumTests.classifyPoint(1, 100, -1, 0.1f, p));

        // the edge sums find where each side plane cuts depth -50
        float halfHeight = (float) (52.14 * Math.tan(Math.toRadians(25)));
        float right = FrustumTests.sumPlane0Steps(-50, 1080, 1920, p);
        float left = FrustumTests.sumPlane1Steps(-50, 1080, 1920, p);
        float top = FrustumTests.sumPlane3Steps(-50, 1080, 1920, p);
        float bottom = FrustumTests.sumPlane2Steps(-50, 1080, 1920, p);
        // The side planes cut at 1 ± halfHeight * 1080 / 1920, centred on the eye's x of 1.
        assertEquals(1 + halfHeight * 0.5625f, right, 1e-3f);
        assertEquals(1 - halfHeight * 0.5625f, left, 1e-3f);
        assertEquals(halfHeight, top, 1e-3f);
        assertEquals(-halfHeight, bottom, 1e-3f);
        // Putting the found edges into planes 0 and 3 gives 0, so the edges lie on those planes.
        assertEquals(0f, p[0][0] * right + p[0][2] * -50 + p[0][3], 1e-3f);
        assertEquals(0f, p[3][1] * top + p[3][2] * -50 + p[3][3], 1e-3f);
        // a sphere counts as inside until it lies wholly behind a plane
        assertEquals(6, FrustumTests.classifyPoint(right + 0.05f, 0, -50, 0.1f, p));
        // right + 0.05 is within the 0.1 radius of the plane, and right + 0.2 is past it.
        assertEquals(0, FrustumTests.classifyPoint(right + 0.2f, 0, -50, 0.1f, p));
    }

    /**
     * The timeout makes a sum that never ends fail the test instead of hanging it.
     */
    @Test(timeout = 2000)
    public void edgeSumsEndForANegativeRatio()
    {
        float[][] p = new ViewFrustum(1080, 1920).planes;
        // A negative width or height must give a sum of 0.
        assertEquals(0f, FrustumTests.sumPlane0Steps(-50, -3, 1, p), 0f);
        assertEquals(0f, FrustumTests.sumPlane1Steps(-50, -3, 1, p), 0f);
        assertEquals(0f, FrustumTests.sumPlane3Steps(-50, 1, -3, p), 0f);
        assertEquals(0f, FrustumTests.sumPlane2Steps(-50, 1, -3, p), 0f);
    }
}
