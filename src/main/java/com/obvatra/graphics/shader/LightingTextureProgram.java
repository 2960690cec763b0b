/*
 * Wraps a shader program for textured 2D geometry in which each vertex carries its own horizontal
 * texture shift and brightness. a_Textrans is added to the u coordinate, and a_Lighting is
 * interpolated across the primitive and multiplies the sampled rgb while alpha is kept. Positions
 * are 2D and placed at z = 0 before the u_MVPMatrix transform. The constructor compiles the
 * program, makes it current and caches the six locations used to feed it.
 */
package com.obvatra.graphics.shader;

import android.opengl.GLES20;

import com.obvatra.graphics.ShaderProgram;

public final class LightingTextureProgram
{
  /**
   * Unlike the other programs, these sources are instance fields, so each instance allocates its
   * own array.
   */
  private final String[] vertexSource = 
{
  "attribute vec2 a_Position; \n" +
  "attribute vec2 a_Texcoord; \n" +
  "attribute float a_Textrans; \n" +
  "attribute float a_Lighting; \n" +
  "uniform mat4 u_MVPMatrix;    \n" +
  "varying vec2 v_Texcoord; \n" +
  "varying float v_Lighting; \n" +
  "void main() \n" +
  "{ \n" +
  "  v_Texcoord = vec2(a_Texcoord.x+a_Textrans,a_Texcoord.y); \n" +
  "  v_Lighting = a_Lighting; \n" +
  "  gl_Position = (u_MVPMatrix*vec4(a_Position,0.0,1.0)); \n" +
  "} \n"
};


private final String[] fragmentSource = 
{
  "precision mediump float; \n" +
  "uniform sampler2D u_Texture; \n" +
  "varying vec2 v_Texcoord; \n" +
  "varying float v_Lighting; \n" +
  "void main() \n" +
  "{ \n" +
  "  vec4 l_mcolr = texture2D(u_Texture, v_Texcoord); \n" +
  "  gl_FragColor = vec4(l_mcolr.rgb*v_Lighting,l_mcolr.a); \n" +
  "} \n"
};

  public ShaderProgram program;
  
  public int aPosition;
  public int aTexcoord;
  /**
   * Per-vertex u offset; a_Texcoord.x of 0.9 with a_Textrans 0.3 samples at 1.2, which becomes 0.2
   * on a texture that uses GL_REPEAT.
   */
  public int aTextrans;
  /**
   * Per-vertex brightness factor: 1.0 keeps the texel color, 0.5 halves rgb, and values above 1.0
   * brighten until the output clamps at 1.0.
   */
  public int aLighting;
  public int uMvpMatrix;
  public int uTexture;

  public LightingTextureProgram()
  {
    this.program = new ShaderProgram(this.vertexSource[0],this.fragmentSource[0]);
    use();
    this.aPosition  = GLES20.glGetAttribLocation(this.program.programId,"a_Position");
    this.aTexcoord  = GLES20.glGetAttribLocation(this.program.programId,"a_Texcoord");
    this.aTextrans  = GLES20.glGetAttribLocation(this.program.programId,"a_Textrans");
    this.aLighting  = GLES20.glGetAttribLocation(this.program.programId,"a_Lighting");
    this.uMvpMatrix = GLES20.glGetUniformLocation(this.program.programId,"u_MVPMatrix");
    this.uTexture   = GLES20.glGetUniformLocation(this.program.programId,"u_Texture");
  }

  public final void use()
  {
    if (this.program != null) GLES20.glUseProgram(this.program.programId);
  }
}
