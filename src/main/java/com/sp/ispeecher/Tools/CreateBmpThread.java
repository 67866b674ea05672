/*
 * Builds, on a worker thread, a bitmap that spells a word out of per-letter PNG icons in assets,
 * wrapping the letters into rows that fit a width, and posts the result to a Handler as
 * MESSAGE_DIALOG_GRAPHIC. Callers construct the thread, set a Handler, then start it. StopRunning
 * clears a volatile flag that is checked before each letter, so the work stops early and nothing
 * is posted. mAm is static, so every instance uses the asset manager from the most recently
 * constructed one.
 */
package com.sp.ispeecher.Tools;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;

import com.sp.ispeecher.ISpeecherActivity;

import java.io.IOException;
import java.io.InputStream;

public class CreateBmpThread extends Thread {
	
	private volatile boolean mRun = false;
	private String mWord;
	private Handler mHandler;
	private Callback mCB;
	private int mWidth;
	public static final String PATH = "icon/";
	private static AssetManager mAm;

	public CreateBmpThread(Context context, String sWord, int nWidth) {
		mWord = sWord;
		mWidth = nWidth;
		mAm = context.getAssets();
	}

	public void SetHandler(Handler handler) {
		mHandler = handler;
	}
	
	public void SetCallback(Callback cb) {
		mCB = cb;
	}

	public void StopRunning() {
		mRun = false;
	}

	public void run() {
		mRun = true;
		// Only 90% of the given width is used; for example, 400px gives 360px, which fits 7 icons
		// of 48px per row.
		GetWordBitmap(mWord, (int)(mWidth * 0.9f));
	}


	public void GetWordBitmap(String sWord, int nMaxWidth) {
		final int IconWidth = 48;
		InputStream is;
		int nLen = sWord.length();
		int nWidth = IconWidth * nLen ,nHeight = IconWidth;
		int nColume = nMaxWidth / IconWidth;
		sWord = sWord.toLowerCase();

		// Returns without posting anything when the width is zero, when no Handler is set, or when
		// StopRunning has already been called.
		if(nMaxWidth == 0 || mHandler == null || mRun == false)
			return;
		
		// Wraps into rows of nColume letters; e.g. 10 letters at 300px (6 a row) give height 96.
		if(nWidth > nMaxWidth) {
			nHeight = IconWidth * ((nLen + nColume - 1) / nColume);
			nWidth = nMaxWidth;
		}
		Bitmap bmp;
		bmp = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		for(int i = 0; i < sWord.length(); i++) {
			if(mRun == false)
				return;

			// calc posx, posy
			char c = sWord.charAt(i);
			// Letter i goes to column i % nColume and row i / nColume; with 6 columns, letter 7 is
			// drawn at x=48, y=48.
			int x = (i % nColume) * IconWidth;
			int y = (i / nColume) * IconWidth;

			try {
				// prepare icon number
				String sNum = ""+ (c - 'a' + 1);
				if(sNum.length() <= 1)
					sNum = "0" + sNum;
				String sFile = PATH + sNum + ".png";
				// open icon file
				mAm.list("icon");
				is = mAm.open(sFile);
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				Bitmap temp = BitmapFactory.decodeStream(is, null, opt);
				is.close();
				// draw bmp to canvas
				canvas.drawBitmap(temp, x, y, null);
			} catch (IOException e) {
				// A missing icon throws IOException, which is logged only, leaving that letter's
				// cell transparent in the ARGB bitmap.
				e.printStackTrace();
			}
		} // end for
		// The finished bitmap travels as the message obj and is handled on the Handler's own
		// thread.
		if(mHandler != null) {
			Message message = new Message();
			message.what = ISpeecherActivity.MESSAGE_DIALOG_GRAPHIC;
			message.obj = bmp;
			mHandler.sendMessage(message);
		}
	}


	public interface Callback {
		public void SetBitmap(Bitmap bmp);
	}
}
