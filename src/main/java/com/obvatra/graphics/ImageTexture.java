package com.obvatra.graphics;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.obvatra.Native.Nativelib;

import java.nio.ByteBuffer;

/**
 * Loads an asset image through native decoders into a texture on unit texslot.
 */
public final class ImageTexture
{
  public int[] textureIds;
  private int textureUnit;

  /**
   * format selects both the decoder and the pixel layout: 3 = JPEG RGB, 4 = PNG RGBA, 51 = WebP RGB, 68 =
   * WebP RGBA. width and height must match the decoded image, because the buffer is sized from
   * them.
   */
  public ImageTexture(String title,int texslot,int width, int height, int format, Context context)
  {
    this.textureUnit = texslot;
    // An unpack alignment of 1 lets tightly packed RGB rows with widths that are
    // not a multiple of 4 upload correctly.
    GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
    
    this.textureIds = new int[1];
    
    GLES20.glGenTextures(1,this.textureIds,0);
    
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + texslot);
    
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,this.textureIds[0]);
    
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
    // Texture coordinates shifted past 1.0 wrap around.
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_REPEAT);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_REPEAT);
    
    GLES20.glEnable(GLES20.GL_TEXTURE_2D);
    
    // the low nibble of the format code is the number of bytes per pixel
    ByteBuffer buffer = Nativelib.CreateBuffer((width * height) * (format & 15));
    
		int state = 0;
		
    switch (format)
    {
    case 3: 
      state = Nativelib.LoadJpg(context, context.getResources().getAssets(), buffer, title);
      GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, width, height, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, buffer);
      break;
    case 4: 
      state = Nativelib.LoadPng(context, context.getResources().getAssets(), buffer, title);
      GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
      break;
    case 51: 
      state = Nativelib.LoadWebp(context, context.getResources().getAssets(), title, buffer);
      GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, width, height, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, buffer);
      break;
    case 68: 
      state = Nativelib.LoadWebp(context, context.getResources().getAssets(), title, buffer);
      GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
   }
   if (state < 0) Log.d("logo","state " + state + "  " + title);//выведем ошибку

   // GL has already copied the pixels during glTexImage2D, so the native buffer can be freed here.
   Nativelib.FreeBuffer(buffer);
   System.gc();
  }
  

  public final void delete()
  {
    GLES20.glDeleteTextures(1,this.textureIds,0);
  }
}
