/*
 * Robolectric tests of the dictionary list and dictionary switching, run through a Device that
 * each test owns and Close shuts after every test. The first test calls
 * StardictManager.GetStardicts directly on a seeded list and checks the entries it appends and the
 * names NetManager.GetName derives from URLs. The second drives the screens. It checks the copied
 * bundled files, downloads the server's extra dictionary, and loads dictionaries in turn, checking
 * each first word. It also checks favourites and search against the loaded word list, then deletes
 * a bundled dictionary so its row offers a download that is started and stopped.
 */
package com.sp.ispeecher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.sp.ispeecher.Tools.FileBrowse;
import com.sp.ispeecher.Tools.NetManager;
import com.sp.ispeecher.Tools.StardictManager;
import com.sp.ispeecher.Tools.WebTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J11: dictionaries from the bundle and from the download server. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {
	private final Device mPhone = new Device();

	@After
	public void Close() {
		mPhone.close();
	}

	private Button RowButton(int n) {
		// The button is child 1 of the row; a change to the row layout breaks this cast.
		return (Button) ((ViewGroup) mPhone.Row(n)).getChildAt(1);
	}

	private void Dictionaries() {
		// Menu item 4 opens the dictionary rows that RowButton reads.
		mPhone.Tap("menu");
		mPhone.Item(4);
	}

	private void Load(int n) {
		Dictionaries();
		// Checking the label before clicking makes a row that still needs downloading fail here
		// instead of starting a download.
		assertEquals(mPhone.mApp.getString(R.string.load), RowButton(n).getText());
		mPhone.Click(RowButton(n));
		mPhone.Tap("OK");
		mPhone.WaitForList();
	}

	@Test
	public void listRulesAndNames() throws Exception {
		DataStore ds = new DataStore(mPhone.mApp);
		// Making toefl current and creating its local folder is what makes its entry report both
		// exist and loaded.
		ds.SetDictionary("toefl");
		new File(NetManager.LOCALSTARDICT, "toefl").mkdirs();
		// The list starts with one entry, so GetStardicts appends after it: 5 entries means 4 were
		// added, with the bundled one at index 1 and toefl at 4.
		List<WebTask> list = new ArrayList<WebTask>();
		list.add(new WebTask());
		new StardictManager(mPhone.mApp, ds).GetStardicts(list);
		assertEquals(5, list.size());
		WebTask bundled = list.get(1), toefl = list.get(4);
		assertEquals("stardict", bundled.sFile);
		assertEquals("Bundled:40_everyday_words", bundled.sDetails);
		assertTrue(bundled.nFilesize > 1000);
		assertTrue(!bundled.bExist && !bundled.bLoaded);
		assertEquals("toefl", toefl.sFile);
		assertTrue(toefl.bExist && toefl.bLoaded);
		// The reported size must match the zip that the stub server holds.
		assertEquals(new File("stubs/server/data/iSpirit/data/stardict/toefl.zip").length(), toefl.nFilesize);

		assertEquals("cet6", NetManager.GetName(NetManager.GetNetRoot() + "iSpirit/data/stardict/cet6.zip"));
		// A URL outside the net root yields an empty name, not the file's base name.
		assertEquals("", NetManager.GetName("http://x/cet6.zip"));
		// Removes the empty folder so later tests do not see toefl as present.
		new File(NetManager.LOCALSTARDICT, "toefl").delete();
	}

	@Test
	public void downloadLoadAndSwitchBack() throws Exception {
		mPhone.Server();
		mPhone.OpenWordList();
		mPhone.ItemStar(0);
		// Welcome copied the bundled dictionaries onto the SD card; the server has one more
		for (String name : new String[] { "stardict", "cet6", "IELTS" })
			for (String ext : new String[] { ".ifo", ".idx", ".dict" })
				assertTrue(new File(FileBrowse.STARDICT_PATH + name + "/" + name + ext).isFile());
		Dictionaries();
		StringBuilder buttons = new StringBuilder();
		// Rows 1 to 3 are loadable local dictionaries and row 4 still needs downloading; row 0's
		// button is hidden at this point.
		for (int i = 1; i <= 4; i++)
			buttons.append(RowButton(i).getText()).append(' ');
		assertEquals("Load Load Load Download ", buttons.toString());
		assertEquals(View.GONE, RowButton(0).getVisibility());
		mPhone.Click(RowButton(4));
		// The .idx file is the sign that the download was unpacked; the wait gives up after 15000
		// ms.
		assertTrue(mPhone.WaitUntil(() -> new File(NetManager.LOCALSTARDICT, "toefl/toefl.idx").isFile(), 15000));
		// A short pause lets the finished download reach the button text and the progress bar,
		// which must read 100.
		mPhone.Wait(200);
		assertEquals(mPhone.mApp.getString(R.string.load), RowButton(4).getText());
		assertEquals(100, ((android.widget.ProgressBar) mPhone.TopActivity().findViewById(R.id.progress)).getProgress());
		mPhone.Key("back");

		// Each load refills the same list view: toefl has 30 words, starting with abolish.
		Load(4);
		ListView list = (ListView) mPhone.Find("list");
		assertEquals(30, list.getAdapter().getCount());
		assertEquals("abolish", WordListTest.RowWord(mPhone.Row(0)));
		Load(3);
		assertEquals("accumulate", WordListTest.RowWord(mPhone.Row(0)));
		Load(2);
		assertEquals(30, list.getAdapter().getCount());
		assertEquals("abundant", WordListTest.RowWord(mPhone.Row(0)));
		// a multi-select among the favourites ("able") marks no word of the dictionary
		mPhone.Tap("favorctl");
		// A long click then item 0 starts a multi-select among the favourites; the count stays at
		// 1.
		mPhone.Do(() -> mPhone.Row(0).performLongClick());
		mPhone.Item(0);
		assertEquals(1, ISpeecherActivity.mFavorReader.GetCount());
		mPhone.Tap("favorctl");
		mPhone.Tap("menu");
		mPhone.Item(0);
		// Typing "fea" into the search from menu item 0 moves the selection to index 15, the
		// position of "feasible" in this list.
		mPhone.Type("fea");
		mPhone.Key("back");
		assertEquals(15, new DataStore(mPhone.mApp).getSelItem());
		mPhone.ItemStar(15);
		mPhone.Tap("favorctl");
		// Favourites now show able in row 0 and the newly starred feasible in row 1.
		assertEquals("feasible", WordListTest.RowWord(mPhone.Row(1)));
		mPhone.Tap("favorctl");
		mPhone.Item(15);
		// Opening item 15 shows a dialog with the word and its translation.
		assertEquals("feasible", ((android.widget.TextView) mPhone.TopDialog().findViewById(R.id.word)).getText());
		assertEquals("adj. 可行的", ((android.widget.TextView) mPhone.TopDialog().findViewById(R.id.trans)).getText());
		mPhone.Key("back");

		// Row 0 returns to the bundled dictionary, which has more than 100 words and starts with
		// able.
		Load(0);
		assertTrue(list.getAdapter().getCount() > 100);
		assertEquals("able", WordListTest.RowWord(mPhone.Row(0)));

		FileBrowse.MakeDir(NetManager.LOCALSTARDICT);
		// The three files go first because File.delete fails on a non-empty folder.
		new File(NetManager.LOCALSTARDICT, "stardict/stardict.dict").delete();
		new File(NetManager.LOCALSTARDICT, "stardict/stardict.idx").delete();
		new File(NetManager.LOCALSTARDICT, "stardict/stardict.ifo").delete();
		new File(NetManager.LOCALSTARDICT, "stardict").delete();
		Dictionaries();
		assertEquals(mPhone.mApp.getString(R.string.download), RowButton(1).getText());
		mPhone.Click(RowButton(1));
		// One second in, nothing has been unpacked yet and the button offers to stop; a second
		// click returns it to Download.
		mPhone.Wait(1000);
		assertTrue(!new File(NetManager.LOCALSTARDICT, "stardict").exists());
		assertTrue(mPhone.IsRunning());
		assertEquals(mPhone.mApp.getString(R.string.download_stop), RowButton(1).getText());
		mPhone.Click(RowButton(1));
		assertEquals(mPhone.mApp.getString(R.string.download), RowButton(1).getText());
	}
}
