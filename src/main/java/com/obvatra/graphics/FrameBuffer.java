/*
 * Creates an offscreen render target: a new framebuffer object whose color attachment 0 is a
 * 1024x1024 RGBA texture, so drawing while framebufferIds[0] is bound fills textureIds[0], which
 * is then read from texture unit 7. Every step is a GL call, so the constructor must run on a
 * thread with a current GL context, and it returns with the default framebuffer bound again.
 */
package com.obvatra.graphics;

import android.opengl.GLES20;
import android.util.Log;

public final class FrameBuffer
{
  public int[] framebufferIds;
  public int[] textureIds;
  /**
   * Kept in step by hand with the GL_TEXTURE7 call below; changing one without the other leaves
   * the texture on a different unit than the one callers read.
   */
  public final int textureUnit = 7;
  public int width;
  public int height;
  
  public FrameBuffer()
  {
    this.width =  1024;
    this.height = 1024;
    this.framebufferIds = new int[1];
    GLES20.glGenFramebuffers(1,this.framebufferIds,0);
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,this.framebufferIds[0]);
    this.textureIds = new int[1];
    GLES20.glGenTextures(1,this.textureIds,0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,this.textureIds[0]);
    // Passing null allocates storage without uploading pixels.
    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.width, this.height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
    // Sampling never wraps across the edges.
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
    // GL_TEXTURE7 matches textureUnit.
    GLES20.glActiveTexture(GLES20.GL_TEXTURE7);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,this.textureIds[0]);
    GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.textureIds[0], 0);
    // check the new framebuffer while it is still bound
    int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
    // Binding 0 sends drawing back to the default framebuffer; callers bind framebufferIds[0]
    // themselves to render into the texture.
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    // An incomplete framebuffer is only logged; construction still finishes and no exception is
    // thrown.
    if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) 
	{
	    Log.d("logo","проблемы. выводим статус и т.д");
	}
 }
}
