/*
 * Runs a review queue of words kept in a WordsReader opened on the recall file, together with a
 * counter called the vernier that is stored in DataStore. Words are added near the end of the
 * queue, GetWord picks at random among the last vernier entries and records that index in
 * mSelected, and UpdateWord then moves that word depending on whether it was remembered and
 * updates the right and wrong totals. GetChoices builds a four-option quiz using the main reader
 * passed to SetReader, which must be called first. The readers, selection and vernier are static,
 * so all instances share them.
 */
package com.sp.ispeecher;

import android.content.Context;

import com.sp.ispeecher.Static.Word;
import com.sp.ispeecher.Tools.FileBrowse;
import com.sp.ispeecher.Tools.JTools;

public class RecallCurve {
	public static final int CHOICE_WORD = 0;
	public static final int CHOICE_TRANS = 1;
	private Context mContext;
	private static WordsReader mReader;
	private static WordsReader mFavorReader;
	private DataStore mDS;
	/**
	 * Number of entries at the end of the queue that are due for review; reloaded from mDS in
	 * several methods and written back after changes.
	 */
	private static int mVernier = 0;
	private static int mSelected = 0;
	private static WordsReader mRecallReader;
	private static DBHelper mDBHelper = null;
	/**
	 * Starting difficulty for a word added as forgotten (4) or remembered (2); lower difficulty
	 * means closer to leaving review.
	 */
	private static final int WRONGCOUNT = 4;
	private static final int RIGHTCOUNT = 2;
	private int mRightChoice = 0;


	public RecallCurve(Context context, DataStore ds, DBHelper db) {
		mContext = context;
		mDS = ds;
		mVernier = mDS.GetVernier();
		mDBHelper = db;
	
		mRecallReader = new WordsReader(context);
		mRecallReader.OpenFile(XmlManager.XML_RECALL,
				FileBrowse.RECALL_PATH);

	}

	public void SetReader(WordsReader reader, WordsReader favor) {
		mReader = reader;
		mFavorReader = favor;
	}

	public void DeleteWord(String sWord) {
		if (mRecallReader != null) {

			int nIndex = mRecallReader.CheckExist(sWord);
			if (nIndex >= 0) {
				mRecallReader.DeleteItem(nIndex);
			}
		}
	}

	/**
	 * Returns false for null or a word whose text is already queued. With more than ten entries
	 * the word goes to a random position among the last ten: for 25 entries nPos runs from 16 to
	 * 25.
	 */
	public boolean InsertWord(Word newWord, boolean bRemember) {

		if (newWord != null) {

			if (mRecallReader.CheckExist(newWord.mWord) == -1) {

				if (bRemember) {
					newWord.SetDifficulty(RIGHTCOUNT);
				} else
					newWord.SetDifficulty(WRONGCOUNT);
				newWord.mDate = 0;

				int nSize = mRecallReader.GetCount();

				if (nSize > 10) {
					int nPos = nSize - (int) (Math.random() * 10);
					mRecallReader.InsertItem(newWord, nPos);
				} else
					mRecallReader.AddItem(newWord);
				return true;
			}

		}
		return false;
	}

	/**
	 * Adds nCount to the stored vernier, capped by the queue size and then by a limit growing in
	 * steps of 240 with the daily recall count: a count of 120 gives (120/50+1)*240 = 720.
	 */
	public void IncreaseVernier(int nCount) {
		int nRecallCount = mRecallReader.GetCount();
		mVernier = mDS.GetVernier();
		mVernier += nCount;
		if (mVernier > nRecallCount) {
			mVernier = nRecallCount;
		}
		int nMax = (mDS.GetDayRecallCount() / 50 + 1) * 240;
		if (mVernier >= nMax) {
			mVernier = nMax;
		}
		mDS.SetVernier(mVernier);
	}

	/**
	 * Moves the word just ahead of the due region, vernier places from the end, but not past
	 * nSize-2 nor before 0: with 100 entries and a vernier of 30 it lands at index 70.
	 */
	private void MoveOut(int nPos) {
		int nNewPos;
		int nSize = mRecallReader.GetCount();
		if (nSize > 1) {
			Word word = mRecallReader.GetWord(nPos);
			nNewPos = nSize - mVernier;
			mRecallReader.DeleteItem(nPos);
			if (nNewPos > (nSize - 2))
				nNewPos = (nSize - 2);
			if (nNewPos < 0)
				nNewPos = 0;
			mRecallReader.InsertItem(word, nNewPos);
		}
	}

