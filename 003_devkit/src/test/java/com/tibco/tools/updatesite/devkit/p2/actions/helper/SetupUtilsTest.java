/*
 * Tests the setup helpers that install operations share: the feature groups listed from a
 * palette's design folder, reading bundles.info, picking the newest BusinessWorks version of a
 * TIBCO home, and an operation log that leaves standard output usable. The descriptor and setup
 * utilities are installed through static setters, so each test sets the ones it needs before
 * calling.
 */
package com.tibco.tools.updatesite.devkit.p2.actions.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tibco.tools.updatesite.devkit.Palettes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URI;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SetupUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void listsTheFeatureGroupsOfTheDesignFolder() throws Exception {
		TibcoHomeDescriptor descriptor = new TibcoHomeDescriptor();
		// Palettes home is the temporary root, and the plugin folder name selects mypalette below
		// it.
		descriptor.setPalettesHome(tmp.getRoot().getPath());
		TibcoHomeDescriptor.setInstance(descriptor);
		SetupUtils.setInstance(new ConsoleSetupUtils());
		SetupUtils.getInstance().setPluginFolderName("mypalette");
		// The command-line variant is reached through its own getInstance and is given the same
		// folder name.
		CommandLineSetupUtils.getInstance().setPluginFolderName("mypalette");
		// No plugin folder yet: no feature groups.
		assertEquals("", SetupUtils.getInstance().calcFeatureGroups());
		assertEquals("", CommandLineSetupUtils.getInstance().calcFeatureGroups());
		// Features go under mypalette/1.0, in a design or runtime folder inside the version
		// folder.
		Path version = tmp.getRoot().toPath().resolve("mypalette/1.0");
		Palettes.feature(version, "design", "a.design.feature");
		Palettes.feature(version, "design", "b.design.feature");
		// This runtime feature must not appear: only features from the design folder become
		// feature groups.
		Palettes.feature(version, "runtime", "c.runtime.feature");

		// Each group is the feature id plus .feature.group, joined by commas; the result is
		// compared as a set because folder listing order is not fixed.
		assertEquals(new HashSet<String>(Arrays.asList("com.example.a.design.feature.feature.group", "com.example.b.design.feature.feature.group")),
				new HashSet<String>(Arrays.asList(SetupUtils.getInstance().calcFeatureGroups().split(","))));
	}

	@Test
	public void readsTheBundlesOfBundlesInfo() throws Exception {
		// A header line, then two bundles, each as name, version, location, start level and
		// started flag.
		String info = "#version=1\n"
				+ "org.eclipse.osgi,3.18.600,plugins/org.eclipse.osgi_3.18.600.jar,-1,true\n"
				+ "com.example.a,1.0.0,plugins/com.example.a_1.0.0.jar,4,false\n";
		URI installArea = new File("/opt/studio/eclipse/").toURI();
		List<BundleInfo> bundles = EclipseSetupUtils.readConfiguration(new ByteArrayInputStream(info.getBytes()), installArea);

		assertEquals(2, bundles.size());
		// Order follows the file, so index 1 is the second bundle line.
		BundleInfo a = bundles.get(1);
		assertEquals("com.example.a", a.getSymbolicName());
		assertEquals("1.0.0", a.getVersion());
		// Start level 4 and the false started flag carry over through the copy constructor.
		assertEquals(4, a.getStartLevel());
		assertFalse(a.isMarkedAsStarted());
		assertTrue(bundles.get(0).isMarkedAsStarted());
		// Resolving the location against the base location gives the jar inside the install area.
		assertEquals(installArea.resolve("plugins/com.example.a_1.0.0.jar"), a.getBaseLocation().resolve(a.getLocation()));
	}

	@Test
	public void takesTheHighestBwVersionOfTheTibcoHome() throws Exception {
		File home = tmp.newFolder("home");
		// Java and palettes folders exist, but there is no version folder under bw yet.
		new File(home, "tibcojre64/17/bin").mkdirs();
		new File(home, "bw/palettes").mkdirs();
		try {
			TibcoHomeDescriptorCommandLineFactory.create(home.getPath());
			fail("a home without a BW version folder was accepted");
		} catch (RuntimeException e) {
			// Without a version folder under bw, the factory fails with this message.
			assertEquals("BusinessWorks location could not be determined", e.getMessage());
		}
		new File(home, "bw/6.4").mkdirs();
		new File(home, "bw/6.9").mkdirs();
		// 6.10 must win over 6.9, so versions are compared by their numbers, not as text.
		new File(home, "bw/6.10").mkdirs();

		TibcoHomeDescriptor descriptor = TibcoHomeDescriptorCommandLineFactory.create(home.getPath());
		assertEquals(new File(home, "bw/6.10").getPath(), descriptor.getBwHome());
		// build.xml and the java command are derived from the chosen bw version folder and the
		// tibcojre64 version folder.
		assertEquals(new File(home, "bw/6.10/scripts/build.xml").getPath(), descriptor.getBuildXmlLocation());
		assertEquals(new File(home, "bw/palettes").getPath(), descriptor.getPalettesHome());
		assertEquals(new File(home, "tibcojre64/17/bin/java").getPath(), descriptor.getJavaCommand());
	}

	@Test
	public void operationsLeaveStandardOutputOpen() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Standard output is swapped for a buffer, to capture what the operations write and
		// whether later prints still arrive.
		System.setOut(new PrintStream(bytes, true));
		try {
			// Success logging from one variant and failure logging from the command-line variant
			// both run against the swapped stream.
			new ConsoleSetupUtils().logOpSuccess("install");
			CommandLineSetupUtils.getInstance().logOpFailure("uninstall");
			// If an operation had closed standard output, this line would be lost and the final
			// check would fail.
			System.out.println("after");
		} finally {
			// Restored in finally, so a failure does not leave the buffer as standard output for
			// later tests.
			System.setOut(out);
		}
		assertTrue(bytes.toString(), bytes.toString().contains("<<< uninstall failed") && bytes.toString().endsWith("after\n"));
	}
}
