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
   * bit selects both the decoder and the format: 3 = JPEG RGB, 4 = PNG RGBA, 51 = WebP RGB, 68 =
   * WebP RGBA. width and height must match the decoded image, because the buffer is sized from
   * them.
   */
  public ImageTexture(String title,int texslot,int width, int height, int bit, Context ctext)
  {
    this.textureUnit = texslot;
    // 3317 is GL_UNPACK_ALIGNMENT. A value of 1 lets tightly packed RGB rows with widths that are
    // not a multiple of 4 upload correctly.
    GLES20.glPixelStorei(3317, 1);
    
    this.textureIds = new int[1];
    
    GLES20.glGenTextures(1,this.textureIds,0);
    
    GLES20.glActiveTexture(33984 + texslot);
    
    GLES20.glBindTexture(3553,this.textureIds[0]);
    
    GLES20.glTexParameteri(3553,10241,9729);
    GLES20.glTexParameteri(3553,10240,9729);
    // 10497 is GL_REPEAT, so texture coordinates shifted past 1.0 wrap around.
    GLES20.glTexParameteri(3553,10242,10497);
    GLES20.glTexParameteri(3553,10243,10497);
    
    GLES20.glEnable(3553);
    
    // the low nibble of the format code is the number of bytes per pixel
    ByteBuffer buffer = Nativelib.CreateBuffer((width * height) * (bit & 15));
    
		int state = 0;
		
    switch (bit)
    {
    case 3: 
      state = Nativelib.LoadJpg(ctext, ctext.getResources().getAssets(), buffer, title);
      GLES20.glTexImage2D(3553, 0, 6407, width, height, 0, 6407, 5121, buffer);
      break;
    case 4: 
      state = Nativelib.LoadPng(ctext, ctext.getResources().getAssets(), buffer, title);
      GLES20.glTexImage2D(3553, 0, 6408, width, height, 0, 6408, 5121, buffer);
      break;
    case 51: 
      state = Nativelib.LoadWebp(ctext, ctext.getResources().getAssets(), title, buffer);
      GLES20.glTexImage2D(3553, 0, 6407, width, height, 0, 6407, 5121, buffer);
      break;
    case 68: 
      state = Nativelib.LoadWebp(ctext, ctext.getResources().getAssets(), title, buffer);
      GLES20.glTexImage2D(3553, 0, 6408, width, height, 0, 6408, 5121, buffer);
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
