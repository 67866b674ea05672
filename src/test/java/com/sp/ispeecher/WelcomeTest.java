/*
 * Drives the welcome screen through Device under Robolectric. One test taps Download and checks
 * the outgoing view intent, then clears the dialogs and checks that a dictionary file is in place.
 * It then taps the sentence twice, first to translate it and then to open the word list. The other
 * test opens the book and word screens in turn, launching anew in between.
 */
package com.sp.ispeecher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.sp.ispeecher.Tools.FileBrowse;
import com.sp.ispeecher.Tools.NetManager;
import com.sp.ispeecher.android.fbreader.FBReader;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
	private final Device mPhone = new Device();

	@After
	public void Close() {
		mPhone.close();
	}

	@Test
	public void sentenceTranslationThenTheListAndTheTtsPrompt() throws Exception {
		mPhone.Launch();
		assertTrue(mPhone.Texts().contains("button1: Download"));
		mPhone.Tap("Download");
		Intent link = mPhone.mExternal.get(0);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(NetManager.TTS_DOWNLOAD_XUNFEI, link.getDataString());
		// Any number of dialogs may be up after Launch, so Cancel is tapped until none is on top
		// and the taps below reach the welcome screen itself.
		while (mPhone.TopDialog() != null)
			mPhone.Tap("Cancel");
		// By the time the dialogs are gone, the dictionary file exists under STARDICT_PATH.
		assertTrue(new File(FileBrowse.STARDICT_PATH, "stardict/stardict.dict").isFile());

		TextView sentence = (TextView) mPhone.Find("sentence");
		String english = sentence.getText().toString();
		assertTrue(english.endsWith(".") || english.endsWith("!") || english.endsWith("?"));
		mPhone.Tap("sentence");
		// The first tap keeps the English and appends the translation after three line breaks, so
		// the text must grow past the English plus those three characters.
		assertTrue(sentence.getText().toString().startsWith(english + "\n\n\n"));
		assertTrue(sentence.getText().length() > english.length() + 3);
		// A second tap on the already translated sentence leaves for the word list screen.
		mPhone.Tap("sentence");
		assertTrue(mPhone.TopActivity() instanceof ISpeecherActivity);
	}

	@Test
	public void wordsAndBooksButtons() throws Exception {
		mPhone.Launch();
		while (mPhone.TopDialog() != null)
			mPhone.Tap("Cancel");
		mPhone.Tap("book");
		assertTrue(mPhone.TopActivity() instanceof FBReader);
		// Back leaves the reader, and Launch starts the welcome screen anew, so its dialogs must
		// be cleared again.
		mPhone.Key("back");
		mPhone.Launch();
		while (mPhone.TopDialog() != null)
			mPhone.Tap("Cancel");
		mPhone.Tap("words");
		assertTrue(mPhone.TopActivity() instanceof ISpeecherActivity);
	}
}
