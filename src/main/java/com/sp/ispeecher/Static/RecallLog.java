/*
 * Plain data holder for one recall record: an id, the counts of correct and wrong answers, and a
 * date kept as a string.
 */
package com.sp.ispeecher.Static;

public class RecallLog {
	
	public int nID;
	public int nCorrect;
	public int nWrong;
	public String sDate;

}
