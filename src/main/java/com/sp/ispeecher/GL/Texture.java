package com.sp.ispeecher.GL;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/*
 * Loads a bitmap into the currently bound GL texture, rescaling it to
 * power-of-two dimensions when needed.
 */
public class Texture {
	/**
	 * Size of the last uploaded bitmap after power-of-two rescaling.
	 */
	public int mWidth = 0;
	public int mHeight = 0;
	
	public Texture() {
		
		
	}
	/**
	 * Uploads to whatever texture is bound now; returns false when the stream holds no image, and
	 * true even if the upload fails.
	 */
	public boolean SetTexture(GL10 gl, InputStream is) {
		// set Texture
		Bitmap bmp = BitmapFactory.decodeStream(is);
		if (bmp == null)
			return false;
		// Set Texture Description
		
		Bitmap newBmp = ConvertBitmap(bmp);
		if (newBmp != null) {
			bmp.recycle();
			bmp = newBmp;
		}
		mWidth = bmp.getWidth();
		mHeight = bmp.getHeight();
		//
		try {
	        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("SP", e.toString());
		}
		bmp.recycle();
		return true;
	}
	public boolean SetTexture(GL10 gl, String sPath) {
		boolean bOk = false;
		// read the image size only
		BitmapFactory.Options ops = new BitmapFactory.Options();
		// The first decode only fills outHeight; no bitmap is allocated.
		ops.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(sPath, ops);
		// subsample to roughly 200 pixels high
		ops.inJustDecodeBounds = false;
		float imgHeight = ops.outHeight;
        // Sample size is the height divided by 200, rounded down; a 1000-pixel-high image gives 5,
        // for about 200 pixels.
        int n = (int) (imgHeight / 200);
        if (n <= 0) {
            n = 1;
        }
        ops.inSampleSize = n;
        //
        Bitmap bmp = BitmapFactory.decodeFile(sPath, ops);
        //
        if (bmp != null) {
			//
			Bitmap newBmp = ConvertBitmap(bmp);
			if (newBmp != null) {
				bmp.recycle();
				bmp = newBmp;
			}
			mWidth = bmp.getWidth();
			mHeight = bmp.getHeight();
			//
	        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
	        bmp.recycle();
	        bOk = true;
        }
        return bOk;
		
	}
	// Returns a power-of-two copy of bmp, or null if bmp already has power-of-two sides
    private Bitmap ConvertBitmap(Bitmap bmp) {
		// 
    	int width  = bmp.getWidth();
    	int height = bmp.getHeight();
    	int nWidth = width;
    	int nHeight = height;
    	//
    	Rect sRC;
    	Rect dRC;
    	Canvas canvas;
    	Bitmap newBmp = null;
		// A power of two has a single set bit, so (v-1)&v is zero; otherwise v rounds down to the
		// power of two below, e.g. 300 becomes 256.
		if (width != 1 && ((width - 1) & width) != 0) {
			nWidth = 1;
			while (nWidth * 2 < width) {
				nWidth = nWidth * 2;
			}
		}
		if (height != 1 && ((height - 1) & height) != 0) {
			nHeight = 1;
			while (nHeight * 2 < height) {
				nHeight = nHeight * 2;
			}
		}
		if (width != nWidth || height != nHeight) {
			// The texture is at most 1024 on a side; the whole image is scaled into it.
			if (nWidth > 1024) {
				nWidth = 1024;
			}
			if (nHeight > 1024) {
				nHeight = 1024;
			}
			//
			newBmp = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(newBmp);
			sRC = new Rect(0, 0, width, height);
			dRC = new Rect(0, 0, nWidth, nHeight);
			canvas.drawBitmap(bmp, sRC, dRC, new Paint());
		}
    	return newBmp;
    	
	}
}
