/*
 * Draws single line segments with OpenGL ES 1 client arrays, reusing three direct buffers sized
 * for exactly two vertices, two RGBA colors and two byte indices. SetColor stores the color that
 * later draw calls give to both ends of a segment.
 */
package com.sp.ispeecher.GL;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLLine 
{
	private float		mR = 0.0f;
	private float		mG = 0.0f;
	private float		mB = 0.0f;
	private float		mA = 0.0f; 
    private FloatBuffer mVertexBuffer;
    private FloatBuffer mColorBuffer;    
    private ByteBuffer mIndexBuffer;	

	public GLLine() {
        //initialize vertex byte buffer for shape coordinates
        ByteBuffer vbb = ByteBuffer.allocateDirect(
                // (number of coordinate values * 4 bytes per float)
                6 * 4);
        vbb.order(ByteOrder.nativeOrder());
        mVertexBuffer = vbb.asFloatBuffer();
        
        ByteBuffer cbb = ByteBuffer.allocateDirect(
                // (number of color values * 4 bytes per float)
                8 * 4);
        cbb.order(ByteOrder.nativeOrder());
        mColorBuffer = cbb.asFloatBuffer();
        
        mIndexBuffer = ByteBuffer.allocateDirect(2);
        
    	
    	mVertexBuffer.position(0);
    	mColorBuffer.position(0);
    	mIndexBuffer.position(0);
    }
	
    /** Draws a line from Begin to End in the current color */
    public void draw(GL10 gl,PointTD Begin,PointTD End)     
    {
    	float[] Vertices = {
    			Begin.x,Begin.y,Begin.z,
    			End.x,End.y,End.z
    			};
    	
    	float[] Colors = {
    			mR,mG,mB,mA,
    			mR,mG,mB,mA,   			
    			};
    	
    	byte[] Indices = {0,1};
    	
    	mVertexBuffer.put(Vertices);
    	mColorBuffer.put(Colors);
    	mIndexBuffer.put(Indices);
    	
    	// The puts advance each position to the end; resetting them lets GL read from the first
    	// element and lets the next draw refill from the start without overflow.
    	mVertexBuffer.position(0);
    	mColorBuffer.position(0);
    	mIndexBuffer.position(0);
    	

        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, mColorBuffer);
        // The index buffer capacity is 2, so each call draws exactly one segment.
        gl.glDrawElements(GL10.GL_LINES, mIndexBuffer.capacity(),
                GL10.GL_UNSIGNED_BYTE, mIndexBuffer);
      
    }

    /**
     * The color applies from the next draw onward and stays until it is set again.
     */
    public void SetColor(float r,float g,float b,float a)
    {
    	mR = r;
    	mG = g;
    	mB = b;
    	mA = a;
    }
    
}
