package com.tibco.tools.updatesite.devkit.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * Packs a feature or plug-in folder into a jar.
 */
public class JarUtil {

	/**
	 * The folder's META-INF/MANIFEST.MF, where there is one, becomes the jar's manifest and is
	 * written first, as jar readers expect.
	 */
	public static void createJarFile(File folder, File jar) throws IOException {
		File manifestFile = new File(folder, JarFile.MANIFEST_NAME);
		Manifest manifest = new Manifest();
		if (manifestFile.isFile()) {
			try (InputStream in = new FileInputStream(manifestFile)) {
				manifest.read(in);
			}
		}
		try (JarOutputStream jos = manifestFile.isFile() ? new JarOutputStream(new FileOutputStream(jar), manifest)
				: new JarOutputStream(new FileOutputStream(jar))) {
			ZipHelper.addFolder(jos, folder, "", Collections.singleton(JarFile.MANIFEST_NAME));
		}
	}
}
