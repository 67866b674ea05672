/*
 * Holds one vocabulary entry: its word, phonetic, translation, example sentence and difficulty,
 * plus a bound View, position and date numbers, and selection flags, with setters for most of
 * these fields. Key strings and content-provider URIs built from the shared AUTHORITY sit
 * alongside the entry, the URIs in the nested Data class.
 */
package com.sp.ispeecher.Static;

import android.net.Uri;
import android.provider.BaseColumns;
import android.view.View;

public class Word {

	public static final String AUTHORITY = "com.sp.ispeecher.provider";
	public static final String WORD = "word";
	public static final String PHONETIC = "phonetic";
	public static final String TRANS = "trans";
	public static final String DIFFICULTY = "difficulty";
	public static final String SENTENCE = "sentence";

	public int mID, mSortID, mDate;

	public int mOffset, mFileLength;

	public String mWord;
	public String mPhonetic;
	public String mTrans;
	public String mSentence;
	public int mDifficulty;
	public View mView;
	/**
	 * mMark starts at 0 and mChecked starts at false; every other field keeps its Java default
	 * until a setter or a caller assigns it.
	 */
	public int mMark = 0;
	public boolean mChecked = false;
	
	public void SetWord(String word) {
		mWord = word;
	}
	public void SetPhonetic(String phonetic) {
		mPhonetic = phonetic;
	}
	public void SetTrans(String trans) {
		mTrans = trans;
	}
	public void SetDifficulty(int difficulty) {
		mDifficulty = difficulty;
	}
	
	public void SetView(View v) {
		mView = v;
	}

	public void SetOffset(int nOffset) {
		mOffset = nOffset;
	}

	public void SetFileLength(int nFileLength) {
		mFileLength = nFileLength;
	}

	public void SetDate(int nDate) {
		mDate = nDate;
	}

	public void SetSentence(String sentence) {
		mSentence = sentence;
	}


	public static final class Data implements BaseColumns {

		public static final Uri CONDITION_URI_CHANGE = Uri.parse("content://"+AUTHORITY+"/word_change");
		public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY);
		
		public static final String COLUMN_NAME_WORD="COLUMN_NAME_WORD";
		public static final String COLUMN_NAME_PHONETIC="COLUMN_NAME_PHONETIC";
		public static final String COLUMN_NAME_TRANS="COLUMN_NAME_TRANS";
	}


}
