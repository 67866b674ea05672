/*
 * Walks recall mode and the four-choice quiz through Device. It stars the first four words and
 * checks which controls each mode shows, then moves to the next day and relaunches so that those
 * words fall due. It then drives the remember/forget screen and the quiz, checking the counts in
 * DataStore and in the RecallLog table. Text, Shows and Controls look views up by resource name in
 * whichever activity is on top.
 */
package com.sp.ispeecher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sp.ispeecher.Static.RecallLog;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J5: recall; J6: the choice quiz; and which control buttons each mode shows. */
@RunWith(RobolectricTestRunner.class)
public class RecallTest {
	private final Device mPhone = new Device();

	@After
	public void Close() {
		mPhone.close();
	}

	/**
	 * Reads the text of the view with this id name. It fails if the view is missing or is not a
	 * TextView.
	 */
	private String Text(String id) {
		return ((TextView) mPhone.TopActivity().findViewById(
				mPhone.mApp.getResources().getIdentifier(id, "id", Device.PACKAGE))).getText().toString();
	}

	/**
	 * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
	 */
	private boolean Shows(String id) {
		return mPhone.TopActivity().findViewById(mPhone.mApp.getResources().getIdentifier(id, "id", Device.PACKAGE))
				.getVisibility() == View.VISIBLE;
	}

	/**
	 * Names of the visible controls, joined by spaces in a fixed order, so a mode's buttons
	 * compare as one string such as "play menu recall".
	 */
	private String Controls() {
		StringBuilder sb = new StringBuilder();
		for (String id : new String[] { "favorctl", "play", "menu", "questions", "recall" })
			if (Shows(id))
				sb.append(id).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void aNewDayMakesStarredWordsDueForRecallAndTheQuiz() throws Exception {
		mPhone.OpenWordList();
		for (int i = 0; i < 4; i++) {
			// Copies i into an effectively final variable so that the lambda can capture it.
			int n = i;
			// Clicks child 2 of child 1 in each of the first four rows, on the UI thread through
			// Do.
			mPhone.Do(() -> ((ViewGroup) ((ViewGroup) mPhone.Row(n)).getChildAt(1)).getChildAt(2).performClick());
		}
		assertEquals("favorctl play menu questions recall", Controls());
		mPhone.Tap("recall");
		// No day has passed yet, so nothing is due and recall reports it is complete.
		assertEquals(mPhone.mApp.getString(R.string.recallcomplete), Text("trans"));
		assertEquals("play menu recall", Controls());
		mPhone.Key("back");
		mPhone.Tap("favorctl");
		// The favourites list hides both recall and the quiz; the second tap switches back.
		assertEquals("favorctl play menu", Controls());
		mPhone.Tap("favorctl");

		mPhone.NextDay();
		mPhone.Key("back");
		assertFalse(mPhone.IsRunning());
		mPhone.Launch();
		while (mPhone.TopDialog() != null)
			mPhone.Tap("Cancel");
		mPhone.Tap("words");
		mPhone.WaitForList();
		DataStore ds = new DataStore(mPhone.mApp);
		// All four starred words are due, so the vernier is 4.
		assertEquals(4, ds.GetVernier());

		mPhone.Tap("recall");
		assertEquals("3", Text("trans"));
		assertEquals("4", Text("remain"));
		mPhone.Wait(1600);
		// trans counts down from 3 while remain shows the 4 words due; 1600 ms later the count
		// reads 2.
		assertEquals("2", Text("trans"));
		mPhone.Tap("remember");
		assertTrue(Shows("right") && Shows("wrong") && !Shows("remember"));
		mPhone.Tap("right");
		assertEquals(1, ds.GetRecallCorrect());
		// Right raises correct to 1, lowers the vernier from 4 to 3 and restarts the countdown at
		// 3.
		assertEquals(3, ds.GetVernier());
		assertEquals("3", Text("trans"));
		mPhone.Tap("forget");
		assertTrue(Shows("next") && !Shows("forget"));
		assertEquals(1, ds.GetRecallWrong());
		mPhone.Tap("next");
		assertTrue(Shows("remember"));
		List<RecallLog> log = new DBHelper(mPhone.mApp, "RecallLog").getNoteList();
		// The log has a row for each of the two days, and the newest row holds today's 1 right and
		// 1 wrong.
		assertEquals(2, log.size());
		assertEquals(1, log.get(1).nCorrect);
		assertEquals(1, log.get(1).nWrong);

		mPhone.Tap("recall");
		mPhone.Tap("questions");
		assertEquals("play menu questions", Controls());
		RadioButton[] choices = new RadioButton[4];
		String[] ids = { "first", "second", "third", "forth" };
		for (int i = 0; i < 4; i++)
			choices[i] = (RadioButton) mPhone.Find(ids[i]);
		int right = mPhone.TopActivity() instanceof ISpeecherActivity
				? ((ISpeecherActivity) mPhone.TopActivity()).mRecall.GetRightChoice() : -1;
		String word = Text("word_choice");
		assertEquals(ISpeecherActivity.mReader.GetWord(ISpeecherActivity.mReader.CheckExist(word)).mTrans,
				choices[right].getText().toString());
		// Always a different choice: 3 wraps around to 0.
		int wrong = (right + 1) % 4;
		int left = Integer.parseInt(Text("remain_choice"));
		mPhone.Click(choices[wrong]);
		assertEquals(mPhone.mApp.getResources().getColor(R.color.lightgreen), choices[right].getCurrentTextColor());
		assertEquals(mPhone.mApp.getResources().getColor(R.color.red), choices[wrong].getCurrentTextColor());
		assertEquals(mPhone.mApp.getString(R.string.wrong), Text("result"));
		assertEquals(2, ds.GetRecallWrong());
		// After a wrong pick, the right answer shows green and is disabled, so clicking it next
		// changes no count.
		assertFalse(choices[right].isEnabled());
		mPhone.Click(choices[right]);
		assertEquals(2, ds.GetRecallWrong());
		assertEquals(1, ds.GetRecallCorrect());
		mPhone.Tap("next_question");
		assertTrue(choices[0].isEnabled());
		assertEquals("", Text("result"));
		// Next scores no pick again: a wrong one leaves the words left, a right one lowers them by one
		assertEquals(2, ds.GetRecallWrong());
		// Next re-enables the choices and clears the result. After a wrong answer, the number of
		// words left is unchanged.
		assertEquals(left, Integer.parseInt(Text("remain_choice")));
		mPhone.Click(choices[((ISpeecherActivity) mPhone.TopActivity()).mRecall.GetRightChoice()]);
		assertEquals(2, ds.GetRecallCorrect());
		mPhone.Tap("next_question");
		assertEquals(2, ds.GetRecallCorrect());
		// After a right answer, Next lowers the words left by one.
		assertEquals(left - 1, Integer.parseInt(Text("remain_choice")));
	}
}
