/*
 * Builds a textured rectangle for a background image and draws it pushed slightly back along z.
 * SetTexture must run first, on a thread with a current GL context. It creates a texture name,
 * lets Texture load the image from a stream or a file path, sets filtering and wrapping, and
 * builds the vertex, texture-coordinate and index buffers from the image size. Draw treats a
 * nonzero mTextureBG as the sign that everything is ready and otherwise draws nothing.
 */
package com.sp.ispeecher.GL;

import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Background {
	/**
	 * GL texture name, or 0 when nothing was loaded or the load failed; Draw checks it before
	 * using any buffer.
	 */
	private int mTextureBG;
	Texture mTexture;
	private FloatBuffer   mVertexBuffer;
	private ByteBuffer  mIndexBuffer;
	private FloatBuffer   mTexCoordBuffer;
	public Background(){
		mTextureBG = 0;
		mTexture = new Texture();
	}
	void SetTexture(GL10 gl,InputStream In,String sFile){
		int[] textures = new int[1];
		boolean bRC = false;
		
		//Create texture
		gl.glGenTextures(1, textures, 0);
		mTextureBG = textures[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureBG);
		// The stream wins over the path; if both are null, bRC stays false and the new texture
		// name is deleted below.
		if(In != null){
			bRC = mTexture.SetTexture(gl, In);
		}else if(sFile != null){
			bRC = mTexture.SetTexture(gl, sFile);
		}
		// Buffers are only rebuilt on success, so mTextureBG alone decides whether Draw runs.
		if(bRC){
			gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

			gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
			
			//Make vertex and index
			MakeVertex(mTexture.mWidth, mTexture.mHeight);
		}else{
			gl.glDeleteTextures(1, textures, 0);
			mTextureBG = 0;
		}
	}
	void Draw(GL10 gl){
		
		gl.glPushMatrix();
		// The push/pop pair keeps this 0.1 shift toward negative z from leaking into later
		// drawing.
		gl.glTranslatef(0,0,-0.1f);
		if(0 != mTextureBG){
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureBG);
	        gl.glEnable(GL10.GL_TEXTURE_2D);
	        // MODULATE multiplies each texel by the current color, so a tinted current color tints
	        // the background.
	        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoordBuffer);
			// Six byte indices form the two triangles of the rectangle.
			gl.glDrawElements(GL10.GL_TRIANGLES, 6,  
					          GL10.GL_UNSIGNED_BYTE,mIndexBuffer);
			
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
		gl.glPopMatrix();			
	}
	
	void MakeVertex(int width,int height){
		float UnitX = 0.04f;
		// Keeps the image's aspect ratio: width 200, height 100 gives UnitY = 0.04*100/200 = 0.02,
		// so the rectangle is 0.08 wide and 0.04 high; a zero width gives infinite or NaN
		// coordinates rather than an exception.
		float UnitY = UnitX*height/width;
		 float vertices[] = { 
				                //0
				                -UnitX,-UnitY,0.0f,  
				                //1
				                UnitX,-UnitY,0.0f,
				                //2
				                UnitX,UnitY,0.0f,
				                //3
				                -UnitX,UnitY,0.0f,};
		 // t is 1 at the bottom vertices 0 and 1 and 0 at the top vertices 2 and 3, so the
		 // texture's t=0 row lies along the top edge.
		 float texCoord[] = { 
			 		 0.0f,1.0f,  
			 		 1.0f,1.0f,
			 		 1.0f,0.0f,
			 		 0.0f,0.0f,};
		 // Triangles 3-0-1 and 3-1-2 both wind counterclockwise in x/y and share the diagonal from
		 // vertex 3 to vertex 1.
		 byte[] indices = new byte[6]; 
		 indices[0]=3;
		 indices[1]=0;
		 indices[2]=1;
		 indices[3]=3;
		 indices[4]=1;
		 indices[5]=2;
		 ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length*4); 
		 // GL reads these direct buffers as raw memory, so the floats must be in native byte
		 // order.
		 vbb.order(ByteOrder.nativeOrder());
		 mVertexBuffer = vbb.asFloatBuffer();
		 mVertexBuffer.put(vertices);
		 ((Buffer) mVertexBuffer).position(0);
		 
		 //Texture
		 ByteBuffer cbb = ByteBuffer.allocateDirect(texCoord.length*4); 
		 cbb.order(ByteOrder.nativeOrder());
		 mTexCoordBuffer = cbb.asFloatBuffer();
		 mTexCoordBuffer.put(texCoord);
		 ((Buffer) mTexCoordBuffer).position(0);
		 //Index
		 mIndexBuffer = ByteBuffer.allocateDirect(indices.length);
		 // Single-byte indices need no byte order.
		 mIndexBuffer.put(indices);
		 ((Buffer) mIndexBuffer).position(0);
		 
	}

}
