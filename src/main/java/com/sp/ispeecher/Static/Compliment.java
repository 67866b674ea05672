/*
 * Picks one encouragement phrase at random from a fixed table of strings that is never modified at
 * run time.
 */
package com.sp.ispeecher.Static;

public class Compliment {

	private static String mSentence[] = { 
		 "Way To Go","You are Special","Outstanding","Excellent","Well Done","I Know You Could Do It",  
		"I am Proud Of You","Fantastic","Nice Work","Looking Good","Now You are Flying", "You are On Top Of It",
		 "Now You have Got It","How Did You Do That?", "You\ufffd\ufffdre Improving","Hurray For You", "You\ufffd\ufffdre On Target",
		 "You\ufffd\ufffdre On Target","You\ufffd\ufffdre On Your Way","How Nice", "That is Incredible", "You are Unique", "Good For You",
		 "You are A Winner","I Respect You","You will Make It","Remarkable Job", "Beautiful Work", 
		 "I Like The Way You Handled That","You are Precious", "I Believe You will Handle It","Super Job" };

	public static String GetSentence() {
		int nSize = mSentence.length;
		// Math.random() lies in [0,1), so the truncated product is always an index from 0 to
		// length-1; with the 32 entries here, a draw of 0.99 gives 31.68, which truncates to 31.
		return mSentence[ (int)(nSize * Math.random()) ];
	}

}
