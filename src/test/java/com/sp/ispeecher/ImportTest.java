/*
 * Tests importing a word book through the file browser reached from menu item 5, and the word
 * audio that the import fetches. It places the book, a copy in a subfolder and a .txt decoy on
 * storage, then checks the browser rows and that navigation stops at the root. The three imported
 * words must join the favourites and get audio files, and playback must use the file rather than
 * text-to-speech. Later imports check that nothing is fetched with audio download off, or through
 * a server that closes early, and that fetching works again once the proxy port is restored.
 */
package com.sp.ispeecher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.sp.ispeecher.Tools.FileActivity;
import com.sp.ispeecher.Tools.FileBrowse;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

/** J12: the word-book import and the word audio that it fetches. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {
	/**
	 * Relative to the test's working directory.
	 */
	private static final String BOOK = "src/test/resources/phone/wordbook.xml";
	private final Device mPhone = new Device();

	@After
	public void Close() {
		mPhone.close();
	}

	/**
	 * Keeps only the texts that start with "FuncView: ", cutting its 10 characters.
	 */
	private List<String> Rows() {
		List<String> rows = new ArrayList<String>();
		for (String line : mPhone.Texts())
			if (line.startsWith("FuncView: "))
				rows.add(line.substring(10));
		return rows;
	}

	private void Import() {
		mPhone.Tap("menu");
		mPhone.Item(5);
		mPhone.Tap("wordbook.xml");
	}

	private static File Audio(String word) {
		// Audio sits in a folder named after the word's first letter, so "apple" goes under "a/";
		// an empty word would throw at charAt(0).
		return new File(FileBrowse.AUDIO_PATH_WORD + word.charAt(0) + "/" + word + FileBrowse.MPSUFFIX);
	}

	@Test
	public void aWordBookJoinsTheFavouritesAndItsAudioIsFetched() throws Exception {
		mPhone.Server();
		mPhone.PutFile(BOOK, "wordbook.xml");
		File folder = new File(Environment.getExternalStorageDirectory(), "books");
		folder.mkdirs();
		mPhone.PutFile(BOOK, "books/other.xml");
		mPhone.PutFile(BOOK, "notes.txt");
		mPhone.OpenWordList();

		mPhone.Tap("menu");
		mPhone.Item(5);
		assertTrue(mPhone.TopActivity() instanceof FileActivity);
		// notes.txt is not listed; tapping ".." at this level leaves the same rows.
		assertEquals("[.., books, wordbook.xml]", Rows().toString());
		mPhone.Tap("books");
		assertEquals("[.., other.xml]", Rows().toString());
		mPhone.Tap("..");
		assertEquals("[.., books, wordbook.xml]", Rows().toString());
		mPhone.Tap("..");
		assertEquals("[.., books, wordbook.xml]", Rows().toString());
		mPhone.Tap("wordbook.xml");
		assertTrue(mPhone.TopActivity() instanceof ISpeecherActivity);
		// Picking the book returns to the word list with its three words in the favourites.
		assertEquals(3, ISpeecherActivity.mFavorReader.GetCount());
		assertEquals("sunflower", ISpeecherActivity.mFavorReader.GetWord(2).mWord);

		assertTrue(mPhone.WaitUntil(() -> Audio("apple").isFile() && Audio("river").isFile()
				&& Audio("sunflower").isFile(), 15000));
		// Clearing the recorded sounds means the first one recorded after play is the word's own
		// file.
		mPhone.mSounds.clear();
		int nApple = ISpeecherActivity.mReader.CheckExist("apple");
		mPhone.Item(nApple);
		mPhone.Tap("play");
		assertTrue(mPhone.WaitUntil(() -> !mPhone.mSounds.isEmpty(), 10000));
		mPhone.Tap("play");
		assertEquals(DataSource.toDataSource(Audio("apple").getPath()), mPhone.mSounds.get(0));
		// The word was played from the audio file, so text-to-speech did not speak it.
		assertFalse(shadowOf().getSpokenTextList().contains("apple"));

		Audio("apple").delete();
		// With audio download off, a fresh import leaves the deleted file missing.
		new DataStore(mPhone.mApp).SetDownloadAudio(false);
		Import();
		mPhone.Wait(1000);
		assertFalse(Audio("apple").exists());

		// a server that closes early: the part is dropped, and later downloads still run
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(ShortServer()));
		new DataStore(mPhone.mApp).SetDownloadAudio(true);
		Import();
		mPhone.Wait(1500);
		assertFalse(Audio("apple").exists());
		// The saved port is put back, and the next import fetches the file again.
		System.setProperty("http.proxyPort", port);
		Import();
		assertTrue(mPhone.WaitUntil(() -> Audio("apple").isFile(), 15000));
	}

	/** Answers each request with a length of 1000 bytes, sends 10 and closes; gives its port. */
	private static int ShortServer() throws Exception {
		// Port 0 takes any free port; the backlog is 5 and only loopback is bound.
		ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			try {
				while (true)
					try (Socket s = server.accept()) {
						// Reads up to 4096 bytes of the request without parsing it.
						s.getInputStream().read(new byte[4096]);
						OutputStream out = s.getOutputStream();
						// Declaring 1000 bytes but sending 10 before the socket closes leaves the
						// client with a short body.
						out.write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n".getBytes());
						out.write(new byte[10]);
					}
			} catch (Exception e) {
				// the test has ended
			}
		});
		// As a daemon the accept loop does not keep the JVM alive; it ends when accept throws.
		thread.setDaemon(true);
		thread.start();
		return server.getLocalPort();
	}

	/**
	 * Reaches the text-to-speech shadow of the last created TextToSpeech instance.
	 */
	private static org.robolectric.shadows.ShadowTextToSpeech shadowOf() {
		return org.robolectric.Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
	}
}
