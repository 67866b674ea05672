/*
 * Checks ZipManager's extraction against a small zip built in a JUnit temporary folder. One test
 * extracts into a named folder and checks the returned paths, their order and one file's content.
 * The other passes only the zip's path and checks that the files land beside the zip.
 */
package com.sp.ispeecher.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipManagerTest {
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private File MakeZip() throws Exception {
		File zip = mTemp.newFile("dict.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// The folder entry has no data, and dict/sub/ gets no entry of its own, so extraction must
		// create that folder itself before writing dict.idx.
		out.putNextEntry(new ZipEntry("dict/"));
		out.putNextEntry(new ZipEntry("dict/dict.ifo"));
		out.write("ifo".getBytes(StandardCharsets.UTF_8));
		out.putNextEntry(new ZipEntry("dict/sub/dict.idx"));
		out.write("idx".getBytes(StandardCharsets.UTF_8));
		out.close();
		return zip;
	}

	@Test
	public void extractsNestedFoldersUnderTheFolderAndReturnsTheFiles() throws Exception {
		File zip = MakeZip();
		File folder = new File(mTemp.getRoot(), "out");
		List<String> files = ZipManager.upZipFile(zip.getPath(), folder.getPath());
		// Two, not three: the "dict/" folder entry is left out of the returned list, and the files
		// come in the zip's entry order.
		assertEquals(2, files.size());
		File idx = new File(folder, "dict/sub/dict.idx");
		assertEquals(new File(folder, "dict/dict.ifo").getPath(), files.get(0));
		assertEquals(idx.getPath(), files.get(1));
		assertEquals("idx", new String(Files.readAllBytes(idx.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void extractsBesideTheZip() throws Exception {
		File zip = MakeZip();
		List<String> files = new ZipManager().upZipFile(zip.getPath());
		assertEquals(2, files.size());
		// The zip sits at the temporary root, so extracting beside it puts dict/dict.ifo directly
		// under that root.
		assertTrue(new File(mTemp.getRoot(), "dict/dict.ifo").isFile());
	}
}
