/*
 * Loads the asset Chinese/data.adx into a byte buffer and looks up entry n by passing byte
 * position n*8 (offset) or n*8+4 (length) to JTools.ConvertInt. OpenAdx must run before either
 * getter, because the buffer starts as null.
 */
package com.sp.ispeecher.Tools;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

public class AdxManager {

	private Context mContext = null;

	private static final String ASSETADX = "Chinese/data.adx";

	private static AssetFileDescriptor mAfd = null;
	
	private byte[] mAdxBuffer= null;

	public AdxManager(Context context) {
		mContext = context;
	}
	
	public void OpenAdx() {
	
		mAdxBuffer = JTools.GetRawBuffer(mContext, ASSETADX);
	}

	public int GetLength(int nPos) {
		// For entry 3, the length is read at byte 28 and the offset at byte 24.
		return JTools.ConvertInt(mAdxBuffer, nPos * 8 + 4 );
	}

	public int GetOffset(int nPos) {
		return JTools.ConvertInt(mAdxBuffer, nPos * 8);
	}

}
