/*
 * Loads one dictionary folder's files into static byte arrays and hands them to JTools, which then
 * answers word, difficulty, search and audio queries by position. ParseDict must succeed before
 * the query methods: it sets mCount only when .ifo, .idx and .dict are all read, and GetWord
 * returns null outside 0..mCount-1. Audio slices are copied out of the .au buffer at an offset and
 * length that JTools gives for a position.
 */
package com.sp.ispeecher.Tools;

import android.content.Context;
import android.util.Log;

import com.sp.ispeecher.Static.Word;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class Stardict {
	private static final String TAG = "iSpirit";
	/**
	 * Static, so all instances share them; ParseDict resets every one before reading.
	 */
	private static byte[] 	bInfo	= null; 
	private static byte[] 	bIdx	= null; 
	private static byte[] 	bDict	= null; 
	private static byte[] 	bAU		= null; 
	private static byte[] 	bAdx		= null; 
	private Context mContext;
	private int mCount=0;
	
	public Stardict(Context context)
	{
		mContext = context;
	}
	
	/**
	 * Reads sentence.txt from a fixed sdcard path, not STARDICT_PATH, and returns
	 * JTools.ParseTXT's result; a missing file or read error gives false.
	 */
	public boolean ParseSentence(String sPath)
	{
		String strTemp = "/mnt/sdcard/iSpirit/stardict/" + sPath + "/";
		String sSentence = strTemp + "sentence.txt";
		boolean bOk = false;
		File file = new File(sSentence);
		if(file.exists())
		{
			int nLen =(int)file.length(); 
			byte[] bSentence = new byte[nLen];
			try {
				FileInputStream is = new FileInputStream(file); 
				is.read(bSentence);
				bOk = JTools.ParseTXT(bSentence);
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bOk;
	}
	
	public void ParseDict(String sPath)
	{
		String strTemp = FileBrowse.STARDICT_PATH + sPath + "/";
		
		FileBrowse fb = new FileBrowse(mContext,strTemp);
		List<String> sFiles = fb.Find(true);	// files are under the path or sub path.
		// With no files found the folder is deleted; File.delete removes only an empty directory.
		if(sFiles.size() == 0)				// have no dictionary files
		{
			File file = new File(strTemp);
			if(file.exists())				// remove the path
				file.delete();
		}
		
		int i=0;
		// The buffers are static: those of a dictionary loaded before must not stand in for files
		// that this one lacks.
		bInfo = bIdx = bDict = bAU = bAdx = null;
		try {
			for(i=0;i<sFiles.size();i++)
			{
				String sFile = sFiles.get(i);
				// Names are matched by substring in this order, so "x.idx.oft" is skipped as an
				// index and "x.dict.dz" counts as the dict file.
				if(sFile.contains(".ifo"))		// dictionary information
				{
					File file = new File(strTemp + sFile);
					int nLen =(int)file.length();
					bInfo = new byte[nLen];
					
					FileInputStream is = new FileInputStream(file); 
					is.read(bInfo);
					is.close();
				}else if(sFile.contains(".idx")){
					if(!sFile.contains(".oft"))
					{
						File file = new File(strTemp + sFile);
						int nLen =(int)file.length();
						bIdx = new byte[nLen];
						
						FileInputStream is = new FileInputStream(file); 
						is.read(bIdx);
						is.close();
					}
				}else if(sFile.contains(".dict")){
					File file = new File(strTemp + sFile);
					int nLen =(int)file.length();
					bDict = new byte[nLen];
					
					FileInputStream is = new FileInputStream(file); 
					is.read(bDict);
					is.close();
				}else if(sFile.contains(".au")){
					File file = new File(strTemp + sFile);
					if(file.exists())
					{
						int nLen =(int)file.length();
						bAU = new byte[nLen];
						
						FileInputStream is = new FileInputStream(file); 
						is.read(bAU);
						is.close();
					}
				}else if(sFile.contains(".adx")){
					File file = new File(strTemp + sFile);
					if(file.exists())
					{
						int nLen =(int)file.length();
						bAdx = new byte[nLen];
						
						FileInputStream is = new FileInputStream(file); 
						is.read(bAdx);
						is.close();
					}
				}
			}
			// The .adx buffer is optional and may be passed as null.
			if(bInfo != null && bIdx != null && bDict != null)
			{
				JTools.SetBuffers(bInfo, bIdx, bDict, bAdx);
				mCount = JTools.GetCount();
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public Word GetWord(int nPos)
	{
		if(nPos >= mCount || nPos < 0)
			return null;
		Word word = new Word();
		// SetPosition selects the entry the following getters read, so it must come first.
		JTools.SetPosition(nPos);
		word.mWord 			= JTools.GetWord();
		word.mTrans 		= JTools.GetTrans();
		word.mPhonetic 		= JTools.GetPhonetic();
		word.mDifficulty 	= JTools.GetDifficulty(nPos);
		word.mSentence 		= JTools.GetSentenceNums();
		word.mID = nPos;
		return word;
	}
	
	public Word GetWord(String str)
	{
		// A position outside 0..mCount-1 from the search makes this return null.
		int nPos = GetNearest(str);
		return GetWord(nPos);
	}
	
	public int[] GetGroups()
	{
		return JTools.GetGroups();
	}
	
	public int GetNearest(String str)
	{
		Log.d(TAG,"GetNearest start");
		int nRet = JTools.GetNearest(str);
		Log.d(TAG,"GetNearest end,nRet = " + nRet);
		return nRet;
	}
	
	public String[] GetLetters()
	{
		String str = JTools.GetLetters();
		int n = str.length();
		String[] Letters = new String[n];
		// One string per character, e.g. "abc" gives {"a","b","c"}.
		for(int i=0;i<n;i++)
		{
			Letters[i] = String.valueOf(str.charAt(i));
		}
		return Letters;
	}
	
	public int GetCount()
	{
		return mCount;
	}
	
	
	public int CheckDifficulty(String str)
	{
		return JTools.CheckDifficulty(str);
	}
	
	public void SetDifficulty(int nPos,int nDifficulty)
	{
		JTools.SetDifficulty(nPos, nDifficulty);
	}
	
	public int GetDifficulty(int nPos)
	{
		return JTools.GetDifficulty(nPos);
	}
	
	public void ClearDifficulty()
	{
		JTools.ClearDifficulty();
	}
	
	public byte[] GetBuffer(int nPos)
	{
		// Without a .au file there is no audio.
		if(bAU == null)
			return null;
		
		// The position is set before the offset and length are read; arraycopy throws if they run
		// past bAU.
		JTools.SetAudioPos(nPos);
		int nOffset = JTools.GetAudioOffset();
		int nLength = JTools.GetAudioLength();
		
		byte[] b = new byte[nLength];
		System.arraycopy(bAU, nOffset, b, 0, nLength);
		
		return b;
	}
	
	public void Release()
	{
		JTools.ReleaseDict(0);
	}
}
