/*
 * Tests the native word store and text tools through WordsReader, JTools and Stardict. It covers
 * reading XML with entities and missing fields, saving and reading back, adding, inserting,
 * deleting and finding words, sorting with letter groups, parsing sentence pairs and listing which
 * sentences contain a word, importing a wordbook into the favourites, and a dictionary written as
 * idx, dict and ifo files. The static JTools calls and the readers reach the same library state:
 * the sentence numbers come from the last ParseTXT, and Release empties JTools.GetCount. So the
 * order of calls within a test matters.
 */
package com.sp.ispeecher.Tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sp.ispeecher.Static.Word;
import com.sp.ispeecher.WordsReader;
import com.sp.ispeecher.XmlManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The native library, through the wrappers that the app calls. */
@RunWith(RobolectricTestRunner.class)
public class JToolsTest {
	/**
	 * The folder is made new for each test and deleted after it.
	 */
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private static byte[] Utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Opens the list chosen by handle from XML bytes, not from a file.
	 */
	private static WordsReader Store(int handle, String xml) {
		WordsReader reader = new WordsReader(RuntimeEnvironment.getApplication());
		reader.OpenFile(handle, Utf8(xml));
		return reader;
	}

	private static Word Make(String word, String trans, String phonetic, int difficulty, int date) {
		Word w = new Word();
		w.mWord = word;
		w.mTrans = trans;
		w.mPhonetic = phonetic;
		w.mDifficulty = difficulty;
		w.mDate = date;
		return w;
	}

