package com.obvatra.Native;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Image decoders for ImageTexture, on Android's BitmapFactory. Each Load fills the buffer with the
 * asset's pixels as tightly packed rows from the top, RGB (3 bytes a pixel) or RGBA (4 bytes), as
 * the buffer's size for the image says, and returns a state: 0 when done, -1 when the asset cannot
 * be read, -2 when it cannot be decoded, -3 when it does not fit the buffer.
 */
public final class Nativelib
{
  public static ByteBuffer CreateBuffer(int size)
  {
    return ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
  }

  public static int LoadJpg(Context context, AssetManager assets, ByteBuffer buffer, String title)
  {
    return load(assets, title, buffer);
  }

  public static int LoadPng(Context context, AssetManager assets, ByteBuffer buffer, String title)
  {
    return load(assets, title, buffer);
  }

  public static int LoadWebp(Context context, AssetManager assets, String title, ByteBuffer buffer)
  {
    return load(assets, title, buffer);
  }

  /**
   * Nothing to do: a direct buffer is freed by the garbage collector, which ImageTexture runs next.
   */
  public static void FreeBuffer(ByteBuffer buffer)
  {
  }

  private static int load(AssetManager assets, String title, ByteBuffer buffer)
  {
    Bitmap bitmap;
    try
    {
      InputStream in = assets.open(title);
      bitmap = BitmapFactory.decodeStream(in);
      in.close();
    }
    catch (Exception e)
    {
      return -1;
    }
    if (bitmap == null) return -2;
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int bytesPerPixel = buffer.capacity() / (width * height);
    if ((bytesPerPixel != 3 && bytesPerPixel != 4) || buffer.capacity() != width * height * bytesPerPixel) return -3;
    // getPixels gives unpremultiplied ARGB on every host, so the bytes are packed by hand.
    int[] pixels = new int[width * height];
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    bitmap.recycle();
    buffer.clear();
    for (int pixel : pixels)
    {
      buffer.put((byte) (pixel >> 16));
      buffer.put((byte) (pixel >> 8));
      buffer.put((byte) pixel);
      if (bytesPerPixel == 4) buffer.put((byte) (pixel >>> 24));
    }
    buffer.position(0);
    return 0;
  }
}
