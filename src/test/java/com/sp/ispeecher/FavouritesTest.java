/*
 * Tests starring in the word list and how the favourites follow it. They cover the sort toggle on
 * menu item 6, the favourites filter, the translation toggle on menu item 7, and the favourite and
 * recall files written when the app goes home. After a relaunch, two long-click multi-selects star
 * a range of rows at once.
 */
package com.sp.ispeecher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sp.ispeecher.Tools.FileBrowse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J3: favourites. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
	private final Device mPhone = new Device();

	@After
	public void Close() {
		mPhone.close();
	}

	private View Star(int n) {
		// The star is child 2 of the row's child 1 container.
		return ((ViewGroup) ((ViewGroup) mPhone.Row(n)).getChildAt(1)).getChildAt(2);
	}

	private int StarImage(int n) {
		// Compares the resource id that the star's drawable was created from, read through its
		// Robolectric shadow.
		return shadowOf(((ImageView) Star(n)).getDrawable()).getCreatedFromResId();
	}

	private String Translation(int n) {
		// The translation text is child 1 of child 1 of the row's child 1.
		return ((TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) mPhone.Row(n)).getChildAt(1)).getChildAt(1))
				.getChildAt(1)).getText().toString();
	}

	private void Menu(int item) {
		mPhone.Tap("menu");
		mPhone.Item(item);
	}

	private static String Read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void starsAndMultiSelectJoinTheFavouritesAndTheRecallList() throws Exception {
		mPhone.OpenWordList();
		ListView list = (ListView) mPhone.Find("list");
		// Starring rows 1 and 4 gives two favourites.
		mPhone.Do(() -> Star(1).performClick());
		assertEquals(R.drawable.star_big_on, StarImage(1));
		mPhone.Do(() -> Star(4).performClick());
		assertEquals(2, ISpeecherActivity.mFavorReader.GetCount());

		// Outside the favourites view item 6 only shows the sortinfavor toast; inside it, later
		// picks toast alphabetical and then time order.
		Menu(6);
		assertEquals(mPhone.mApp.getString(R.string.sortinfavor), ShadowToast.getTextOfLatestToast());
		mPhone.Tap("favorctl");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("accept", WordListTest.RowWord(mPhone.Row(0)));
		Menu(6);
		assertEquals(mPhone.mApp.getString(R.string.alphabetorder), ShadowToast.getTextOfLatestToast());
		Menu(6);
		assertEquals(mPhone.mApp.getString(R.string.timeorder), ShadowToast.getTextOfLatestToast());

		// Unstarring accept in the favourites view leaves only advice.
		mPhone.Do(() -> Star(0).performClick());
		assertEquals(1, ISpeecherActivity.mFavorReader.GetCount());
		assertEquals("advice", ISpeecherActivity.mFavorReader.GetWord(0).mWord);
		mPhone.Tap("favorctl");
		assertTrue(list.getAdapter().getCount() > 100);
		// In the full list accept (row 1) is off again and advice (row 4) stays on.
		assertEquals(R.drawable.btn_star_big_off, StarImage(1));
		assertEquals(R.drawable.star_big_on, StarImage(4));

		// The first pick of item 7 hides the translations and the second shows them again.
		Menu(7);
		assertEquals("", Translation(0));
		Menu(7);
		assertEquals("adj. 能够的；有能力的", Translation(0));

		// Going home writes both files, which then hold advice but not the removed accept.
		mPhone.Key("home");
		assertTrue(Read(FileBrowse.FAVOR_PATH).contains("<A>advice</A>"));
		assertTrue(!Read(FileBrowse.FAVOR_PATH).contains("<A>accept</A>"));
		assertTrue(Read(FileBrowse.RECALL_PATH).contains("<A>advice</A>"));
		assertTrue(!Read(FileBrowse.RECALL_PATH).contains("<A>accept</A>"));

		mPhone.Launch();
		// The first long-click select only prompts for the end of the range; the second selects
		// rows 6 to 8. That stars three words, so with advice there are 4, the last being apple.
		mPhone.Do(() -> mPhone.Row(6).performLongClick());
		mPhone.Item(0);
		assertEquals(mPhone.mApp.getString(R.string.multiselectprompt), ShadowToast.getTextOfLatestToast());
		mPhone.Do(() -> mPhone.Row(8).performLongClick());
		mPhone.Item(0);
		assertEquals(4, ISpeecherActivity.mFavorReader.GetCount());
		assertEquals("apple", ISpeecherActivity.mFavorReader.GetWord(3).mWord);
		assertEquals(R.drawable.star_big_on, StarImage(7));
	}
}
