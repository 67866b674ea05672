/*
 * Loads the shared word list on a background thread, marks which of its words are favourites, and
 * reports the readers back on the thread that created the object. The constructor prepares the
 * thread and Start runs it; when the work is done it posts a message to mHandler. The handler
 * fills the single static ServiceData and passes it to the RefreshCB.
 */
package com.sp.ispeecher;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sp.ispeecher.Static.Word;
import com.sp.ispeecher.Tools.JTools;
import com.sp.ispeecher.Tools.Stardict;

public class WordThread {
	private static final String TAG = "iSpirit";
	/**
	 * Static and loaded only while null, so the word list is parsed once per process, while each
	 * new instance replaces the favourite reader.
	 */
	private static WordsReader mWordReader = null, mFavorReader = null;
	private static ServiceData mSD = null;
	private Context mContext;
	private Stardict mStardict;
	private DataStore mDS;
	private RefreshCB mRefreshCB = null;
	private Thread mThread = null;
	
	public WordThread(Context context, WordsReader Favor, RefreshCB cb){
		mContext = context;
		mRefreshCB = cb;
		mStardict = null;
		mDS = new DataStore(context);
		mFavorReader = Favor;
		// ***** Only once *****
		if(mSD == null)	// Make Sure SD is only be made once
			mSD = new ServiceData();
		// mHandler is a field initializer, so it exists before this thread can run; the
		// no-argument Handler ties it to the looper of the constructing thread.
		mThread = new Thread() {
			public void run() {
				// Send message to refresh after Finish
				String strDict = mDS.GetDictionary();
				// Any name other than DataStore.DEFAULTDICT counts as a Stardict; GetDictionary must not
				// return null.
				boolean bStardict = !strDict.equals(DataStore.DEFAULTDICT);
				// Read Word Reader
				if(mWordReader == null)
				{
					mWordReader = new WordsReader(mContext);
				    byte[] content = JTools.GetRawBuffer(mContext, R.raw.level4);
					mWordReader.OpenFile(XmlManager.XML_WORDLIST, content);
				}
				if(!bStardict)
				{
					byte[] content = JTools.GetRawBuffer(mContext, R.raw.sentence_for_word);
					JTools.ParseTXT(content);
				}
				// The constructor leaves mStardict null, so here UpdateWords takes the word-list
				// branch.
				UpdateWords(mWordReader, mFavorReader, mStardict);
				Message msg = mHandler.obtainMessage(0, Integer.valueOf(2));
				mHandler.sendMessage(msg);
			}};
	}
	
	public void Start()
	{
		mThread.setName("WordThread:WordThread");
		// A Thread can be started only once, so calling Start a second time throws.
		mThread.start();
	}
	
	public static void UpdateWords(WordsReader wr, WordsReader FavorReader, Stardict stardict)
	{
		if(stardict != null)
		{
			if(stardict.GetCount() > 0)
			{
				int nFavorWordsNum = FavorReader.GetCount();
				stardict.ClearDifficulty();
				for(int i = 0; i < nFavorWordsNum; i++)	{
					Word favorWord = FavorReader.GetWord(i);
					stardict.CheckDifficulty(favorWord.mWord);
				}
			}
		}
		else if(wr != null)
		{
			// Marks of words no longer among the favourites are cleared first, as for a Stardict.
			for(int i = 0; i < wr.GetCount(); i++)
				wr.SetDifficulty(i, 0);
			int nFavorWordsNum = FavorReader.GetCount();
			for(int i = 0; i < nFavorWordsNum; i++)
			{
				Word favorWord = FavorReader.GetWord(i);
				if(favorWord == null)
					continue;
				// CheckExist gives the word's index or -1; a favourite found at 37 gets difficulty
				// 1 there, and one missing from the list is skipped.
				int offset = wr.CheckExist(favorWord.mWord);
				if(offset != -1)
				{
					wr.SetDifficulty(offset, 1);
				}
			}
		}
	}
	
	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(mRefreshCB == null)
				return ;
			mSD.mFullWordsReader = mWordReader;
			mSD.mFavorWordsReader = mFavorReader;
			mSD.mStardict = mStardict;
			mRefreshCB.Refresh(mSD);
		}
	};

	public interface RefreshCB{
		public void Refresh(ServiceData SD);
	};


}
