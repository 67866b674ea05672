/*
 * Loads the bundled raw files and the bundled dictionary through the app's own readers under
 * Robolectric, and checks their counts, their order and their first entries.
 */
package com.sp.ispeecher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sp.ispeecher.Static.Word;
import com.sp.ispeecher.Tools.FileBrowse;
import com.sp.ispeecher.Tools.JTools;
import com.sp.ispeecher.Tools.Stardict;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bundled data, read as the app reads it. */
@RunWith(RobolectricTestRunner.class)
public class DataFilesTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void wordListSentencesAndExamplesLoad() {
		WordsReader list = new WordsReader(mContext);
		list.OpenFile(XmlManager.XML_WORDLIST, JTools.GetRawBuffer(mContext, R.raw.level4));
		assertTrue(list.GetCount() >= 100);
		assertTrue(list.GetLetters().length >= 15);
		// Each word must sort strictly before the next, ignoring case, so the list is ordered and
		// holds no two words that differ only in case.
		for (int i = 1; i < list.GetCount(); i++)
			assertTrue(list.GetWord(i - 1).mWord.compareToIgnoreCase(list.GetWord(i).mWord) < 0);

		WordsReader sentences = new WordsReader(mContext);
		sentences.OpenFile(XmlManager.XML_SENTENCE, JTools.GetRawBuffer(mContext, R.raw.sentence));
		assertEquals(20, sentences.GetCount());
		assertTrue(sentences.GetWord(0).mTrans.length() > 0);

		// ParseTXT must report success, and the sentence count is then read back from JTools'
		// static state.
		assertTrue(JTools.ParseTXT(JTools.GetRawBuffer(mContext, R.raw.sentence_for_word)));
		assertTrue(JTools.GetSentenceCount() >= 50);
		int nWithSentences = 0;
		for (int i = 0; i < list.GetCount(); i++)
			if (list.GetWord(i).mSentence.length() > 0)
				nWithSentences++;
		// More than half the words must have a non-empty sentence: with 100 words, at least 51.
		assertTrue(nWithSentences * 2 > list.GetCount());
	}

	@Test
	public void bundledDictionaryIsCopiedAndLoads() {
		// Points the static dictionary path at the test's cache directory before the copy and the
		// parse; the static field keeps this value for the rest of the run.
		FileBrowse.STARDICT_PATH = mContext.getCacheDir() + "/stardict/";
		FileBrowse.CopyStardict(mContext);
		Stardict dict = new Stardict(mContext);
		dict.ParseDict("stardict");
		assertEquals(40, dict.GetCount());
		Word word = dict.GetWord(0);
		assertEquals("abandon", word.mWord);
		assertEquals("əˈbændən", word.mPhonetic);
		assertEquals("vt. 放弃；抛弃", word.mTrans);
	}
}
