/*
 * Checks RecallCurve against a recall file that Curve writes afresh: how far the vernier may grow,
 * which word is due, where a word moves when it is remembered or forgotten, and how an inserted
 * word enters. Order reads the file back from disk, so it shows only what reached the file. The
 * last test covers DBHelper's log on a table of its own.
 */
package com.sp.ispeecher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sp.ispeecher.Static.RecallLog;
import com.sp.ispeecher.Static.Word;
import com.sp.ispeecher.Tools.FileBrowse;
import com.sp.ispeecher.Tools.JTools;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** RecallCurve's moves and caps: the due words are the last vernier entries of the recall list. */
@RunWith(RobolectricTestRunner.class)
public class RecallCurveTest {
	private final Context mContext = RuntimeEnvironment.getApplication();
	/**
	 * DataStore values such as the vernier persist between Curve calls within one test, so each
	 * step starts from what the last one left.
	 */
	private final DataStore mDS = new DataStore(mContext);

	/** A recall list of words w0..w(n-1), each with difficulty 3. */
	private RecallCurve Curve(int n) throws Exception {
		StringBuilder xml = new StringBuilder("<r>");
		for (int i = 0; i < n; i++)
			xml.append("<item><A>w").append(i).append("</A><D>3</D></item>");
		File file = new File(FileBrowse.RECALL_PATH);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), xml.append("</r>").toString().getBytes(StandardCharsets.UTF_8));
		DBHelper db = new DBHelper(mContext, "RecallLog");
		db.getNoteList();
		return new RecallCurve(mContext, mDS, db);
	}

	/**
	 * Returns word:difficulty pairs for the first n rows, separated by spaces, read through a
	 * fresh reader.
	 */
	private static String Order(RecallCurve curve, int n) {
		WordsReader reader = new WordsReader(RuntimeEnvironment.getApplication());
		reader.OpenFile(XmlManager.XML_RECALL, FileBrowse.RECALL_PATH);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(reader.GetWord(i).mWord).append(':').append(reader.GetWord(i).mDifficulty).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void vernierIsCappedByTheListAndByTheDailyCount() throws Exception {
		RecallCurve small = Curve(5);
		// A list of five words caps the vernier at 5, whatever step is asked for.
		small.IncreaseVernier(30);
		assertEquals(5, small.GetVernier());

		RecallCurve large = Curve(300);
		mDS.SetVernier(200);
		large.IncreaseVernier(30);
		// 200 + 30 = 230 goes through. The next step of 30 stops at 240, and a full step of 30
		// (240 to 270) passes again only after the daily count is raised to 50.
		assertEquals(230, large.GetVernier());
		large.IncreaseVernier(30);
		assertEquals(240, large.GetVernier());
		mDS.SetDayRecallCount(50);
		large.IncreaseVernier(30);
		assertEquals(270, large.GetVernier());
	}

	@Test
	public void rememberedWordsMoveOutOfTheDueTailAndForgottenOnesStay() throws Exception {
		RecallCurve curve = Curve(6);
		Word none = curve.GetWord();
		// With a vernier of 0 no word is due, and remembering then scores nothing.
		assertEquals(null, none);
		curve.UpdateWord(true);
		assertEquals(0, mDS.GetRecallCorrect());

		mDS.SetVernier(1);
		assertEquals("w5", curve.GetWord().mWord);
		curve.UpdateWord(true);
		assertEquals(0, curve.GetVernier());
		assertEquals(1, mDS.GetRecallCorrect());
		// The due word was the last entry, w5. Remembering it lowered its difficulty from 3 to 2,
		// moved it one place ahead of w4 and lowered the vernier from 1 to 0.
		assertEquals("w0:3 w1:3 w2:3 w3:3 w5:2 w4:3", Order(curve, 6));

		curve = Curve(6);
		mDS.SetVernier(2);
		Word due = curve.GetWord();
		// With a vernier of 2, the due word is one of the last two entries.
		assertTrue(due.mWord.equals("w4") || due.mWord.equals("w5"));
		curve.UpdateWord(false);
		curve.Save();
		// Forgetting raises the difficulty from 3 to 4 and keeps the word as the last entry. Save
		// runs first so that the file shows the change.
		assertEquals(due.mWord + ":4", Order(curve, 6).substring(Order(curve, 6).lastIndexOf(' ') + 1));
		assertEquals(1, mDS.GetRecallWrong());
		assertEquals(2, curve.GetVernier());
		WordsReader reader = new WordsReader(mContext);
		reader.OpenFile(XmlManager.XML_RECALL, FileBrowse.RECALL_PATH);
		// The last row's date is set to the current day.
		assertEquals(JTools.GetCurrentDay(), reader.GetWord(5).mDate);
	}

	@Test
	public void aWordAtDifficultyOneMovesToTheHeadAndInsertsSkipKnownWords() throws Exception {
		RecallCurve curve = Curve(3);
		Word fresh = new Word();
		fresh.mWord = "new";
		assertTrue(curve.InsertWord(fresh, true));
		// A new word enters at difficulty 2. Inserting the same word again with false returns
		// false.
		assertEquals(2, fresh.mDifficulty);
		assertFalse(curve.InsertWord(fresh, false));
		mDS.SetVernier(1);
		// A vernier of 1 makes the last entry due, so the new word went in at the tail.
		assertEquals("new", curve.GetWord().mWord);
		curve.UpdateWord(true);
		// Remembering it at difficulty 2 drops it to 1 and moves it to the head.
		assertEquals("new:1 w0:3 w1:3 w2:3", Order(curve, 4));
	}

	/** The log, read again each day, keeps the newest 60 rows; the day's counts go to its own row. */
	@Test
	public void theLogKeepsSixtyDaysAndTheDayCountsGoToItsOwnRow() throws Exception {
		DBHelper db = new DBHelper(mContext, "LogTest");
		for (int i = 0; i < 40; i++)
			db.AddRecord("d" + i, i, 0);
		db.getNoteList();
		db.getNoteList();
		db.AddRecord("d40", 40, 0);
		// UpdateLatest rewrites only the newest row: d40 gets 5 right, while d39 keeps its 39.
		db.UpdateLatest(5, 2);
		List<RecallLog> log = new DBHelper(mContext, "LogTest").getNoteList();
		assertEquals(41, log.size());
		assertEquals(5, log.get(40).nCorrect);
		assertEquals(39, log.get(39).nCorrect);
		for (int i = 41; i < 130; i++)
			db.AddRecord("d" + i, i, 0);
		log = new DBHelper(mContext, "LogTest").getNoteList();
		// 130 rows exist now, so the newest 60 run from d70 to d129.
		assertEquals(60, log.size());
		assertEquals("d70", log.get(0).sDate);
		assertEquals("d129", log.get(59).sDate);
	}
}
