/*
 * Builds the download list of WebTasks from a text index: the downloaded index file if present,
 * else a bundled raw resource. Each CRLF-separated line reads "name.ext details size" and becomes
 * one task. Each task is flagged by whether its name matches a file in the local stardict folder,
 * has DataStore permission, and is the current dictionary. GetStardicts and UpdateStardicts
 * refresh mFiles before CheckFile reads it.
 */
package com.sp.ispeecher.Tools;

import android.content.Context;

import com.sp.ispeecher.DataStore;
import com.sp.ispeecher.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class StardictManager {
	private FileBrowse mFileBrowse;
	private Context mContext;
	DataStore mDS;
	List<String> mFiles;
	
	public StardictManager(Context context,DataStore ds)
	{
		mContext = context;
		mDS = ds;
		mFileBrowse = new FileBrowse(mContext,NetManager.LOCALSTARDICT);
	}
	
	private String GetFileBuffer()
	{
		byte[] buffer = null;

		try {
			File file = new File(NetManager.LOCALSTARDICTIDX);
			if(file.exists())
			{
				// One spare byte leaves a trailing zero after the file's bytes; the resource read
				// is capped at 1024 bytes.
				buffer = new byte[(int)file.length()+1];
				FileInputStream is = new FileInputStream(file); 
				is.read(buffer);
				is.close();
			}
			else
			{
				buffer = new byte[1024];
				InputStream is = mContext.getResources().openRawResource(R.raw.stardict);
				is.read(buffer);
				is.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The first character is dropped and the text is cut at the first NUL, e.g. "Xa.zip d
		// 10\0" gives "a.zip d 10"; with the NUL at index 0 or 1, or none, the whole string is
		// kept.
		String str = new String(buffer);
		int nIndex = str.indexOf(0);
		if(nIndex > 1)
			str =  str.substring(1,nIndex);
		return str;
	}
	
	// parse the text line per line
	void ParseBuffer(List<WebTask> vList,String sBuffer)
	{
		while(true)
		{
			// e.g. "a b 1\r\nc d 2" yields two tasks; a last line without CRLF is still added, and
			// an empty tail is skipped.
			int nPos = sBuffer.indexOf("\r\n");
			if(nPos == -1)
			{
				if(sBuffer.length() > 0)
				{
					WebTask web = new WebTask();
					ParseLine(sBuffer,web); 
					vList.add(web);
				}
				break;
			}
			else
			{
				String sFile = sBuffer.substring(0, nPos);
				
				WebTask web = new WebTask();
				ParseLine(sFile,web); 
				vList.add(web);
				
				sBuffer =  sBuffer.substring(nPos +2);
			}
		}

	}
	
	// check if a local file exist in the device
	public boolean CheckFile(String sFile,WebTask web)
	{
		// Local names are compared exactly; mFiles must already be listed.
		web.bLoaded = false;
		web.bExist = false;
		for(int i=0;i<mFiles.size();i++)
		{
			String str = mFiles.get(i);
			if(sFile.equals(str))
			{
				web.bExist = true;
				if(mDS.GetPermission(web.sFile))
					web.bPermission = true;
				String sDict = mDS.GetDictionary();		// gets current dictionary
				if(sFile.equals(sDict))
					web.bLoaded = true;
				return true;
			}
		}
		return false;
	}
	
	// parses a line to struct WebTask
	public void ParseLine(String sLine,WebTask web)
	{
		// e.g. "oxford.zip Oxford 2048" gives sFile "oxford", sDetails "Oxford", nFilesize 2048. A
		// line with no space leaves the task unset, and a non-numeric size makes parseInt throw.
		int n = sLine.indexOf(" ");
		if(n!=-1)
		{
			web.sFile 		= sLine.substring(0,n);
			String s 		= sLine.substring(n+1);
			
			// removes the extension of the file
			n				= web.sFile.lastIndexOf(".");
			if(n!=-1)
			{
				web.sFile 	= web.sFile.substring(0,n);
			}
			
			// check remote file exist locally,permission, loaded
			CheckFile(web.sFile,web);
			
			n 				= s.indexOf(" ");
			
			if(n!=-1)
			{
				web.sDetails= s.substring(0,n);
				String sTemp = s.substring(n+1);
				web.nFilesize =Integer.parseInt(sTemp);
				web.bRunning = false;
				web.bEnable = true;
			}
		}
	}
	
	// gets the stardicts
	public void GetStardicts(List<WebTask> vList)
	{
		mFiles = mFileBrowse.Find(false); // list the files in the local path
		ParseBuffer(vList,GetFileBuffer()); // gets the information from the file
	}
	
	// updates the tasks' status
	public void UpdateStardicts(List<WebTask> vList)
	{
		if(vList != null)
		{
			mFiles = mFileBrowse.Find(false);
			
			// The first entry stands for the default dictionary: it is loaded when DEFAULTDICT is
			// current. The rest are checked against local files, and the list needs at least one
			// entry.
			WebTask web = vList.get(0);
			String sDict = mDS.GetDictionary();
			web.bLoaded = DataStore.DEFAULTDICT.equals(sDict);
			
			for(int i=1;i<vList.size();i++)
			{
				web = vList.get(i);
				CheckFile(web.sFile,web);
			}
		}
	}
}
