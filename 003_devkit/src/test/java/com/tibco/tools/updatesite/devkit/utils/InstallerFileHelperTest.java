/*
 * Tests InstallerFileHelper's search helpers and its publisher call. It checks which zip archives
 * count as installer archives, pattern and regex file search at any depth, and that the
 * features-and-bundles publisher gets the output folder's file URI for both repositories. A helper
 * writes zip files with empty entries, since only the entry names matter to the search.
 */
package com.tibco.tools.updatesite.devkit.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tibco.tools.updatesite.devkit.p2.actions.helper.SetupUtils;
import com.tibco.tools.updatesite.devkit.p2.actions.helper.TibcoHomeDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstallerFileHelperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes a zip holding the given entry names, each empty; a name ending in a slash is a folder
	 * entry.
	 */
	private File zip(String path, String... entries) throws Exception {
		File file = new File(tmp.getRoot(), path);
		file.getParentFile().mkdirs();
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file))) {
			for (String entry : entries) {
				zos.putNextEntry(new ZipEntry(entry));
				zos.closeEntry();
			}
		}
		return file;
	}

	@Test
	public void findsUniversalInstallerArchivesOnly() throws Exception {
		// Expected to count: a top-level assemblies folder entry and a top-level product.silent,
		// found even two folders down.
		File nested = zip("a/b/pfi.zip", "assemblies/", "assemblies/x.xml", "product.silent");
		// Expected to be rejected; it differs from the accepted archive by also holding setup.exe.
		zip("launcher.zip", "assemblies/", "product.silent", "setup.exe");
		// Expected to be rejected: assemblies appears only as part of a file path, with no folder
		// entry of its own.
		zip("nodirectory.zip", "assemblies/x.xml", "product.silent");
		// Expected to be rejected: product.silent is not at the top level.
		zip("deep.zip", "assemblies/", "x/product.silent");

		assertEquals(Collections.singletonList(nested), InstallerFileHelper.findZipFiles(tmp.getRoot().toPath()));
		// With an entry named setup.command in the folder, that name is returned as the bin file.
		assertEquals("setup.command", InstallerFileHelper.getBinFileName(tmp.newFolder("pfi", "setup.command").getParentFile()));
	}

	@Test
	public void findsFilesByPatternAtAnyDepth() throws Exception {
		new File(tmp.newFolder("x", "y"), "product_a_FeatureConfig1.xml").createNewFile();
		new File(tmp.getRoot(), "x/b.c").createNewFile();
		new File(tmp.getRoot(), "x/b.cd").createNewFile();

		// A glob star matches any text within a name, and the search goes into sub-folders.
		assertEquals("product_a_FeatureConfig1.xml", InstallerFileHelper.findFile(tmp.getRoot(), "product_*_FeatureConfig*.xml").getName());
		assertNull(InstallerFileHelper.findFile(tmp.getRoot(), "*.jar"));
		// The regex must match the whole name: b.cd is left out even though it starts with b.c.
		assertEquals(Collections.singletonList(new File(tmp.getRoot(), "x/b.c")), InstallerFileHelper.findFileRegex(tmp.getRoot(), ".*\\.(a|c)"));
		assertTrue(InstallerFileHelper.findProductFeatureConfig(new File(tmp.getRoot(), "x/y")) != null);
		// Searched from x, the config one folder down is not found, so this lookup does not
		// descend.
		assertFalse(InstallerFileHelper.findProductFeatureConfig(new File(tmp.getRoot(), "x")) != null);
	}

	@Test
	public void publishesIntoTheOutputFolderByFileUri() throws Exception {
		File output = tmp.newFolder("p2Installer");
		TibcoHomeDescriptor descriptor = new TibcoHomeDescriptor();
		descriptor.setJavaCommand(new File(System.getProperty("java.home"), "bin/java").getPath());
		// The launcher jar comes from the TIBCO home that the stubs module lays out.
		descriptor.setP2DirectorEquinoxLocation(new File("../stubs/target/tibco-home/eclipse-platform/bundlepool/1.0/org.eclipse.equinox.p2.touchpoint.eclipse/plugins/org.eclipse.equinox.launcher_1.0.0.jar").getAbsolutePath());
		TibcoHomeDescriptor.setInstance(descriptor);
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// A SetupUtils whose log goes to a buffer, so the publisher command line it prints can be
		// checked.
		SetupUtils.setInstance(new SetupUtils() {
			@Override
			protected PrintStream[] initLogStreams() {
				return new PrintStream[] { new PrintStream(log, true) };
			}
		});

		InstallerFileHelper.execFeaturesAndBundlesPublisher(output.getPath());
		// Both repositories get the same file URI of the output folder, followed by further
		// arguments.
		assertTrue(log.toString(), log.toString().contains("-metadataRepository " + output.toURI() + " -artifactRepository " + output.toURI() + " "));
	}
}
