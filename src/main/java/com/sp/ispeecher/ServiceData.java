package com.sp.ispeecher;

import android.speech.tts.TextToSpeech;

import com.sp.ispeecher.Tools.Stardict;

/**
 * What RecallService loads and hands to the word list.
 */
public class ServiceData {
	public WordsReader mFullWordsReader;
	public WordsReader mFavorWordsReader;
	public DBHelper mDB;
	public RecallCurve mRecallCurve;
	public Stardict mStardict;
	/**
	 * The same instance as RecallService's, which shuts it down in onDestroy.
	 */
	public TextToSpeech mSpeecher;
}
