/*
 * Mutable holder of two int IDs and two strings, with no behaviour.
 */
package com.sp.ispeecher.Tools;

public class Record {
	public int    mID;
	public int 	  mPicID;
	public String mFunc;
	public String mPicture;
}
