/*
 * Wraps a shader program for 3D textured geometry whose horizontal texture shift and brightness
 * are uniforms, so a single value applies to a whole draw. u_Textransx is added to every u
 * coordinate, and u_Lighting multiplies the sampled rgb with alpha unchanged. The constructor
 * compiles the program, makes it current and caches the locations. Changing uOffsetX between draws
 * scrolls the texture without touching the vertex data.
 */
package com.obvatra.graphics.shader;

import android.opengl.GLES20;

import com.obvatra.graphics.ShaderProgram;

public final class OffsetLightingProgram
{

private static final String[] vertexSource = 
{
  "attribute vec3 a_Position; \n" +
  "attribute vec2 a_Texcoord; \n" +
  "uniform mat4 u_MVPMatrix;    \n" +
  "uniform float u_Textransx; \n" +
  "varying vec2 v_Texcoord; \n" +
  "void main() \n" +
  "{ \n" +
  "  v_Texcoord = vec2(a_Texcoord.x+u_Textransx, a_Texcoord.y); \n" +
  "  gl_Position = (u_MVPMatrix * vec4(a_Position,1.0)); \n" +
  "} \n"
  };
  
 
 private static final String[] fragmentSource = 
{
  "precision mediump float; \n" +
  "uniform sampler2D u_Texture; \n" +
  "uniform float u_Lighting; \n" +
  "varying vec2 v_Texcoord; \n" +
  "void main() \n" +
  "{ \n" +
  "  vec4 l_mcolr = texture2D(u_Texture, v_Texcoord); \n" +
  "  gl_FragColor = vec4(l_mcolr.rgb*u_Lighting,l_mcolr.a); \n" +
  "} \n"
};
 
  public ShaderProgram program;
  
  public int aPosition;
  public int aTexcoord;
  public int uMvpMatrix;
  /**
   * Holds the location of u_Textransx; the field name differs from the uniform name it was queried
   * with.
   */
  public int uOffsetX;
  public int uTexture;
  /**
   * u_Lighting 0.75 turns a texel rgb of (1.0, 0.8, 0.4) into (0.75, 0.6, 0.3).
   */
  public int uLighting;

  public OffsetLightingProgram()
  {
    this.program = new ShaderProgram(vertexSource[0],fragmentSource[0]);
    use();
    this.aPosition  = GLES20.glGetAttribLocation(this.program.programId,"a_Position");
    this.aTexcoord  = GLES20.glGetAttribLocation(this.program.programId,"a_Texcoord");
    this.uMvpMatrix = GLES20.glGetUniformLocation(this.program.programId,"u_MVPMatrix");
    this.uOffsetX   = GLES20.glGetUniformLocation(this.program.programId,"u_Textransx");
    this.uTexture   = GLES20.glGetUniformLocation(this.program.programId,"u_Texture");
    this.uLighting  = GLES20.glGetUniformLocation(this.program.programId,"u_Lighting");
  }

  public final void use()
  {
    if (this.program != null) GLES20.glUseProgram(this.program.programId);
  }
}
