/*
 * Checks how SetupUtil picks the TIBCO home from the environments file under user.home, and where
 * it expects the BW ant script to be.
 */
package com.tibco.tools.updatesite.devkit.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SetupUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void findsTheTibcoHomeThatHasAPublisher() throws Exception {
		File user = tmp.newFolder("user");
		// The environments file is looked up under user.home, which is set JVM-wide to an empty
		// folder so that the first lookup fails.
		System.setProperty("user.home", user.getPath());
		try {
			SetupUtil.getTibcoHome();
			fail("found a TIBCO home without an environments file");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("Environment File for TIBCO Installations does not exist"));
		}

		// bare is listed first but has no publisher folder, so the lookup must pass over it and
		// take home. It must do so even though home sits inside a group element and its path is
		// written with backslashes.
		File bare = tmp.newFolder("bare");
		File home = tmp.newFolder("home");
		new File(home, SetupUtil.PUBLISHER_HOME).mkdirs();
		new File(user, ".TIBCOEnvInfo").mkdir();
		Files.write(new File(user, ".TIBCOEnvInfo/_envInfo.xml").toPath(), ("<TIBCOEnvironments>"
				+ "<environment name=\"bare\" location=\"" + bare + "\"/>"
				+ "<group><environment name=\"home\" location=\"" + home.getPath().replace('/', '\\') + "\"/></group>"
				+ "</TIBCOEnvironments>").getBytes());

		assertEquals(home.getPath(), SetupUtil.getTibcoHome());
		assertEquals(new File(home, SetupUtil.PUBLISHER_HOME).getPath(), SetupUtil.getPublisherHome());
	}

	@Test
	public void findsTheAntScriptOfTheBw6Folder() throws Exception {
		// A bw folder with only palettes in it has no version folder, so no script location is
		// found.
		File bw = tmp.newFolder("bw");
		new File(bw, "palettes").mkdir();
		try {
			SetupUtil.getBwAntBuildXmlLocation(bw.getPath());
			fail("found an ant script without a BW 6 folder");
		} catch (Exception e) {
			assertEquals("TIBCO BW ant script build.xml could not be found!", e.getMessage());
		}
		// Once the 6.5 folder exists, the script is expected at 6.5/scripts/build.xml; the file
		// itself need not exist for the path to be returned.
		new File(bw, "6.5").mkdir();
		assertEquals(new File(bw, "6.5/scripts/build.xml").getPath(), SetupUtil.getBwAntBuildXmlLocation(bw.getPath()));
	}
}
