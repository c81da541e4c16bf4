/*
 * Copies a template directory tree recursively into an output directory. For each entry it asks a
 * FileCopyHandler whether to copy the entry unchanged (skip true) or to let the handler create or
 * transform it (skip false).
 */
package com.tibco.tools.updatesite.devkit.utils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class DirectoryCopyProcessor {

	public static void copyDir(File templateDir, File outputDir, FileCopyHandler handler) throws IOException {
		if (templateDir.isDirectory()) {
			if (!outputDir.exists()) {
				outputDir.mkdirs();
			}
		}

		// templateDir is expected to be a readable directory here.
		File[] files = templateDir.listFiles();
		for (File f : files) {
			if (f.isDirectory()) {
				File newDir = null;
				if(!handler.skip(f)){
					// The handler may rename the directory, and the recursion continues into
					// whatever directory it returns.
					newDir = handler.mkDir(f, outputDir);
				} else {
					newDir = new File(outputDir, f.getName());
					newDir.mkdir();
				}
				copyDir(f, newDir, handler);
			} else {
				if(handler.skip(f)){
					FileUtils.copyFile(f, new File(outputDir, f.getName()));
				} else {
					handler.copyFile(f, outputDir);
				}
			}
		}
	}
}
