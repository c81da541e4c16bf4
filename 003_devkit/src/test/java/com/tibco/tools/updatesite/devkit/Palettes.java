package com.tibco.tools.updatesite.devkit;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;

/**
 * Test data: stand-in TIBCO homes and palette folders laid out as the payload holds them.
 */
public class Palettes {

	/**
	 * A copy of the stand-in TIBCO home that the stubs module lays out.
	 */
	public static File tibcoHome(File dir) throws Exception {
		FileUtils.copyDirectory(new File("../stubs/target/tibco-home"), dir);
		return dir;
	}

	/**
	 * Writes <root>/<type>/features/com.example.<name>_1.0.0/feature.xml for a feature with the id
	 * com.example.<name>.
	 */
	public static Path feature(Path root, String type, String name) throws Exception {
		Path feature = root.resolve(type).resolve("features").resolve("com.example." + name + "_1.0.0");
		Files.createDirectories(feature);
		Files.write(feature.resolve("feature.xml"), ("<feature id=\"com.example." + name
				+ "\" version=\"1.0.0\"><plugin id=\"com.example." + name + ".plugin\" version=\"1.0.0\"/></feature>").getBytes());
		return feature;
	}

	/**
	 * An unpacked payload artifact: <dir>/payload/<product>/1.0 with a design and a runtime
	 * feature.
	 */
	public static File artifact(File dir, String product) throws Exception {
		Path version = dir.toPath().resolve("payload").resolve(product).resolve("1.0");
		feature(version, "design", product + ".design.feature");
		feature(version, "runtime", product + ".runtime.feature");
		return dir;
	}
}
