/*
 * Runs the install action end to end against a copy of the prepared TIBCO home. A payload holding
 * one feature must land under bw/palettes, and a link file must point at it. A second run, after
 * the bw/6.5 folder is deleted, must come back as an error status rather than as a thrown
 * exception.
 */
package com.tibco.eclipse.p2.devkit.installer.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IStatus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstallActionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void installsThePayloadIntoTheTibcoHome() throws Exception {
		File home = tmp.newFolder("home");
		FileUtils.copyDirectory(new File("../stubs/target/tibco-home"), home);
		// The folder under payload is named like the product id mypalette, and the test expects it
		// under bw/palettes with that same name and its 1.0 version folder.
		Path feature = tmp.getRoot().toPath().resolve("artifact/payload/mypalette/1.0/design/features/a_1.0.0");
		Files.createDirectories(feature);
		Files.write(feature.resolve("feature.xml"), "<feature id=\"a\" version=\"1.0.0\"/>".getBytes());
		// studio/3.6/eclipse lies three levels below home, which is the eclipse home that
		// InstallActionExample expects.
		String eclipseHome = new File(home, "studio/3.6/eclipse").getPath();

		IStatus status = InstallActionExample.run(tmp.getRoot() + "/artifact", eclipseHome, "mypalette");
		assertTrue(status.toString(), status.isOK());
		assertTrue(new File(home, "bw/palettes/mypalette/1.0/design/features/a_1.0.0/feature.xml").isFile());
		// The link file holds exactly the palette version folder path, with nothing around it.
		assertEquals(new File(home, "bw/palettes/mypalette/1.0").getPath(),
				new String(Files.readAllBytes(new File(home, "bw/6.5/links/mypalette.link").toPath())));

		// Without the BW ant script the action answers an error.
		FileUtils.deleteDirectory(new File(home, "bw/6.5"));
		// TibcoP2Action catches the failure and wraps it in a status whose message is prefixed
		// with the job name and " failed: ". The assertion therefore checks only the end of the
		// message.
		status = InstallActionExample.run(tmp.getRoot() + "/artifact", eclipseHome, "mypalette");
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertTrue(status.getMessage(), status.getMessage().endsWith("TIBCO BW ant script build.xml could not be found!"));
	}
}
