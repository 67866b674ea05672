package com.sp.ispeecher.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts downloaded zip files.
 */
public class ZipManager {

	/**
	 * Extracts the zip into the folder that holds it.
	 * @return the paths of the files extracted
	 */
	public List<String> upZipFile(String sZipFile) {
		// getAbsoluteFile gives a bare file name like "a.zip" a parent folder; without it
		// getParent would return null.
		String sFolder = new File(sZipFile).getAbsoluteFile().getParent();
		return upZipFile(sZipFile, sFolder);
	}

	/**
	 * Extracts every entry of the zip under sFolder, making its folders.
	 * @return the paths of the files extracted
	 */
	public static List<String> upZipFile(String sZipFile, String sFolder) {
		List<String> vFiles = new ArrayList<String>();
		File folder = new File(sFolder);
		try {
			ZipFile zip = new ZipFile(sZipFile);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			byte[] buffer = new byte[8192];
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entry names are taken relative to the target folder, so the zip's own folder
				// tree is kept.
				File target = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Files may be listed without their folder entries, so the parent folders are made
				// here.
				target.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				FileOutputStream out = new FileOutputStream(target);
				int nRead;
				while ((nRead = in.read(buffer)) != -1)
					out.write(buffer, 0, nRead);
				out.close();
				in.close();
				vFiles.add(target.getPath());
			}
			zip.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// After an IOException, the list holds only the files that were extracted before it.
		return vFiles;
	}
}
