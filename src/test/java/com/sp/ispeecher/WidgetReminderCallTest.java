/*
 * Runs one long scenario across the home-screen widget, the daily reminder and phone calls, all
 * through Device. It first shows that a call pauses playing and that the end of the call resumes
 * it only if play was on. Next it stars three words and moves a day ahead so they become due. It
 * then checks that the widget shows them, that the reminder counts them, and that opening the
 * reminder shows the list and clears it. It ends with reminders off, checking that the widget's
 * Play still opens a playing list and records today as the recall date.
 */
package com.sp.ispeecher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.widget.TextView;

import com.sp.ispeecher.Tools.JTools;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

/** J15: the widget; J16: the daily reminder; J4: phone calls pause play. */
@RunWith(RobolectricTestRunner.class)
public class WidgetReminderCallTest {
	/**
	 * These are the words at list positions 0 to 2, which ItemStar stars below.
	 */
	private static final List<String> STARRED = Arrays.asList("able", "accept", "achieve");
	private final Device mPhone = new Device();

	@After
	public void Close() {
		mPhone.close();
	}

	/**
	 * Widget lines read "id: text", so the id plus the two characters of ": " are cut off; a
	 * missing id gives an empty string, not null.
	 */
	private String Widget(String id) {
		for (String line : mPhone.WidgetTexts())
			if (line.startsWith(id + ": "))
				return line.substring(id.length() + 2);
		return "";
	}

	@Test
	public void widgetReminderAndCalls() throws Exception {
		// With nothing starred yet, nothing is due, so the widget shows the recall-complete text.
		assertEquals(mPhone.mApp.getString(R.string.recallcomplete), Widget("word"));
		mPhone.WidgetTap("play");
		assertTrue(mPhone.WaitUntil(() -> ISpeecherActivity.mPlayState, 10000));
		assertTrue(mPhone.TopActivity() instanceof ISpeecherActivity);
		mPhone.Call("ring");
		assertFalse(ISpeecherActivity.mPlayState);
		// Play was on when the call rang, so the idle state turns it back on.
		mPhone.Call("idle");
		assertTrue(ISpeecherActivity.mPlayState);
		mPhone.Key("back");
		mPhone.Tap("play");
		assertFalse(ISpeecherActivity.mPlayState);
		// Here play was already off before the call, so the end of the call must leave it off.
		mPhone.Call("ring");
		mPhone.Call("idle");
		assertFalse(ISpeecherActivity.mPlayState);

		for (int i = 0; i < 3; i++)
			mPhone.ItemStar(i);
		// Starring alone raises no notification; the reminder comes only with the next day.
		assertTrue(mPhone.Notes().isEmpty());
		// the next day, the running service makes the words due for the widget and reminds
		mPhone.Key("home");
		mPhone.NextDay();
		mPhone.WidgetTap("right");
		assertTrue(STARRED.contains(Widget("word")));
		List<Notification> notes = mPhone.Notes();
		assertEquals(1, notes.size());
		// The reminder text is the recall-curve label followed by the count of due words, here the
		// three starred ones.
		assertEquals(mPhone.mApp.getString(R.string.recallcurve) + ": 3",
				notes.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		mPhone.Launch();
		mPhone.Key("back");
		mPhone.Launch();
		while (mPhone.TopDialog() != null)
			mPhone.Tap("Cancel");
		mPhone.NoteTap(0);
		mPhone.WaitForList();
		assertTrue(mPhone.TopActivity() instanceof ISpeecherActivity);
		// Opening from the notification lands on the list scrolled to its left edge with a starred
		// word shown, and the reminder is then cleared.
		assertEquals(0, mPhone.TopActivity().findViewById(R.id.scroll).getScrollX());
		assertTrue(STARRED.contains(((TextView) mPhone.Find("word")).getText().toString()));
		assertTrue(mPhone.Notes().isEmpty());

		mPhone.WidgetTap("right");
		String word = Widget("word");
		assertTrue(STARRED.contains(word));
		mPhone.WidgetTap("word");
		// Tapping the word swaps the widget to its translation, found by looking up the word's
		// index through CheckExist.
		assertEquals(ISpeecherActivity.mReader.GetWord(ISpeecherActivity.mReader.CheckExist(word)).mTrans, Widget("wordview"));
		mPhone.WidgetTap("voice");
		assertEquals(word, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

		// Reminders are turned off and the recall date reset to 0, so the later Play must set the
		// date to today without raising a notification.
		new DataStore(mPhone.mApp).SetNotifyEnable(false);
		new DataStore(mPhone.mApp).SetNewRecallDate(0);
		mPhone.Key("back");
		mPhone.Key("back");
		while (mPhone.TopDialog() != null)
			mPhone.Tap("Cancel");
		// after Back to Welcome, the widget's Play opens a list screen that plays
		mPhone.WidgetTap("play");
		assertTrue(mPhone.WaitUntil(() -> ISpeecherActivity.mPlayState, 10000));
		assertEquals(JTools.GetCurrentDay(), new DataStore(mPhone.mApp).GetNewRecallDate());
		assertTrue(mPhone.Notes().isEmpty());
	}
}
