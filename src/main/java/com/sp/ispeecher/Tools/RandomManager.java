/*
 * Loads one binary file from FileBrowse.RANDOM_PATH into memory and reads 4-byte integers from it
 * by index. LoadFile must run first: until then GetOrigin returns -1, and a missing file leaves it
 * that way.
 */
package com.sp.ispeecher.Tools;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class RandomManager {
	
	private Context mContext 	= null;
	private byte[] mBuffer = null;
	
	public RandomManager(Context context) {
		mContext = context;
	}
	
	public void LoadFile()
	{
		String path = FileBrowse.GetAbsolutePath(mContext,FileBrowse.RANDOM_PATH);
		
		File file = new File(path); 
		if(file.exists())
		{	
			try {
				FileInputStream is = new FileInputStream(file);
				int nLength = (int)file.length();
				mBuffer = new byte[nLength];
				// A single read fills the buffer sized from the file length.
				is.read(mBuffer);
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean CheckExist()
	{
		String path = FileBrowse.GetAbsolutePath(mContext,FileBrowse.RANDOM_PATH);
		File file = new File(path); 
		return file.exists();
	}
	
	public int GetOrigin(int nPos)
	{
		if(mBuffer == null)
			return -1;
		
		// Entry nPos starts at byte nPos*4, e.g. nPos 3 reads from byte 12; JTools.ConvertInt
		// decodes it.
		return JTools.ConvertInt(mBuffer, nPos * 4);
	}
}