	private static String Words(WordsReader reader) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < reader.GetCount(); i++)
			sb.append(reader.GetWord(i).mWord).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void storeReadsEscapesChineseAndMissingFieldsAndSavesThemBack() throws Exception {
		// The fields are A word, B phonetic, C translation, D difficulty, E date and F mark;
		// entities are decoded on reading.
		WordsReader reader = Store(XmlManager.XML_WORDLIST, "<?xml version=\"1.0\"?><list>"
				+ "<item><A>rock &amp; roll</A><B>ˈrɒk</B><C>n. 摇滚 &lt;乐&gt;</C><D>1</D><E>241105</E><F>2</F></item>"
				+ "<item><A>bare</A></item></list>");
		assertEquals(2, reader.GetCount());
		Word first = reader.GetWord(0);
		assertEquals("rock & roll", first.mWord);
		assertEquals("ˈrɒk", first.mPhonetic);
		assertEquals("n. 摇滚 <乐>", first.mTrans);
		assertEquals(1, first.mDifficulty);
		assertEquals(241105, first.mDate);
		assertEquals(2, first.mMark);
		Word bare = reader.GetWord(1);
		assertEquals("", bare.mTrans);
		assertEquals("", bare.mPhonetic);
		// Fields that are missing read as an empty string or 0.
		assertEquals(0, bare.mDifficulty);

		File file = new File(mTemp.getRoot(), "favor.xml");
		WordsReader favor = new WordsReader(RuntimeEnvironment.getApplication());
		favor.OpenFile(XmlManager.XML_FAVOR, file.getPath());
		// The favourites file does not exist yet, so it opens empty.
		assertEquals(0, favor.GetCount());
		favor.AddItem(first);
		favor.Save();
		favor.OpenFile(XmlManager.XML_FAVOR, file.getPath());
		Word back = favor.GetWord(0);
		assertEquals("rock & roll", back.mWord);
		assertEquals("n. 摇滚 <乐>", back.mTrans);
		assertEquals(241105, back.mDate);
		// Save writes & back as &amp;, so the file still parses.
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("rock &amp; roll"));

		WordsReader fromBytes = Store(XmlManager.XML_YOUDAO, "<list><item><A>x</A></item></list>");
		fromBytes.Save();
		// The cast selects the byte-array overload; null bytes open an empty list.
		fromBytes.OpenFile(XmlManager.XML_YOUDAO, (byte[]) null);
		assertEquals(0, fromBytes.GetCount());
	}

	@Test
	public void itemsAreAddedInsertedDeletedAndFoundByExactWord() {
		WordsReader reader = Store(XmlManager.XML_RECALL, "<r></r>");
		// AddItem returns the new row's index.
		assertEquals(0, reader.AddItem(Make("apple", "n. 苹果", "ˈæpl", 2, 7)));
		assertEquals(1, reader.AddItem(Make("cat", "n. 猫", "kæt", 0, 0)));
		reader.InsertItem(Make("bee", "n. 蜜蜂", "biː", 0, 0), 1);
		// Index 1 puts bee before cat; 99 lies past the end and appends zoo.
		reader.InsertItem(Make("zoo", "n. 动物园", "zuː", 0, 0), 99);
		assertEquals("apple bee cat zoo", Words(reader));
		Word apple = reader.GetWord(0);
		assertEquals("n. 苹果", apple.mTrans);
		assertEquals("ˈæpl", apple.mPhonetic);
		assertEquals(2, apple.mDifficulty);
		assertEquals(7, apple.mDate);

		assertEquals(2, reader.CheckExist("cat"));
		// Matching is exact and case-sensitive.
		assertEquals(-1, reader.CheckExist("Cat"));
		// Index 9 is out of range and deletes nothing.
		reader.DeleteItem(9);
		reader.DeleteItem(1);
		assertEquals("apple cat zoo", Words(reader));
		assertNull(reader.GetWord(3));
		// GetWord returns null both past the end and below 0.
		assertNull(reader.GetWord(-1));
		reader.SetDifficulty(1, 5);
		assertEquals(5, reader.GetWord(1).mDifficulty);
	}

	@Test
	public void sortsByWordOrStableDateWithTheirLettersAndGroups() {
		WordsReader reader = Store(XmlManager.XML_FAVOR, "<r>"
				+ "<item><A>banana</A><E>3</E></item><item><A>Apple</A><E>1</E></item>"
				+ "<item><A>bee</A><E>3</E></item><item><A>avocado</A><E>2</E></item>"
				+ "<item><A>dog</A><E>1</E></item></r>");
		reader.SetSortType(1);
		// Type 1 sorts by word without regard to case, and the letters are upper case: A 2, B 2, D
		// 1.
		assertEquals("Apple avocado banana bee dog", Words(reader));
		assertArrayEquals(new String[] { "A", "B", "D" }, reader.GetLetters());
		assertArrayEquals(new int[] { 2, 2, 1 }, reader.GetGroups());

		reader.SetSortType(0);
		// Type 0 sorts by the date E, and ties keep their file order: Apple and dog are both 1,
		// banana and bee both 3.
		assertEquals("Apple dog avocado banana bee", Words(reader));
		assertArrayEquals(new String[] { "A", "D", "B" }, reader.GetLetters());
		// Letters follow the order of first appearance, and each letter gets its total count: A 2
		// (Apple, avocado), D 1, B 2.
		assertArrayEquals(new int[] { 2, 1, 2 }, reader.GetGroups());

		WordsReader empty = Store(XmlManager.XML_YOUDAO, "");
		assertArrayEquals(new String[0], empty.GetLetters());
		assertArrayEquals(new int[0], empty.GetGroups());
	}

	@Test
	public void sentencesAndAWordsSentenceNumbers() {
		// The lines pair up as English then translation; CRLF, LF and blank lines are all
		// accepted, giving five pairs.
		assertTrue(JTools.ParseTXT(Utf8("The cat sat.\r\n猫坐着。\r\n\r\nA category of cats.\n一类猫。\n"
				+ "CAT food\n猫粮\nMy cat!\n我的猫！\nNo dogs.\n没有狗。\n")));
		assertEquals(5, JTools.GetSentenceCount());
		assertEquals(1, JTools.SetSentencePosition(1));
		assertEquals("A category of cats.", JTools.GetSentence());
		assertEquals("一类猫。", JTools.GetSentenceTrans());
		// Position 5 lies past the last pair (index 4) and gives -1.
		assertEquals(-1, JTools.SetSentencePosition(5));
		// A text with only blank lines yields no sentence and returns false.
		assertFalse(JTools.ParseTXT(Utf8("\n\n")));
		JTools.ParseTXT(Utf8("The cat sat.\n猫坐着。\nA category of cats.\n一类猫。\n"
				+ "CAT food\n猫粮\nMy cat!\n我的猫！\nNo dogs.\n没有狗。\nCat and dog.\n猫和狗。\n"));

		WordsReader reader = Store(XmlManager.XML_SENTENCE,
				"<r><item><A>cat</A></item><item><A>dogs</A></item><item><A>bird</A></item></r>");
		// cat is found in sentences 0, 2 and 3, whatever the case; category and cats are not
		// counted. Each number is followed by a comma.
		assertEquals("0,2,3,", reader.GetWord(0).mSentence);
		assertEquals("4,", reader.GetWord(1).mSentence);
		// A word in no sentence gets an empty string.
		assertEquals("", reader.GetWord(2).mSentence);
	}

	@Test
	public void youdaoImportAddsOnlyTheWordsThatTheFavouritesLack() throws Exception {
		File file = new File(mTemp.getRoot(), "favor.xml");
		Files.write(file.toPath(), Utf8("<r><item><A>apple</A><C>n. 苹果</C><D>0</D><E>5</E></item></r>"));
		WordsReader favor = new WordsReader(RuntimeEnvironment.getApplication());
		favor.OpenFile(XmlManager.XML_FAVOR, file.getPath());
		JTools.SetCurrentDay(241112);
		JTools.XML_SaveYoudao(Utf8("<wordbook><item><word>apple</word><trans><![CDATA[n. 苹果树]]></trans></item>"
				+ "<item><word>pear</word><trans><![CDATA[n. 梨]]></trans><phonetic><![CDATA[[peə]]]></phonetic>"
				+ "<tags></tags></item></wordbook>"));
		assertEquals(2, favor.GetCount());
		// apple exists already, so its translation is kept rather than taken from the wordbook.
		assertEquals("n. 苹果", favor.GetWord(0).mTrans);
		Word pear = favor.GetWord(1);
		assertEquals("pear", pear.mWord);
		assertEquals("n. 梨", pear.mTrans);
		assertEquals("[peə]", pear.mPhonetic);
		// pear is new: it gets its translation and phonetic out of CDATA, difficulty 1 and the day
		// set above.
		assertEquals(1, pear.mDifficulty);
		assertEquals(241112, pear.mDate);
		favor.OpenFile(XmlManager.XML_FAVOR, file.getPath());
		// Reading the file again still gives two words, so the import wrote the favourites to
		// disk.
		assertEquals(2, favor.GetCount());
	}

	/** Writes a StarDict dictionary NAME under FileBrowse.STARDICT_PATH. */
	private void MakeDict(String name, String types, String[][] entries) throws Exception {
		// Each index entry is the word in UTF-8 and a NUL, then the data offset and size as 4-byte
		// big-endian ints. With tm, the data is phonetic, NUL, meaning; otherwise it is the
		// meaning alone.
		File folder = new File(FileBrowse.STARDICT_PATH, name);
		folder.mkdirs();
		ByteArrayOutputStream dict = new ByteArrayOutputStream();
		ByteArrayOutputStream idx = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(idx);
		for (String[] e : entries) {
			byte[] data = Utf8(types.equals("tm") ? e[1] + "\0" + e[2] : e[2]);
			out.write(Utf8(e[0]));
			out.write(0);
			out.writeInt(dict.size());
			out.writeInt(data.length);
			dict.write(data);
		}
		Files.write(new File(folder, name + ".idx").toPath(), idx.toByteArray());
		Files.write(new File(folder, name + ".dict").toPath(), dict.toByteArray());
		// The ifo header gives the word count and index size that the parser reads against the two
		// files.
		Files.write(new File(folder, name + ".ifo").toPath(), Utf8("StarDict's dict ifo file\nversion=2.4.2\nwordcount="
				+ entries.length + "\nidxfilesize=" + idx.size() + "\nbookname=" + name + "\nsametypesequence=" + types + "\n"));
	}

	@Test
	public void stardictEntriesNearestLettersAndMarks() throws Exception {
		// The path is a static field, so it still points here after this test.
		FileBrowse.STARDICT_PATH = mTemp.getRoot().getPath() + File.separator;
		MakeDict("small", "tm", new String[][] { { "Abandon", "əˈbændən", "vt. 放弃" },
				{ "able", "ˈeɪbl", "adj. 能够的" }, { "cab", "kæb", "n. 出租车" }, { "zebra", "ˈzebrə", "n. 斑马" } });
		Stardict dict = new Stardict(RuntimeEnvironment.getApplication());
		dict.ParseDict("small");
		assertEquals(4, dict.GetCount());
		Word able = dict.GetWord(1);
		assertEquals("able", able.mWord);
		assertEquals("ˈeɪbl", able.mPhonetic);
		assertEquals("adj. 能够的", able.mTrans);
		assertNull(dict.GetWord(4));

		assertEquals(0, dict.GetNearest("a"));
		assertEquals(2, dict.GetNearest("b"));
		// GetNearest ignores case and gives the first entry not below the key: b and CAB both land
		// on cab, at 2.
		assertEquals(2, dict.GetNearest("CAB"));
		// A key past every entry gives the last index, 3.
		assertEquals(3, dict.GetNearest("zz"));
		assertArrayEquals(new String[] { "A", "C", "Z" }, dict.GetLetters());
		// Abandon and able share A, so the groups are 2, 1, 1.
		assertArrayEquals(new int[] { 2, 1, 1 }, dict.GetGroups());

		assertEquals(0, dict.GetDifficulty(2));
		// The lookup ignores case but needs the whole word: Cab finds index 2, while ca gives -1.
		assertEquals(2, dict.CheckDifficulty("Cab"));
		assertEquals(-1, dict.CheckDifficulty("ca"));
		dict.SetDifficulty(3, 1);
		assertEquals(1, dict.GetWord(2).mDifficulty);
		// SetDifficulty(3, 1) changes GetWord(2), so the difficulty calls count rows from one,
		// while GetWord counts from zero.
		assertEquals(1, dict.GetDifficulty(3));
		dict.ClearDifficulty();
		assertEquals(0, dict.GetDifficulty(2));
		assertEquals(0, dict.GetDifficulty(3));

		MakeDict("meanings", "m", new String[][] { { "kiwi", "", "n. 猕猴桃" } });
		dict.ParseDict("meanings");
		Word kiwi = dict.GetWord(0);
		assertEquals("n. 猕猴桃", kiwi.mTrans);
		// With type m there is no phonetic part, so it reads as empty.
		assertEquals("", kiwi.mPhonetic);
		dict.Release();
		assertEquals(0, JTools.GetCount());
		// Release empties the shared store, so the count is 0 and a lookup gives -1.
		assertEquals(-1, JTools.GetNearest("kiwi"));
	}
}
