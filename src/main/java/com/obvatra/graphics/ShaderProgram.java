/*
 * Compiles a vertex and a fragment shader from GLSL source strings, attaches both to a new program
 * object and links it; programId is what callers pass to glUseProgram and to the location queries.
 * A failed compile is logged with the shader's info log and leaves that shader as 0. release()
 * detaches and deletes both shaders before deleting the program.
 */
package com.obvatra.graphics;

import android.opengl.GLES20;
import android.util.Log;

public final class ShaderProgram
{
  private int vertexShader;
  private int fragmentShader;
  public int programId;
  
  public ShaderProgram(String vertex,String fragment)
  {
    // A shader that fails to compile comes back as 0.
    this.vertexShader = compileShader(GLES20.GL_VERTEX_SHADER,vertex);
    this.fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER,fragment);
    this.programId = GLES20.glCreateProgram();
    GLES20.glAttachShader(this.programId,this.vertexShader);
    GLES20.glAttachShader(this.programId,this.fragmentShader);
    GLES20.glLinkProgram(this.programId);
  }
  
  /**
   * Returns the shader name, or 0 if glCreateShader or the compile fails; title holds the source
   * text, and that text is also written to the log on failure.
   */
  private static int compileShader(int type,String title)
  {
    int shader = GLES20.glCreateShader(type);
    if (shader != 0)
    {
      GLES20.glShaderSource(shader,title);
      GLES20.glCompileShader(shader);
      int[] status = new int[1];
      // The info log is read before the shader is deleted, because it is lost afterwards.
      GLES20.glGetShaderiv(shader,GLES20.GL_COMPILE_STATUS,status,0);
      if (status[0] == 0)
      {
        Log.d("logo","Could not compile shader name:" + title + " =>" + type + ":");
        Log.d("logo",GLES20.glGetShaderInfoLog(shader));
        GLES20.glDeleteShader(shader);
        shader = 0;
      }
    }
    return shader;
  }
  
  /**
   * Detaching first lets glDeleteShader free each shader at once instead of waiting until the
   * program itself is deleted.
   */
  public final void release()
  {
    GLES20.glDetachShader(this.programId,this.fragmentShader);
    GLES20.glDeleteShader(this.fragmentShader);
    GLES20.glDetachShader(this.programId,this.vertexShader);
    GLES20.glDeleteShader(this.vertexShader);
    GLES20.glDeleteProgram(this.programId);
  }
}
