/*
 * Runs the post-build part of installer generation through the action executor and checks the
 * update site it produces. Features exported into design and runtime folders are packed into a
 * payload plug-in jar, a payload feature jar and a category.xml. The descriptor is installed
 * through its static setter. The config is put into the executor's static context before the
 * wrapping action runs, so the nested actions find the product name, version and output folder
 * there.
 */
package com.tibco.tools.updatesite.devkit.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tibco.tools.updatesite.devkit.Palettes;
import com.tibco.tools.updatesite.devkit.model.GenerateSiteConfig;
import com.tibco.tools.updatesite.devkit.model.WorkingDirs;
import com.tibco.tools.updatesite.devkit.p2.actions.helper.EclipseSetupUtils;
import com.tibco.tools.updatesite.devkit.p2.actions.helper.TibcoHomeDescriptor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The steps of GenerateP2Installer after the PDE build, which runs only in the studio: the
 * palette actions of palette.xml on an exported features folder, then the payload generation.
 */
public class P2InstallerGenerationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void generatesPayloadFromExportedFeatures() throws Exception {
		Path root = tmp.getRoot().toPath();
		GenerateSiteConfig config = new GenerateSiteConfig();
		config.setProductName("mypalette");
		config.setProductFullName("My Palette");
		// Only the major and minor part, 1.2, names the version folder inside the payload jar.
		config.setProductVersion("1.2.3");
		// Becomes the version qualifier: 1.2.3 plus .v plus this value gives 1.2.3.v2612171030,
		// the version checked in the jar names and the manifest.
		config.setTimestamp("2612171030");
		config.setSiteOutputDir(root.resolve("out/p2Installer").toString());

		WorkingDirs dirs = new WorkingDirs();
		dirs.setWorkingDir(root.resolve("build/mypalette"));
		dirs.setTemplateDir(dirs.getWorkingDir().resolve("templates"));
		dirs.setOutputDir(root.resolve("out/p2Installer"));
		dirs.setExportedFeaturesDir(root.resolve("out/exportedFeatures"));
		Palettes.feature(dirs.getExportedFeaturesDir(), "design", "mypalette.design.feature");
		Palettes.feature(dirs.getExportedFeaturesDir(), "runtime", "mypalette.runtime.feature");

		TibcoHomeDescriptor descriptor = new TibcoHomeDescriptor();
		// Points at a jar file named like the actions plug-in; the output plugins folder is
		// expected to receive a file of the same name.
		descriptor.setSelfLocation(tmp.newFile("com.tibco.tools.updatesite.devkit.actions_1.0.0.jar").getPath());
		descriptor.setSelfVersion("1.0.0");
		TibcoHomeDescriptor.setInstance(descriptor);

		IToolsAction generation = new IToolsAction() {
			@Override
			public void run(ToolsContext context) throws Exception {
				// The folders go into the shared context with this action as the second argument,
				// before the steps that build from them run.
				context.put(dirs, this);
				// palette.xml comes from the test class path, and its palette folder configuration
				// is walked by a PaletterFolderVisitor.
				EclipseSetupUtils.readPaletteFolderConfigXml(getClass().getClassLoader().getResourceAsStream("palette.xml"))
						.accept(new PaletterFolderVisitor());
				// Payload generation runs last, nested inside this action's run, after the palette
				// steps.
				ToolsActionExecutor.execute(new GeneratePayloadAction());
			}

			@Override
			public boolean isEnabled(ToolsContext context) {
				return true;
			}
		};
		// The config must be in the context before execute, because the nested actions read it
		// from there.
		ToolsActionExecutor.getContext().put(config, generation);
		ToolsActionExecutor.execute(generation);

		File plugins = dirs.getOutputDir().resolve("plugins").toFile();
		assertTrue(new File(plugins, "com.tibco.tools.updatesite.devkit.actions_1.0.0.jar").exists());
		// Payload plug-in name: com.tibco.eclipse.p2, then the product name, then .payload, then
		// an underscore and the qualified version.
		try (JarFile jar = new JarFile(new File(plugins, "com.tibco.eclipse.p2.mypalette.payload_1.2.3.v2612171030.jar"))) {
			assertNotNull(jar.getEntry("payload/mypalette/1.2/design/features/com.example.mypalette.design.feature_1.0.0/feature.xml"));
			assertNotNull(jar.getEntry("payload/mypalette/1.2/runtime/features/com.example.mypalette.runtime.feature_1.0.0/feature.xml"));
			// The manifest's Bundle-Version carries the full qualified version, not only 1.2.3.
			assertEquals("1.2.3.v2612171030", jar.getManifest().getMainAttributes().getValue("Bundle-Version"));
		}
		assertTrue(dirs.getOutputDir().resolve("features/com.tibco.eclipse.p2.mypalette.payload.feature_1.2.3.v2612171030.jar").toFile().isFile());
		String category = new String(Files.readAllBytes(dirs.getOutputDir().resolve("category.xml")));
		// The category name comes from the product name and its label from the product full name.
		assertTrue(category, category.contains("<category-def name=\"mypalette\" label=\"My Palette\"/>"));
	}
}
