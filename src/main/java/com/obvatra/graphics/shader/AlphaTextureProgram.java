/*
 * Wraps a shader program that draws textured geometry at a uniform opacity. The vertex stage
 * transforms 3D positions by u_MVPMatrix and passes texcoords through unchanged. The fragment
 * stage keeps the sampled rgb and multiplies its alpha by u_Alpha. The constructor builds the
 * program, makes it current and caches the attribute and uniform locations that callers use to
 * feed it.
 */
package com.obvatra.graphics.shader;

import android.opengl.GLES20;

import com.obvatra.graphics.ShaderProgram;

public final class AlphaTextureProgram
{
  private static final String[] vertexSource = 
{
  "attribute vec3 a_Position; \n" +
  "attribute vec2 a_Texcoord; \n" +
  "uniform mat4 u_MVPMatrix;    \n" +
  "varying vec2 v_Texcoord; \n" +
  "void main() \n" +
  "{ \n" +
  "  v_Texcoord = a_Texcoord; \n" +
  "  gl_Position = (u_MVPMatrix * vec4(a_Position,1.0)); \n" +
  "} \n"
};


  private static final String[] fragmentSource = 
{
  "precision mediump float; \n" +
  "uniform sampler2D u_Texture; \n" +
  "uniform float u_Alpha; \n" +
  "varying vec2 v_Texcoord; \n" +
  "void main() \n" +
  "{ \n" +
  "  vec4 l_mcolr = texture2D(u_Texture, v_Texcoord); \n" +
  "  gl_FragColor = vec4(l_mcolr.rgb,l_mcolr.a*u_Alpha); \n" +
  "} \n"
};
 
  public ShaderProgram program;
  
  public int aPosition;
  public int aTexcoord;
  public int uMvpMatrix;
  public int uTexture;
  /**
   * Scales the texel alpha; a texel alpha of 0.8 with u_Alpha 0.5 gives 0.4, with rgb unchanged.
   */
  public int uAlpha;

  public AlphaTextureProgram()
  {
    this.program = new ShaderProgram(vertexSource[0],fragmentSource[0]);
    // This program is left current after construction; the location queries below take the program
    // id, so they do not depend on it.
    use();
    this.aPosition  = GLES20.glGetAttribLocation(this.program.programId,"a_Position");
    this.aTexcoord  = GLES20.glGetAttribLocation(this.program.programId,"a_Texcoord");
    this.uMvpMatrix = GLES20.glGetUniformLocation(this.program.programId,"u_MVPMatrix");
    this.uTexture   = GLES20.glGetUniformLocation(this.program.programId,"u_Texture");
    this.uAlpha     = GLES20.glGetUniformLocation(this.program.programId,"u_Alpha");
  }

  public final void use()
  {
    // Skips the GL call when program is null, since the field is public and can be reassigned.
    if (this.program != null)  GLES20.glUseProgram(this.program.programId);
  }
}
