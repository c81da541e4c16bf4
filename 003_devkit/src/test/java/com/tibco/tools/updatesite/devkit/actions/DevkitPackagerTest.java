/*
 * Checks how DevkitPackager.calcReleaseUnits sorts features into design, model and runtime release
 * units, and how it pairs each unit with its plug-in folders. The features are folders and jars
 * that Palettes writes into a temporary tree.
 */
package com.tibco.tools.updatesite.devkit.actions;

import static org.junit.Assert.assertEquals;

import com.tibco.tools.updatesite.devkit.Palettes;
import com.tibco.tools.updatesite.devkit.model.GenerateSiteConfig;
import com.tibco.tools.updatesite.devkit.model.ReleaseUnit;
import com.tibco.tools.updatesite.devkit.utils.ZipHelper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DevkitPackagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void takesTheFeaturesOfEachTypeWithTheirPlugins() throws Exception {
		Path root = tmp.getRoot().toPath();
		Path design = Palettes.feature(root, "design", "a.design.feature");
		// A feature jar is read as well as a feature folder.
		ZipHelper.zipFile(design.toFile(), new File(design + ".jar"));
		// A runtime feature placed in the design folder; the loop below expects every design unit
		// to be the design feature, so this one must not be counted.
		Palettes.feature(root, "design", "a.runtime.feature");
		Palettes.feature(root, "runtime", "b.runtime.feature");
		Files.createDirectories(root.resolve("design/plugins/com.example.a.design.feature.plugin_1.0.0"));
		// The name differs from the plug-in id by a trailing s; the final assertion expects only
		// the folder, so this near miss must not match.
		Files.createFile(root.resolve("design/plugins/com.example.a.design.feature.plugins_1.0.0.jar"));

		GenerateSiteConfig config = new GenerateSiteConfig();
		// The middle folder argument is null, and the assertions expect no model units from it.
		DevkitPackager.calcReleaseUnits(config, root.resolve("design/features").toFile(), null,
				root.resolve("runtime/features").toFile());

		// Two design units: the folder and the jar of the same feature are both kept.
		assertEquals(2, config.getDesigns().size());
		assertEquals(0, config.getModels().size());
		assertEquals(1, config.getRuntimes().size());
		for (ReleaseUnit ru : config.getDesigns()) {
			assertEquals("com.example.a.design.feature", ru.getFeatureName());
			// Both units carry the jar form of the URL, including the one read from the folder.
			assertEquals("features/com.example.a.design.feature_1.0.0.jar", ru.getUrl());
			assertEquals(Collections.singletonList(root.resolve("design/plugins/com.example.a.design.feature.plugin_1.0.0")),
					ru.getLocation().getPluginLocations());
		}
	}
}
