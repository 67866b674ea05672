/*
 * Renders up to five lines of text into one bitmap, uploads it to a single GL texture and draws it
 * as a textured quad. The constructor, which needs a current GL context, creates the texture and
 * the fixed texture-coordinate and index buffers. SetString replaces the lines, and SetText
 * measures them, draws them into a power-of-two bitmap, uploads it and calls SetPoints to size the
 * quad in scene units through mUnit. Draw then enables texturing and blending, draws the quad and
 * restores the texture-off, color-array-on state the renderer sets up.
 */
package com.sp.ispeecher.GL;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLText {
	int[] mTexArray      = new int[1];
	int mTexID           = 0;
	private boolean mInit = false;
	// --
	private boolean bRefresh  = false;
	//
	private float mRangeWidth  = 0.0f;
	private float mRangeHeight = 0.0f;
	/**
	 * Scene units per bitmap pixel, used for both the quad size and the reported text size.
	 */
	private float mUnit        = 0.0f;
	//
	private Paint mPaint;
	//
	private FloatBuffer  mVertexBuffer;				// Buffer for vertex-array
	private FloatBuffer  mTextureBuffer;			// Buffer for texture-coords-array
	private ByteBuffer   mIndexBuffer;
    
	/**
	 * Capacity is five; a sixth AddString without an intervening SetString throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String[] mStrArray;
	private int mStringCnt = 0;
	//
	private float mStrWidth    = 0.0f;
	private float mStrHeight   = 0.0f;
	public static final int DEFAULT_SIZE = 22;
	
	

	public GLText(GL10 gl, float fUnit) {
		mUnit = fUnit;
		//
		gl.glGenTextures(1, mTexArray, 0);
		mTexID = mTexArray[0];
		//
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexID);
		
		
		//
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, 
				GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST );
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, 
				GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR );
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, 
				GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, 
				GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT );
	    //
	    final float[] TEXTURE = {	            
            0f, 0f, 
            1f, 0f, 
            1f, 1f, 
            0f, 1f, 
        };
	    // triangle strip order of the quad corners
	    final byte[] INDICES = { 0, 3, 1, 2 };
		//
		mStrArray  = new String[5];
        // float has 4 bytes.
        ByteBuffer vbb = ByteBuffer.allocateDirect(3 * 4 * INDICES.length);
        // The buffer holds 3 floats of 4 bytes for each of the 4 corners, 48 bytes; it holds zeros
        // until SetPoints runs, so Draw covers no area before then.
        vbb.order(ByteOrder.nativeOrder());
        mVertexBuffer = vbb.asFloatBuffer();

	    ByteBuffer cbb = ByteBuffer.allocateDirect( TEXTURE.length * 4 );
	    cbb.order( ByteOrder.nativeOrder() );
	    mTextureBuffer = cbb.asFloatBuffer();
	    mTextureBuffer.put( TEXTURE );
	    mTextureBuffer.position( 0 );
        //
        mIndexBuffer = ByteBuffer.allocateDirect(INDICES.length).order(ByteOrder.nativeOrder());
        mIndexBuffer.put(INDICES);
        mIndexBuffer.position(0);
        //
		mPaint = new Paint();
		mPaint.setTextSize(DEFAULT_SIZE);

	}
	/** 
	 * Replaces the text with a single string and rebuilds the texture.
	 */
	public void SetString(GL10 gl, String str, int color) {
		// Clearing the count before AddString makes the new string the only line.
		mStringCnt  = 0;
		bRefresh    = false;
		AddString(str);
		SetText(gl, color);
	}	
	public void AddString(String str) {
		// A null str throws NullPointerException here.
		if (!str.equals(mStrArray[mStringCnt])) {
			bRefresh = true;
		}
		mStrArray[mStringCnt] = str;
		mStringCnt++;
	}	
	// Update the vertex
	public void SetPoints(int nWidth, int nHeight) {
		// The quad is mUnit times the bitmap width wide and keeps the bitmap's aspect; with mUnit
		// 0.01 and a 256 by 32 bitmap it spans x 0.128 to 2.688 and y 0 to 0.32, shifted right by
		// 5 percent of its width.
		mRangeWidth = mUnit * nWidth;
		mRangeHeight = mRangeWidth * nHeight / nWidth;
		float x0, y0, x1, y1, z;
		z = 0.0f;
		x0 = mRangeWidth * 0.05f;
		y0 = mRangeHeight;
		x1 = mRangeWidth + x0;
		y1 = 0;
		final float[] VERTS = {
			x0, y0, z,
			x1, y0, z, 
			x1, y1, z, 
			x0, y1, z
        };
        mVertexBuffer.put(VERTS);
        mVertexBuffer.position(0);
	}
	/**
	 * Commit added strings. 
	 * @param gl gl state holder
	 */
	private void SetText(GL10 gl, int color) {
		// 
		Bitmap bmp;
		Canvas canvas;
		//
		Rect rc = new Rect();
		// Width is the widest bound; the shared line height grows to a string's bound height plus
		// 3 whenever that height reaches the current value, so heights 16 then 18 give 19.
		int iWidth = 0, iHeight = 0, nTarget = 0;
		//
		for (int i = 0; i < mStringCnt; i++) {
			mPaint.getTextBounds(mStrArray[i], 0, mStrArray[i].length(),  rc);
			if (iWidth <= rc.width()) {
				iWidth = rc.width();
			}
			if (iHeight <= rc.height()) {
				iHeight = rc.height() + 3;
			}
		}
		//
		mStrWidth    = mUnit * iWidth;
		// iWidth is zero when every string is empty; such text has no height.
		mStrHeight   = iWidth == 0 ? 0 : mStrWidth * iHeight / iWidth;
		// Bitmap sides are rounded up by GetValid, so 150 by 19 becomes 256 by 32.
		int nBmpWidth  = GetValid(iWidth);
		int nBmpHeight = GetValid(iHeight);
		//
        bmp = Bitmap.createBitmap(nBmpWidth, nBmpHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bmp);
        // Set Color
        mPaint.setColor(color);
        for (int i = 0; i < mStringCnt; i++) {
        	// Baselines count up from 5 pixels above the bottom, one line height per line, so the
        	// last string is lowest; one line in a 32-high bitmap sits at 27.
        	nTarget = nBmpHeight - 5 - (mStringCnt - 1- i) * iHeight;
        	canvas.drawText(mStrArray[i], 0, nTarget, mPaint);  
        }
        // 
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexID);
        // Each upload replaces the texture contents, after which the bitmap is no longer needed
        // and is recycled.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
        // 
        bmp.recycle();
        //
        SetPoints(nBmpWidth, nBmpHeight);
	}
	
	public void Draw(GL10 gl) {
        // Texturing, blending and the texture-coordinate array are switched on only for this draw
        // and undone after it, so the renderer's default state holds outside.
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexID);
        // Point to our buffers
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
        // Set the texture combiner function
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        // draw the framebuffer
        gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 4, GL10.GL_UNSIGNED_BYTE, mIndexBuffer);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	/**
	 * Reports the measured text size, not the quad size, enlarged by 20 percent.
	 */
	public float GetWidth() {
		return mStrWidth * 1.2f;
	}
	public float GetHeight() {
		return mStrHeight * 1.2f;
	}
	public void SetTypeface(Typeface tf) {
		mPaint.setTypeface(tf);
	}
	// Smallest power of two, from 2 up to 1024, that holds nValue
	public int GetValid(int nValue) { 
		// Values of 1 or less give 2; otherwise the result is the first power of two at least
		// nValue, capped at 1024, so 150 gives 256 and 2000 gives 1024.
		final int MAX = 1024;
		final int MIN = 1;
		int nMax = MIN * 2;
		if (nValue > MIN) {
			do {
				if (nValue <= nMax) {
					return nMax;
				}
				nMax = nMax * 2;
			} while (nMax <= MAX);
			return MAX;
		} else {
			return nMax;
		}
	}
	public void SetTextSize(int nSize) {
		mPaint.setTextSize(nSize);
	}
 }
