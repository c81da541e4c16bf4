/*
 * Callback for DirectoryCopyProcessor: when skip returns false, the entry goes to mkDir or
 * copyFile.
 */
package com.tibco.tools.updatesite.devkit.utils;

import java.io.File;
import java.io.IOException;

public interface FileCopyHandler {
	public File mkDir(File src, File destParentDir) throws IOException;
	public boolean skip(File srcFileOrDir);
	public File copyFile(File src, File destParentDir) throws IOException;
}
