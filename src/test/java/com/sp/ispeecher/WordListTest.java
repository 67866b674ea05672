/*
 * Checks the word list screen and its search through Device under Robolectric. The first test
 * loads the list, counts the loading spinners, and checks that each letter's first row shows that
 * letter and that the pinned header follows it. It then selects a row and opens its detail dialog,
 * checking its texts, the spoken word and the picture. The second test types searches through the
 * menu and checks the selected item that DataStore records.
 */
package com.sp.ispeecher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.ispeecher.Static.PinnedHeaderListView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** J2: the word list and its detail; J7: search. */
@RunWith(RobolectricTestRunner.class)
public class WordListTest {
	private final Device mPhone = new Device();

	@After
	public void Close() {
		mPhone.close();
	}

	private static String Text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A list row's word: its ids are the row's position, so it is found by its place. */
	static String RowWord(View row) {
		// This fixed path of child indexes breaks if the row layout's nesting changes.
		return ((TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(1))
				.getChildAt(0)).getChildAt(0)).getText().toString();
	}

	/** The loading spinners shown so far, and how many of them still show. */
	private int[] Spinners() {
		// Slot 0 counts each ProgressDialog shown since the test began, and slot 1 counts only
		// those still showing.
		int[] n = new int[2];
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog) {
				n[0]++;
				n[1] += d.isShowing() ? 1 : 0;
			}
		return n;
	}

	@Test
	public void loadsWithSectionsAndOpensTheDetailOfTheSelectedRow() throws Exception {
		mPhone.Launch();
		while (mPhone.TopDialog() != null)
			mPhone.Tap("Cancel");
		mPhone.Tap("words");
		mPhone.WaitForList();
		// One spinner was shown for loading, and it has closed by the time the list is ready.
		assertArrayEquals(new int[] { 1, 0 }, Spinners());
		mPhone.Key("back");

		View first = mPhone.Row(0);
		assertEquals("able", RowWord(first));
		assertEquals("A", Text(first, R.id.text_first_char_hint));
		// Only the first row of a letter shows the hint; row 1 is still under A, so its hint is
		// gone.
		assertEquals(View.GONE, mPhone.Row(1).findViewById(R.id.text_first_char_hint).getVisibility());
		// GetGroups()[0] serves as the number of A words, so it is also the position of the first
		// B row.
		int nB = ISpeecherActivity.mReader.GetGroups()[0];
		View b = mPhone.Row(nB);
		assertEquals("B", Text(b, R.id.text_first_char_hint));

		PinnedHeaderListView list = (PinnedHeaderListView) mPhone.TopActivity().findViewById(R.id.list);
		Field header = PinnedHeaderListView.class.getDeclaredField("mHeaderView");
		header.setAccessible(true);
		// A position inside the B section, nB + 1, must make the pinned header read B.
		list.configureHeaderView(nB + 1);
		assertEquals("B", ((TextView) ((View) header.get(list)).findViewById(R.id.header_text)).getText());

		// The first tap on row 2 only selects it, and a second tap on the selected row opens its
		// detail.
		mPhone.Item(2);
		assertEquals(null, mPhone.TopDialog());
		mPhone.Item(2);
		Dialog detail = mPhone.TopDialog();
		assertNotNull(detail);
		assertEquals("achieve", Text(detail.getWindow().getDecorView(), R.id.word));
		assertEquals("əˈtʃiːv", Text(detail.getWindow().getDecorView(), R.id.phonetic));
		assertEquals("vt. 实现；达到", Text(detail.getWindow().getDecorView(), R.id.trans));
		// The sentence keeps CRLF line ends, with the English line first and then the Chinese.
		assertEquals("You can achieve your dream if you work hard.\r\n只要努力，你就能实现梦想。\r\n",
				Text(detail.getWindow().getDecorView(), R.id.sentence));
		mPhone.Tap("voice");
		assertEquals("achieve", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
		ImageView graphics = (ImageView) detail.findViewById(R.id.graphics);
		// The picture becomes visible only after it loads, so the test waits up to five seconds
		// for it.
		assertTrue(mPhone.WaitUntil(() -> graphics.getVisibility() == View.VISIBLE, 5000));
		assertEquals(View.VISIBLE, graphics.getVisibility());
		assertNotNull(graphics.getDrawable());
	}

	private void Search(String text) throws Exception {
		// Menu item 0 is search; the text is typed, and then Back leaves the search box.
		mPhone.Tap("menu");
		mPhone.Item(0);
		mPhone.Type(text);
		mPhone.Key("back");
	}

	@Test
	public void searchJumpsToTheFirstMatchInTheTypedLettersSection() throws Exception {
		mPhone.OpenWordList();
		DataStore ds = new DataStore(mPhone.mApp);
		Search("cit");
		// A search selects the first word matching the typed letters, here city for "cit".
		assertEquals(ISpeecherActivity.mReader.CheckExist("city"), ds.getSelItem());
		Search("zo");
		int nZoo = ISpeecherActivity.mReader.CheckExist("zoo");
		assertEquals(nZoo, ds.getSelItem());
		// Empty text, and then letters that match no word, leave the selection where it was, at
		// zoo.
		Search("");
		Search("xy");
		assertEquals(nZoo, ds.getSelItem());

		// In recall mode search is refused with a warning toast.
		mPhone.Tap("recall");
		mPhone.Tap("menu");
		mPhone.Item(0);
		assertEquals(mPhone.mApp.getString(R.string.searchwarning), ShadowToast.getTextOfLatestToast());
	}
}
