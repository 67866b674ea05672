/*
 * Tests the introduction's links, the same links from menu items 8 and 9, and the hardware keys.
 * The links are checked as outgoing intents taken from mPhone.mExternal in order. The volume keys
 * move the music stream by one step, and back steps the horizontal pages down to page 1 and then
 * exits. A second pass checks that back from the word list returns to Welcome, whose dialogs are
 * cancelled before back exits.
 */
package com.sp.ispeecher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;

import com.sp.ispeecher.Tools.NetManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J8: the introduction; J13: the TTS links; J17: keys. */
@RunWith(RobolectricTestRunner.class)
public class MenuKeysTest {
	private final Device mPhone = new Device();

	@After
	public void Close() {
		mPhone.close();
	}

	private String External() {
		// Takes the oldest recorded intent, so each call uses up one; an empty list throws.
		Intent intent = mPhone.mExternal.remove(0);
		return intent.getAction() + " " + intent.getDataString();
	}

	private int Page() {
		// The page is scrollX divided by the view width, so 960 over 480 gives page 1.
		return mPhone.TopActivity().findViewById(R.id.scroll).getScrollX() / mPhone.TopActivity().findViewById(R.id.scroll).getWidth();
	}

	@Test
	public void introductionLinksAndKeys() throws Exception {
		mPhone.OpenWordList();
		mPhone.Tap("menu");
		mPhone.Item(1);
		mPhone.Tap("xunfei");
		assertEquals(Intent.ACTION_VIEW + " " + NetManager.TTS_DOWNLOAD_XUNFEI, External());
		mPhone.Tap("tts_setting");
		assertEquals("com.android.settings.TTS_SETTINGS null", External());
		// Opening the settings also shows the tts_check toast.
		assertEquals(mPhone.mApp.getString(R.string.tts_check), ShadowToast.getTextOfLatestToast());
		mPhone.Key("back");
		mPhone.Tap("menu");
		mPhone.Item(8);
		assertEquals(Intent.ACTION_VIEW + " " + NetManager.TTS_DOWNLOAD_XUNFEI, External());
		mPhone.Tap("menu");
		mPhone.Item(9);
		assertEquals("com.android.settings.TTS_SETTINGS null", External());

		AudioManager audio = (AudioManager) mPhone.mApp.getSystemService(Context.AUDIO_SERVICE);
		// Starting at 5 leaves room to go both up and down.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		mPhone.Key("volume_up");
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		mPhone.Key("volume_down");
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Recall shows page 0, back goes to page 1, questions goes to page 2, and back returns to
		// page 1.
		mPhone.Tap("recall");
		assertEquals(0, Page());
		mPhone.Key("back");
		assertEquals(1, Page());
		mPhone.Tap("questions");
		assertEquals(2, Page());
		mPhone.Key("back");
		assertEquals(1, Page());
		assertEquals(View.VISIBLE, mPhone.Find("recall").getVisibility());
		mPhone.Key("back");
		assertFalse(mPhone.IsRunning());

		mPhone.OpenWordList();
		mPhone.Key("back");
		assertTrue(mPhone.TopActivity() instanceof Welcome);
		// Taps Cancel until no dialog is left on top.
		while (mPhone.TopDialog() != null)
			mPhone.Tap("Cancel");
		mPhone.Key("back");
		assertFalse(mPhone.IsRunning());
	}
}
