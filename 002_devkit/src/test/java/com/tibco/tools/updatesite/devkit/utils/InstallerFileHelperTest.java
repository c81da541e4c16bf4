/*
 * Checks which zip archives findZipFiles accepts while it walks a folder tree, including
 * subfolders.
 */
package com.tibco.tools.updatesite.devkit.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstallerFileHelperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes a zip of empty entries with the given names, creating parent folders first. A name
	 * ending in / becomes a directory entry.
	 */
	private File zip(String path, String... entries) throws Exception {
		File file = new File(tmp.getRoot(), path);
		file.getParentFile().mkdirs();
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file))) {
			for (String entry : entries) {
				zos.putNextEntry(new ZipEntry(entry));
				zos.closeEntry();
			}
		}
		return file;
	}

	@Test
	public void findsUniversalInstallerArchivesOnly() throws Exception {
		// Only the nested archive passes: it has a top-level assemblies/ entry, a top-level
		// product.silent and nothing else. Each of the others breaks one of these points:
		// launcher.zip adds setup.bin, nodirectory.zip lacks the assemblies/ entry, nosilent.zip
		// lacks product.silent, and deep.zip has it one level down.
		File nested = zip("a/b/pfi.zip", "assemblies/", "assemblies/x.xml", "product.silent");
		zip("launcher.zip", "assemblies/", "product.silent", "setup.bin");
		zip("nodirectory.zip", "assemblies/x.xml", "product.silent");
		zip("nosilent.zip", "assemblies/", "readme.txt");
		zip("deep.zip", "assemblies/", "x/product.silent");

		assertEquals(Collections.singletonList(nested), InstallerFileHelper.findZipFiles(tmp.getRoot().toPath()));
	}
}
