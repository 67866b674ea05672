/*
 * Sends broadcasts that ask for a word, either by list index under the word_index extra or by text
 * under the word_string extra, or that ask for a Chinese-audio check. All three requests go
 * through SendBroadcast, which does nothing when the context is null.
 */
package com.sp.ispeecher.Tools;

import android.content.Context;
import android.content.Intent;

public class BroadcastManager {
	
	private Context mContext = null;
	public static final String ACTION_GET_CHINESE = "action_get_chinese";
	
	public static final String ACTION_GET_WORD = "action_get_word";
	public static final String ACTION_SET_WORD = "action_set_word";
	
	public static final String WORD_INDEX = "word_index";
	public static final String WORD_STRING = "word_string";
	
	public BroadcastManager(Context context) {
		mContext = context;
	}
	
	public void GetWord(int nPos) {
		Intent intent = new Intent(ACTION_GET_WORD);
		intent.putExtra(WORD_INDEX, nPos);
		SendBroadcast(intent);
	}

	/**
	 * This overload uses the same ACTION_GET_WORD action as the index overload, so only the extra
	 * key tells the two requests apart.
	 */
	public void GetWord(String sWord) {
		Intent intent = new Intent(ACTION_GET_WORD);
		intent.putExtra(WORD_STRING, sWord);
		SendBroadcast(intent);
	}
	
	public void CheckChineseAudio() {
		Intent intent = new Intent(ACTION_GET_CHINESE);
		SendBroadcast(intent);
	}
	
    private void SendBroadcast(Intent intent) {
    	if(mContext == null)
    		return;
    	
    	mContext.sendBroadcast(intent);
	}
}