	/**
	 * Remembered with a vernier of 0 does nothing. Otherwise difficulty falls by one but not below
	 * 1; a word still at 2 or more leaves the due region, a lower one moves to the head, and the
	 * vernier shrinks by one. Forgotten resets difficulty, stamps today's day and moves the word
	 * to the end, inside the due region, without saving the queue.
	 */
	public void UpdateWord(boolean bRemember) {
		Word word = mRecallReader.GetWord(mSelected);
		if (word != null) {
			if (bRemember) {
				if (mVernier == 0)
					return;
				if (word.mDifficulty > 1)
					word.mDifficulty--;
				mRecallReader.SetDifficulty(mSelected, word.mDifficulty);
				if (word.mDifficulty >= RIGHTCOUNT) {
					MoveOut(mSelected);
				}

				else if (word.mDifficulty >= 0) {
					MoveToHead(mSelected);
				}
				mRecallReader.Save();
				mVernier--;
				mDS.SetRecallCorrect(mDS.GetRecallCorrect() + 1);
				mDS.SetVernier(mVernier);

			} else {
				word.mDifficulty = WRONGCOUNT;
				word.mDate = JTools.GetCurrentDay();
				mDS.SetRecallWrong(mDS.GetRecallWrong() + 1);
				mRecallReader.DeleteItem(mSelected);
				mRecallReader.AddItem(word);

			}
			mDBHelper.UpdateLatest(mDS.GetRecallCorrect(),
					mDS.GetRecallWrong());
		}
	}

	public void Save() {
		mRecallReader.Save();
	}

	private void MoveToHead(int nPos) {
		if (nPos != 0) {
			Word word = mRecallReader.GetWord(nPos);
			if (word != null) {
				mRecallReader.DeleteItem(nPos);
				mRecallReader.InsertItem(word, 0);
			}
		}
	}

	public int GetVernier() {
		return mDS.GetVernier();
	}

	public Word GetCurrentWord() {

		return mRecallReader.GetWord(mSelected);

	}

	/**
	 * Picks evenly among the last vernier entries: with 50 entries and a vernier of 5, mSelected
	 * is 45 to 49. Returns null when the vernier is 0 or larger than the queue, since the index
	 * then goes negative.
	 */
	public Word GetWord() {
		if (mDS != null) {
			mVernier = mDS.GetVernier();

			if (mVernier > 0 && mRecallReader != null) {
				int nSize = mRecallReader.GetCount();
				int nPos = (int) (Math.random() * mVernier);

				mSelected = nSize - 1 - nPos;

				if (mSelected >= 0)
					return mRecallReader.GetWord(mSelected);
			}
		}
		return null;
	}

	public String[] GetChoices(Word ChoiceWord) {
		String[] sArray = new String[4];
		Word word;
		int nType = mDS.GetRecallType();
		// The correct answer goes in a random slot, which GetRightChoice reports. Distractors are
		// drawn from mReader and must differ from ChoiceWord, ignoring case. A recall type other
		// than CHOICE_WORD or CHOICE_TRANS leaves the slots null.
		mRightChoice = (int) (Math.random() * 4);
		for (int i = 0; i < 4; i++) {

			if (i != mRightChoice) {

				int nSize = mReader.GetCount();

				while (true) {
					int nPos = (int) (Math.random() * nSize);
					word = mReader.GetWord(nPos);
					for (int j = 0; j < i; j++) {
						if (sArray[j].equalsIgnoreCase(word.mWord)) {
							// repeated choices are not rejected
						}
					}
					if (word.mWord.equalsIgnoreCase(ChoiceWord.mWord))
						continue;

					break;
				}
			} else
				word = ChoiceWord;
			// In word mode the options are translations; in translation mode they are the words
			// themselves.
			if (nType == CHOICE_TRANS)
				sArray[i] = word.mWord;
			else if (nType == CHOICE_WORD)
				sArray[i] = word.mTrans;

		}
		return sArray;
	}

	/**
	 * Meaningful only after GetChoices on this instance; it is 0 before the first call.
	 */
	public int GetRightChoice() {
		return this.mRightChoice;
	}

}
