/*
 * Runs the command-line install and uninstall tool in separate JVM processes and checks what it
 * prints. The first test covers the help text and the argument checks. The second installs from a
 * packed installer and then uninstalls by palette name. Each run merges error into output and
 * waits for the process to exit, so the returned text is everything the tool printed.
 */
package com.tibco.tools.updatesite.devkit.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tibco.tools.updatesite.devkit.Palettes;
import com.tibco.tools.updatesite.devkit.utils.ZipHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PdkCommandLine ends with System.exit, so each run is a child JVM on the test class path.
 */
public class PdkCommandLineTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String run(String... args) throws Exception {
		// Same java binary and class path as the test JVM, so the child loads the same compiled
		// classes.
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), PdkCommandLine.class.getName()));
		command.addAll(Arrays.asList(args));
		// Error output is merged, so messages written to either stream end up in the one returned
		// string.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Reading to the end before waitFor keeps the child from blocking on a full output pipe.
		String output = new String(process.getInputStream().readAllBytes());
		process.waitFor();
		return output;
	}

	@Test
	public void printsHelpAndChecksArguments() throws Exception {
		assertTrue(run("-help").startsWith("PDK Runtime Installation Tool"));
		// With no action flag, this message is all the tool prints.
		assertEquals("An action must be specified: -ri or -ru", run().trim());
		// Each line expects the first missing option for the chosen action: -ri needs -p2 and -th,
		// and -ru needs -pname.
		assertEquals("P2 Installer location must be specified using -p2", run("-ri", "-th", "/nowhere").trim());
		assertEquals("Tibco home must be specified using -th", run("-ri", "-p2", "/nowhere").trim());
		assertEquals("Plugin Name must be specified using -pname", run("-ru", "-th", "/nowhere").trim());
	}

	@Test
	public void installsAndUninstallsFromP2Installer() throws Exception {
		File home = Palettes.tibcoHome(tmp.newFolder("home"));
		File plugins = tmp.newFolder("p2Installer", "plugins");
		ZipHelper.zipFile(Palettes.artifact(tmp.newFolder("payload"), "mypalette"),
				new File(plugins, "com.tibco.eclipse.p2.mypalette.payload_1.0.0.v1.jar"));
		// Only the payload jar is unpacked, whatever else the installer's plugins hold.
		ZipHelper.zipFile(tmp.newFolder("other"), new File(plugins, "com.example.other_1.0.0.jar"));
		File link = new File(home, "bw/6.5/links/mypalette.link");

		// -p2 gets the installer folder, which is the parent of plugins, not the plugins folder
		// itself.
		String output = run("-ri", "-th", home.getPath(), "-p2", plugins.getParent());
		assertTrue(output, output.contains("Installing runtime. P2 Installer Location: \"" + plugins.getParent() + "\""));
		assertTrue(output, output.endsWith("Success\n"));
		// The payload's product and version tree is copied under bw/palettes.
		assertTrue(new File(home, "bw/palettes/mypalette/1.0/design/features/com.example.mypalette.design.feature_1.0.0").isDirectory());
		// The link file holds only the path of the palette's version folder, with nothing after
		// it.
		assertEquals(new File(home, "bw/palettes/mypalette/1.0").getPath(), new String(Files.readAllBytes(link.toPath())));

		output = run("-ru", "-th", home.getPath(), "-pname", "mypalette");
		// The uninstall output must name both steps.
		assertTrue(output, output.contains("delete-ext-palette-link:") && output.contains("setup-bwthor-launch:"));
		assertTrue(output, output.endsWith("Success\n"));
		assertFalse(link.exists());
	}
}
