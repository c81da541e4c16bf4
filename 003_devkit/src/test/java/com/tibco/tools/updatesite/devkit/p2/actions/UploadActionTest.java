/*
 * Runs the upload and deploy actions through UploadActionExample against a copy of the stubs
 * module's TIBCO home and an unpacked payload. It checks that each returned status is OK and that
 * the design feature lands under bw/palettes.
 */
package com.tibco.tools.updatesite.devkit.p2.actions;

import static org.junit.Assert.assertTrue;

import com.tibco.tools.updatesite.devkit.Palettes;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UploadActionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void uploadsThePaletteIntoTheTibcoHome() throws Exception {
		File home = Palettes.tibcoHome(tmp.newFolder("home"));
		File artifact = Palettes.artifact(tmp.newFolder("artifact"), "mypalette");

		for (IStatus status : UploadActionExample.run(artifact.getPath(), home.getPath())) {
			// The status text is the assertion message, so a failing step shows its own status.
			assertTrue(status.toString(), status.isOK());
		}
		assertTrue(new File(home, "bw/palettes/mypalette/1.0/design/features/com.example.mypalette.design.feature_1.0.0/feature.xml").isFile());
	}
}
