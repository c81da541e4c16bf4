/*
 * Checks two steps of site building through PaletteActionHelper. The first copies release units
 * into an output folder, adding that folder's ext/p2.inf only to design features, whether they are
 * folders or jars. The second builds the site model, whose written site.xml lists each design
 * feature under one category labelled with the product's full name.
 */
package com.tibco.tools.updatesite.devkit.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tibco.tools.updatesite.devkit.model.GenerateSiteConfig;
import com.tibco.tools.updatesite.devkit.model.ReleaseUnit;
import com.tibco.tools.updatesite.devkit.model.Site;
import com.tibco.tools.updatesite.devkit.utils.JarUtil;
import com.tibco.tools.updatesite.devkit.utils.SiteUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.jar.JarFile;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PaletteActionHelperTest {

	/**
	 * Feature folders of the sample release units. ReleaseUnit looks for their plug-ins in the
	 * plugins folder beside each features folder.
	 */
	private static final String DESIGN = "src/test/resources/rus/design/features/com.example.mypalette.design.feature_1.0.0";
	private static final String RUNTIME = "src/test/resources/rus/runtime/features/com.example.mypalette.runtime.feature_1.0.0";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void addsExtP2InfToDesignFeaturesOnly() throws Exception {
		// ext/p2.inf under the output folder is the file that copyReleaseUnits adds to design
		// features.
		Path out = tmp.newFolder("out").toPath();
		Files.createDirectories(out.resolve("ext"));
		Files.write(out.resolve("ext/p2.inf"), "requires.0.name = x".getBytes());
		// A second design feature, packed as a jar from the same feature.xml. Its file name
		// differs from the id inside, and the copy keeps the file name.
		File jarred = new File(tmp.newFolder("features"), "com.example.jarred.design.feature_1.0.0.jar");
		File jarSource = tmp.newFolder("com.example.jarred.design.feature_1.0.0");
		FileUtils.copyFile(new File(DESIGN, "feature.xml"), new File(jarSource, "feature.xml"));
		JarUtil.createJarFile(jarSource, jarred);

		PaletteActionHelper.copyReleaseUnits(out, Arrays.asList(new ReleaseUnit(new File(DESIGN).getCanonicalPath()),
				new ReleaseUnit(jarred.getPath()), new ReleaseUnit(new File(RUNTIME).getCanonicalPath())));

		assertTrue(Files.exists(out.resolve("features/com.example.mypalette.design.feature_1.0.0/p2.inf")));
		// The runtime feature must not get the p2.inf.
		assertFalse(Files.exists(out.resolve("features/com.example.mypalette.runtime.feature_1.0.0/p2.inf")));
		try (JarFile jar = new JarFile(out.resolve("features/com.example.jarred.design.feature_1.0.0.jar").toFile())) {
			assertNotNull(jar.getEntry("p2.inf"));
		}
		// Plug-ins of the features land in plugins as jars named <id>_<version>.jar.
		assertTrue(Files.exists(out.resolve("plugins/com.example.mypalette.design_1.0.0.jar")));
		assertTrue(Files.exists(out.resolve("plugins/com.example.mypalette.runtime_1.0.0.jar")));
	}

	@Test
	public void writesDesignFeaturesIntoSiteXml() throws Exception {
		GenerateSiteConfig config = new GenerateSiteConfig();
		config.setProductFullName("My Palette");
		// Only the product's full name is set, and it becomes the label of the category-def.
		Site site = PaletteActionHelper.buildSiteModel(config,
				Collections.singletonList(new ReleaseUnit(new File(DESIGN).getCanonicalPath())));
		File siteXml = tmp.newFile("site.xml");
		SiteUtil.writeSiteXml(site, siteXml);

		// Every run of whitespace is folded to one space, so the check does not depend on the
		// writer's indentation or line breaks.
		String xml = new String(Files.readAllBytes(siteXml.toPath())).replaceAll("\\s+", " ");
		assertTrue(xml, xml.contains("<feature url=\"features/com.example.mypalette.design.feature_1.0.0.jar\""
				+ " id=\"com.example.mypalette.design.feature\" version=\"1.0.0\"> <category name=\"design_features_category\"/> </feature>"));
		assertTrue(xml, xml.contains("<category-def name=\"design_features_category\" label=\"My Palette\"/>"));
		// Reading the written file back yields the single feature, so the file can be read in
		// again.
		assertEquals(1, SiteUtil.readSiteXml(siteXml).getFeature().size());
	}
}
