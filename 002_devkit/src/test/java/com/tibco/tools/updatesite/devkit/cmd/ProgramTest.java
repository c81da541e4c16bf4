/*
 * Drives Program.main the way a user runs it on the command line. buildSite builds one update site
 * from the sample release units, and the tests then read that site's jars and the captured log.
 * They also install and uninstall the runtime in a copy of the prepared TIBCO home, and check the
 * usage text and argument errors. All fields are static and shared, so every test relies on
 * buildSite having run once first.
 */
package com.tibco.tools.updatesite.devkit.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.jar.JarFile;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * createups as a user runs it: a site built from the sample release units, then installed into
 * and uninstalled from a copy of the stand-in TIBCO home.
 */
public class ProgramTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A copy of the prepared TIBCO home, shared by every test of the class.
	 */
	private static File home;
	/**
	 * buildSite only names this folder; the Program run fills it, and later tests read it.
	 */
	private static File site;
	/**
	 * Collects everything that is logged through the log4j root logger. It is never cleared, so
	 * its text grows across tests and each assertion searches all of it.
	 */
	private static StringWriter log = new StringWriter();

	@BeforeClass
	public static void buildSite() throws Exception {
		// The appender is added before any Program run, so the publisher command line that Program
		// logs is captured.
		Logger.getRootLogger().addAppender(new WriterAppender(new SimpleLayout(), log));
		home = tmp.newFolder("home");
		FileUtils.copyDirectory(new File("../stubs/target/tibco-home"), home);
		site = new File(tmp.getRoot(), "site");
		// The payload is unpacked into the user home during install.
		System.setProperty("user.home", tmp.newFolder("user").getPath());
		// Arguments as a user passes them. The -e value points at the p2 eclipse touchpoint bundle
		// inside the home's bundle pool.
		Program.main(new String[] { "-i", "src/test/resources/rus", "-o", site.getPath(), "-pf", "My Palette", "-p",
				"mypalette", "-v", "1.0.0", "-e",
				home + "/eclipse-platform/bundlepool/1.0/org.eclipse.equinox.p2.touchpoint.eclipse" });
	}

	@Test
	public void buildsUpdateSiteWithPayloadPlugin() throws Exception {
		// Every entry of features and plugins must be a jar file; an unpacked folder fails this
		// loop.
		for (String folder : new String[] { "features", "plugins" }) {
			for (File f : new File(site, folder).listFiles()) {
				assertTrue(f.getName(), f.isFile() && f.getName().endsWith(".jar"));
			}
		}
		assertFalse(new File(site, "site.xml").exists());
		assertTrue(log.toString().contains("org.eclipse.equinox.launcher_1.0.0.jar -application org.eclipse.equinox.p2.publisher.UpdateSitePublisher"));
		// The repositories are the output folder's file URI, and the publisher's output is logged.
		assertTrue(log.toString().contains("-metadataRepository " + site.toURI() + " -artifactRepository " + site.toURI() + " "));
		assertTrue(log.toString().contains("Stand-in launcher: application org.eclipse.equinox.p2.publisher.UpdateSitePublisher"));

		// The payload jar name ends in .v followed by digits, so it is matched by pattern, and
		// exactly one such jar is expected.
		File[] payloads = new File(site, "plugins").listFiles((dir, name) -> name.matches("com\\.tibco\\.eclipse\\.p2\\.mypalette\\.payload_1\\.0\\.0\\.v\\d+\\.jar"));
		assertEquals(1, payloads.length);
		try (JarFile jar = new JarFile(payloads[0])) {
			assertEquals("com.tibco.eclipse.p2.mypalette.payload", jar.getManifest().getMainAttributes().getValue("Bundle-SymbolicName"));
			// The payload keeps the layout payload/<product>/<version>/design or runtime/...
			// inside the jar. The installer copies that product folder into bw/palettes.
			assertNotNull(jar.getEntry("payload/mypalette/1.0.0/design/features/com.example.mypalette.design.feature_1.0.0/feature.xml"));
			assertNotNull(jar.getEntry("payload/mypalette/1.0.0/runtime/plugins/com.example.mypalette.runtime_1.0.0.jar"));
			// p2 hands the unpacked payload to the installer bundle's "Install payload" action.
			String p2inf = new String(jar.getInputStream(jar.getEntry("META-INF/p2.inf")).readAllBytes());
			// This instruction must stay in step with TibcoP2Action. It resolves the "@artifact"
			// value to the unpacked folder and reads the product as the "productID" parameter.
			assertTrue(p2inf, p2inf.contains("instructions.install = com.tibco.eclipse.p2.devkit.installer.install(artifact:@artifact,productID:mypalette);"));
		}
		// The design feature requires the payload through the p2.inf of the templates.
		try (JarFile jar = new JarFile(new File(site, "features/com.example.mypalette.design.feature_1.0.0.jar"))) {
			assertNotNull(jar.getEntry("p2.inf"));
		}
	}

	@Test
	public void installsAndUninstallsTheRuntime() throws Exception {
		File link = new File(home, "bw/6.5/links/mypalette.link");
		// An install needs only the TIBCO home and the built site. No -p or -v is passed here.
		Program.main(new String[] { "-ri", "install", "-th", home.getPath(), "-i", site.getPath() });
		assertTrue(new File(home, "bw/palettes/mypalette/1.0.0/design/features").isDirectory());
		// The link holds the full version folder path, 1.0.0 here, because this payload's version
		// folder is 1.0.0.
		assertEquals(new File(home, "bw/palettes/mypalette/1.0.0").getPath(), new String(Files.readAllBytes(link.toPath())));

		// Uninstall takes the product id and version in place of the site.
		Program.main(new String[] { "-ri", "uninstall", "-th", home.getPath(), "-p", "mypalette", "-v", "1.0.0" });
		assertFalse(link.exists());
		assertFalse(new File(home, "bw/palettes/mypalette").exists());

		// Once the first uninstall has removed the palette, a second one must throw, naming the
		// home in its message.
		try {
			Program.main(new String[] { "-ri", "uninstall", "-th", home.getPath(), "-p", "mypalette", "-v", "1.0.0" });
			fail("an absent product was uninstalled");
		} catch (Exception e) {
			assertEquals("The product does not exist in " + home.getPath(), e.getMessage());
		}
	}

	@Test
	public void printsUsageAndChecksArguments() throws Exception {
		// Program prints its usage to System.out when it gets no arguments, so the stream is
		// swapped out and then restored in finally.
		PrintStream out = System.out;
		ByteArrayOutputStream usage = new ByteArrayOutputStream();
		System.setOut(new PrintStream(usage, true));
		try {
			Program.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(usage.toString().startsWith("usage: createups [OPTIONS] -i input -o output"));

		// -v is left out. The run is refused with a logged message, no output folder is created,
		// and main returns normally.
		File output = new File(tmp.getRoot(), "unversioned");
		Program.main(new String[] { "-i", "src/test/resources/rus", "-o", output.getPath(), "-pf", "My Palette", "-p", "mypalette" });
		assertTrue(log.toString().contains("Product version must not be empty."));
		assertFalse(output.exists());

		// A -ri value other than install or uninstall is logged as an error, and main still
		// returns normally.
		Program.main(new String[] { "-ri", "maybe", "-th", home.getPath() });
		assertTrue(log.toString().contains("The -ri parameter value is incorrect."));
	}
}
