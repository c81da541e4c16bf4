package com.tibco.tools.updatesite.devkit.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Unpacks zip files into folders and packs folders into zip files.
 */
public class ZipHelper {

	public static void unZipFile(File zipFile, File destDir) throws IOException {
		unZipFile(new FileInputStream(zipFile), destDir);
	}

	/**
	 * Unpacks every entry below destDir, creating the folders on the way; the stream is closed.
	 */
	public static void unZipFile(InputStream input, File destDir) throws IOException {
		try (ZipInputStream zis = new ZipInputStream(input)) {
			for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
				File target = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					target.getParentFile().mkdirs();
					Files.copy(zis, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/**
	 * Packs the content of a folder, with entry names relative to it.
	 */
	public static void zipFile(File folder, File zipFile) throws IOException {
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
			addFolder(zos, folder, "", Collections.<String>emptySet());
		}
	}

	/**
	 * Adds the folder's files and sub-folders below the given entry prefix, leaving out the entries
	 * already written.
	 */
	static void addFolder(ZipOutputStream zos, File folder, String prefix, Set<String> written) throws IOException {
		for (File file : folder.listFiles()) {
			String name = prefix + file.getName();
			if (file.isDirectory()) {
				if (!written.contains(name + "/")) {
					zos.putNextEntry(new ZipEntry(name + "/"));
					zos.closeEntry();
				}
				addFolder(zos, file, name + "/", written);
			} else if (!written.contains(name)) {
				zos.putNextEntry(new ZipEntry(name));
				Files.copy(file.toPath(), zos);
				zos.closeEntry();
			}
		}
	}
}
