/*
 * Walks the settings screen. It first stars two words and moves to the next day so the quiz has a
 * question, then opens the settings and changes speed, voice, random order, daily recall count,
 * speak order, question language and storage. After each change it checks the value stored in
 * DataStore, the preference's summary or title, the TTS parameters, the quiz text, and the SD path
 * with the restart to Welcome.
 */
package com.sp.ispeecher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.sp.ispeecher.Tools.FileBrowse;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J14: the settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Row positions in the settings list, as passed to Device.Item; they must follow the order in
	 * which the screen lists its preferences.
	 */
	private static final int SPEED = 0, PITCH = 1, RANDOM = 2, RECALLCOUNT = 3, CHINESE = 8, STORAGE = 10, SORT = 11;
	private final Device mPhone = new Device();

	@After
	public void Close() {
		mPhone.close();
	}

	private Preference Pref(String key) {
		// Casts the top activity, so this fails if some other screen is on top.
		return ((PreferenceActivity) mPhone.TopActivity()).findPreference(key);
	}

	/** The TTS's parameter, as a hundredth. */
	private int TtsParam(String key) throws Exception {
		// mParams is private to TextToSpeech and is read from the app's static speech instance.
		Field params = TextToSpeech.class.getDeclaredField("mParams");
		params.setAccessible(true);
		return ((Bundle) params.get(ISpeecherActivity.mSpeech)).getInt(key);
	}

	private void Settings() {
		mPhone.Tap("menu");
		// Item 10 of the menu opens the settings.
		mPhone.Item(10);
	}

	@Test
	public void preferencesStoreShowAndReachTheApp() throws Exception {
		mPhone.OpenWordList();
		for (int i = 0; i < 2; i++)
			mPhone.ItemStar(i);
		mPhone.NextDay();
		mPhone.Key("back");
		mPhone.Launch();
		while (mPhone.TopDialog() != null)
			mPhone.Tap("Cancel");
		mPhone.Tap("words");
		mPhone.WaitForList();
		mPhone.Tap("questions");
		String question = ((TextView) mPhone.Find("word_choice")).getText().toString();
		assertTrue(question.equals("able") || question.equals("accept"));

		Settings();
		assertTrue(mPhone.TopActivity() instanceof PreferenceMenu);
		DataStore ds = new DataStore(mPhone.mApp);
		mPhone.Item(SPEED);
		mPhone.Item(2);
		assertEquals(2, ds.getSpeed());
		assertEquals("Speed: fast", Pref("speed").getSummary());
		// Option 2 is stored as speed 2 and reaches the TTS as a rate of 150, that is 1.5.
		assertEquals(150, TtsParam(TextToSpeech.Engine.KEY_PARAM_RATE));
		mPhone.Item(PITCH);
		mPhone.Item(1);
		assertEquals("Lynn", ds.getPitch());
		assertEquals("Voice: Lynn", Pref("pitch").getSummary());
		// Voice option 1 gives a pitch of 140, that is 1.4.
		assertEquals(140, TtsParam(TextToSpeech.Engine.KEY_PARAM_PITCH));
		mPhone.Item(RANDOM);
		// One tap toggles random order on and changes the title.
		assertTrue(ds.getRandom());
		assertEquals("Random order: on", Pref("random").getTitle());
		mPhone.Item(RECALLCOUNT);
		mPhone.Item(3);
		// Option 3 of the daily count stores 50.
		assertEquals(50, ds.GetDayRecallCount());
		assertEquals("50", Pref("recallcount").getSummary());

		mPhone.Item(SORT);
		for (String tap : new String[] { "spell", "trans", "interval", "interval", "delete", "word" })
			mPhone.Tap(tap);
		assertEquals("ABC1A", ds.getSortList());
		// In the stored order, A is Word, B Spell, C Trans, and a digit n a pause of n×0.5s, so
		// ABC1A reads as shown.
		assertEquals("Word+Spell+Trans+1x0.5s+Word", ((TextView) mPhone.Find("flow")).getText());
		// a pause grows to 9 at most
		for (int i = 0; i < 10; i++)
			mPhone.Tap("interval");
		// Ten more interval taps raise that pause only to 9.
		assertEquals("ABC1A9", ds.getSortList());
		for (int i = 0; i < 8; i++)
			mPhone.Tap("word");
		mPhone.Key("back");
		// Only four of the eight word taps appear, so the order ends at ten entries: ABC1A9 plus
		// four A.
		assertEquals("Word+Spell+Trans+1x0.5s+Word+9x0.5s+Word+Word+Word+Word", Pref("sort").getSummary());

		mPhone.Item(CHINESE);
		assertEquals(1, ds.GetRecallType());
		mPhone.Key("back");
		String trans = ISpeecherActivity.mReader.GetWord(ISpeecherActivity.mReader.CheckExist(question)).mTrans;
		String asked = ((TextView) mPhone.Find("word_choice")).getText().toString();
		// With recall type 1, the quiz asks with the translation of able or accept instead of the
		// word.
		assertTrue(asked.equals("adj. 能够的；有能力的") || asked.equals("vt. 接受；同意"));
		assertTrue(trans.length() > 0);

		Settings();
		mPhone.Item(STORAGE);
		mPhone.Item(1);
		mPhone.Tap("OK");
		File card = new File(android.os.Environment.getExternalStorageDirectory().getParentFile(), "sdcard1");
		// Storage option 1 moves SD_PATH to an iSpirit folder on sdcard1, next to the default
		// storage folder.
		assertEquals(card.getPath() + File.separator + "iSpirit" + File.separator, FileBrowse.SD_PATH);
		assertTrue(mPhone.IsRunning());
		// After OK, the app is running again with Welcome on top.
		assertTrue(mPhone.TopActivity() instanceof Welcome);
	}
}
