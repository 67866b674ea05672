/*
 * Drives the word list's auto-play on a Robolectric phone. It fixes the speak order, writes a
 * one-word favourites file, opens the list and taps play, then checks what the TTS shadow spoke,
 * the letter sounds Device recorded, the prompt tone and the stored selection. Pause, resume and a
 * headset unplug follow. A second visit to the list plays from the newly picked row, and the
 * favourites list comes last.
 */
package com.sp.ispeecher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.widget.ImageButton;

import com.sp.ispeecher.Tools.FileBrowse;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

/** J4: auto-play by the speak order. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	/**
	 * JUnit builds a new instance for each test method, so every test gets its own phone, which
	 * Close releases.
	 */
	private final Device mPhone = new Device();

	@After
	public void Close() {
		mPhone.close();
	}

	/**
	 * Expected sound for one letter. The data source is keyed by the asset's start offset, so two
	 * sounds compare equal only when they come from the same packed file. The descriptor is closed
	 * on return.
	 */
	private DataSource Letter(char c) throws Exception {
		try (AssetFileDescriptor afd = mPhone.mApp.getAssets().openFd("character/" + c + ".mp3")) {
			return DataSource.toDataSource("asset@" + afd.getStartOffset());
		}
	}

	/**
	 * Resource id that the play button's drawable was created from, which tells btn_play from
	 * btn_pause.
	 */
	private int PlayImage() {
		return shadowOf(((ImageButton) mPhone.Find("play")).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void playsTheWordSpellsItReadsTheTranslationThenMovesOn() throws Exception {
		// ABC1 means the word, its spelling, its translation, then one half-second pause, as the
		// flow text in the settings test shows for these letters.
		new DataStore(mPhone.mApp).setSortList("ABC1");
		File favor = new File(FileBrowse.FAVOR_PATH);
		favor.getParentFile().mkdirs();
		Files.write(favor.toPath(), "<r><item><A>zebra</A><C>斑马 n.</C><D>1</D></item></r>"
				.getBytes(StandardCharsets.UTF_8));
		mPhone.OpenWordList();
		// mPrompt is private, so it is read by reflection; once a word has played, the tone must
		// have left IDLE.
		Field prompt = ISpeecherActivity.class.getDeclaredField("mPrompt");
		prompt.setAccessible(true);
		MediaPlayer tone = (MediaPlayer) prompt.get(mPhone.TopActivity());
		// Sounds made while opening the list are dropped, so index 0 below is the first letter
		// spelled.
		mPhone.mSounds.clear();

		mPhone.Tap("play");
		assertEquals(R.drawable.btn_pause, PlayImage());
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertTrue(mPhone.WaitUntil(() -> tts.getSpokenTextList().size() >= 3, 20000));
		List<String> spoken = tts.getSpokenTextList();
		assertEquals("able", spoken.get(0));
		// The translation is read with its part of speech written out between dots, so adj.
		// becomes .形容词.
		assertEquals(".形容词.能够的；有能力的", spoken.get(1));
		assertEquals("accept", spoken.get(2));
		List<DataSource> sounds = new ArrayList<DataSource>(mPhone.mSounds);
		assertEquals(Letter('A'), sounds.get(0));
		assertEquals(Letter('B'), sounds.get(1));
		assertEquals(Letter('L'), sounds.get(2));
		assertEquals(Letter('E'), sounds.get(3));
		assertTrue(shadowOf(tone).getState() != ShadowMediaPlayer.State.IDLE);
		// When the first word ends, the stored selection has moved on from row 0 to row 1.
		assertEquals(1, new DataStore(mPhone.mApp).getSelItem());

		mPhone.Tap("play");
		assertEquals(R.drawable.btn_play, PlayImage());
		assertFalse(ISpeecherActivity.mPlayState);
		mPhone.Tap("play");
		assertTrue(ISpeecherActivity.mPlayState);
		mPhone.HeadsetUnplug();
		assertFalse(ISpeecherActivity.mPlayState);
		assertEquals(R.drawable.btn_play, PlayImage());

		// Back to Welcome and Words again: the new list plays from its own selection, row 2 then 3
		mPhone.Key("back");
		mPhone.OpenWordList();
		mPhone.Key("back");
		while (mPhone.TopDialog() != null)
			mPhone.Tap("Cancel");
		mPhone.Tap("words");
		mPhone.WaitForList();
		// Row 2 is selected, so play starts there: achieve is at n, its translation at n+1 and
		// active at n+2.
		mPhone.Item(2);
		ShadowTextToSpeech again = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		int n = again.getSpokenTextList().size();
		mPhone.Tap("play");
		assertTrue(mPhone.WaitUntil(() -> again.getSpokenTextList().size() >= n + 3, 20000));
		assertEquals("achieve", again.getSpokenTextList().get(n));
		assertEquals("active", again.getSpokenTextList().get(n + 2));

		// a translation that ends with a part of speech is read too
		mPhone.Tap("play");
		// Pauses play first, then switches to the favourites, which hold only zebra with the
		// translation 斑马 n.
		mPhone.Tap("favorctl");
		mPhone.Tap("play");
		assertTrue(mPhone.WaitUntil(() -> again.getSpokenTextList().contains("斑马 .名词."), 20000));
	}
}
