package com.obvatra.graphics;

import android.opengl.GLES20;
import android.util.Log;

/**
 * A 1024x1024 RGBA colour target for off-screen rendering, sampled from texture unit 7.
 */
public final class FrameBuffer
{
  public int[] framebufferIds;
  public int[] textureIds;
  public final int textureUnit = 7;
  public int width;
  public int height;
  
  public FrameBuffer()
  {
    this.width =  0;
    this.height = 0;
    this.width =  1024;
    this.height = 1024;
    this.framebufferIds = new int[1];
    GLES20.glGenFramebuffers(1,this.framebufferIds,0);
    GLES20.glBindFramebuffer(36160,this.framebufferIds[0]);
    this.textureIds = new int[1];
    GLES20.glGenTextures(1,this.textureIds,0);
    GLES20.glBindTexture(3553,this.textureIds[0]);
    // 6408/5121 are GL_RGBA and GL_UNSIGNED_BYTE. Passing null allocates storage without uploading
    // pixels.
    GLES20.glTexImage2D(3553, 0, 6408, 1024, 1024, 0, 6408, 5121, null);
    GLES20.glTexParameteri(3553,10240,9729);
    GLES20.glTexParameteri(3553,10241,9729);
    // 33071 is GL_CLAMP_TO_EDGE, so sampling never wraps across the edges.
    GLES20.glTexParameteri(3553,10242,33071);
    GLES20.glTexParameteri(3553,10243,33071);
    // 33991 is GL_TEXTURE0 + 7, which matches textureUnit.
    GLES20.glActiveTexture(33991);
    GLES20.glBindTexture(3553,this.textureIds[0]);
    GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.textureIds[0], 0);
    // check the new framebuffer while it is still bound
    int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
    // Unbinding here sends later drawing back to the default framebuffer.
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) 
	{
	    Log.d("logo","проблемы. выводим статус и т.д");
	}
 }
}
