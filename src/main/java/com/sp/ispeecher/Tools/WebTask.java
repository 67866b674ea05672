package com.sp.ispeecher.Tools;

/**
 * One row of the download list: a dictionary (or the voice engine) and the state of its download.
 */
public class WebTask {
	// file name, e.g. "cet6.zip"
	public String sFile = "";
	// the details shown under the name
	public String sDetails = "";
	// where the file is fetched from
	public String sWebAddress = "";
	/**
	 * nID has no comment in WebTask; its use is outside this class.
	 */
	public int nID = 0;
	// percent done
	public int nProgress = 0;
	// size in bytes
	public int nFilesize = 0;
	public boolean bRunning = false;
	public boolean bEnable = true;
	public boolean bLoaded = false;
	public boolean bExist = false;
	public boolean bPermission = true;
}
