/*
 * Builds a cone as one triangle fan: the apex sits on the y axis at three times the base radius,
 * and a ring of rim points lies in the x/z plane at y = 0. Each vertex gets the same gray color
 * with alpha 0. The constructor fills every buffer once; Draw only points GL at them and draws, so
 * the caller must have enabled vertex and color arrays.
 */
package com.sp.ispeecher.GL;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLAwl {
	private int nSmooth = 36;
	/**
	 * With 36 segments this is 74; the arrays are sized from it and Draw uses the index buffer's
	 * full capacity as its count.
	 */
	private int nVertex = nSmooth*2+2;
	float mUnit = 0.005f;
	float mLength = 3f*mUnit;
	private FloatBuffer   mVertexBuffer;
	private FloatBuffer   mColorBuffer;
	private ByteBuffer  mIndexBuffer;
	private float mR = 0.5f;
	private float mG = 0.5f;
	private float mB = 0.5f;
	private float mA = 0.0f;
	public GLAwl(float fUnit){
		int i;
		float vertices[] = new float[nVertex*3];
		float color[] = new float[nVertex*4];
		byte[] indices = new byte[nVertex];
		// For example, fUnit 0.005 gives a base radius of 0.005 and an apex height of 0.015.
		mUnit = fUnit;
		mLength = 3f*mUnit;
		
		vertices[0] = 0;
		vertices[1] = mLength;
		vertices[2]= 0;
		color[0] = mR;color[1] = mG;color[2] = mB;color[3] = mA;
		indices[0] = 0;
		for(i=0;i<nSmooth+1;i++){
			// i runs 0 to nSmooth inclusive in 10-degree steps, so the last rim point at 360
			// degrees repeats the first and closes the fan.
			vertices[(i+1)*3] = (float) (0+mUnit*Math.cos(i*2*Math.PI/nSmooth));
			vertices[(i+1)*3+1] = 0;
			vertices[(i+1)*3+2] = (float) (mUnit*Math.sin(i*2*Math.PI/nSmooth));
			color[(i+1)*4] = mR;color[(i+1)*4+1] = mG;color[(i+1)*4+2] = mB;color[(i+1)*4+3] = mA;
			// The largest index written is nSmooth+1 = 37, which fits in a byte.
			indices[i+1] = (byte) (i+1);
		}
		//Vertex
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length*4); 
		vbb.order(ByteOrder.nativeOrder());
		mVertexBuffer = vbb.asFloatBuffer();
		mVertexBuffer.put(vertices);
		((Buffer) mVertexBuffer).position(0);
		
		ByteBuffer cbb = ByteBuffer.allocateDirect(color.length*4); 
		cbb.order(ByteOrder.nativeOrder());
		mColorBuffer = cbb.asFloatBuffer();
		mColorBuffer.put(color);
		((Buffer) mColorBuffer).position(0);
		
		//Index
		mIndexBuffer = ByteBuffer.allocateDirect(indices.length).order(ByteOrder.nativeOrder());
		mIndexBuffer.put(indices);
		((Buffer) mIndexBuffer).position(0);
	}
	public void Draw(GL10 gl){

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, mColorBuffer);
        gl.glDrawElements(GL10.GL_TRIANGLE_FAN, mIndexBuffer.capacity(), 
				                GL10.GL_UNSIGNED_BYTE,mIndexBuffer); 
		
	}
	/**
	 * Apex height, always 3 × the unit passed to the constructor.
	 */
	public float GetLength(){
		return mLength;
	}
}
