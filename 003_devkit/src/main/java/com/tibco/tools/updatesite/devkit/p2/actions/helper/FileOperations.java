package com.tibco.tools.updatesite.devkit.p2.actions.helper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;

/**
 * Folder operations of the install and uninstall steps.
 */
public class FileOperations {

	/**
	 * Deletes the folder with its content, or only its content when contentOnly is true; a missing
	 * folder is left alone.
	 */
	public static void deleteFolder(File folder, boolean contentOnly) throws IOException {
		if (!folder.exists()) {
			return;
		}
		if (contentOnly) {
			FileUtils.cleanDirectory(folder);
		} else {
			FileUtils.deleteDirectory(folder);
		}
	}

	public static void createDirectoryIfNotExists(Path path) throws IOException {
		Files.createDirectories(path);
	}

	/**
	 * Copies the folder into the destination folder, keeping its name.
	 */
	public static void copyDir(File folder, File destDir) throws IOException {
		FileUtils.copyDirectoryToDirectory(folder, destDir);
	}
}
