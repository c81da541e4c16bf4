package com.tibco.tools.updatesite.devkit.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;

/**
 * File and folder operations by path.
 */
public class FileUtil {

	/**
	 * Deletes a folder with its content; a missing folder is left alone.
	 */
	public static void deleteFolder(String path) throws IOException {
		FileUtils.deleteDirectory(new File(path));
	}

	/**
	 * Deletes a file, or a folder with its content; a missing one is left alone.
	 */
	public static void deleteFile(String path) throws IOException {
		File file = new File(path);
		if (file.exists()) {
			FileUtils.forceDelete(file);
		}
	}

	public static void deleteFiles(File[] files) throws IOException {
		for (File file : files) {
			FileUtils.forceDelete(file);
		}
	}

	public static void createDirectory(String path) throws IOException {
		Files.createDirectories(Paths.get(path));
	}

	/**
	 * Copies a file to the destination path, or a folder's content into the destination folder.
	 */
	public static void copyFile(Path source, Path destination) throws IOException {
		if (source.toFile().isDirectory()) {
			FileUtils.copyDirectory(source.toFile(), destination.toFile());
		} else {
			FileUtils.copyFile(source.toFile(), destination.toFile());
		}
	}

	/**
	 * Copies a file or a whole folder into the destination folder, keeping its name.
	 */
	public static void copyFileToDir(Path source, Path destinationDir) throws IOException {
		FileUtils.copyToDirectory(source.toFile(), destinationDir.toFile());
	}

	public static String readFileAsText(String path) throws IOException {
		return FileUtils.readFileToString(new File(path), Charset.defaultCharset());
	}

	/**
	 * True when the file's text holds the given text.
	 */
	public static boolean findText(String path, String text) throws IOException {
		return readFileAsText(path).contains(text);
	}
}
