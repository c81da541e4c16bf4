package com.tibco.eclipse.p2.devkit.installer.ant;

import com.tibco.eclipse.p2.devkit.installer.helper.SetupUtils;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/**
 * Runs the targets of the BusinessWorks ant script for the palette that SetupUtils describes.
 */
public class TIBCOAntTaskHelper {

	/**
	 * Copies the palette from the payload into the BW palettes home, links it as an external
	 * palette, then sets up the launch.
	 */
	public static void installRunitme() throws Exception {
		FileUtils.copyDirectoryToDirectory(new File(SetupUtils.findPluginPathFromPayload()),
				new File(SetupUtils.getTIBCOBwPalettesHome()));

		String pluginName = SetupUtils.getPluginFolderName();
		runTarget("create-ext-palette-link", "ext.palette.full.name", "Tibco BW6 Plugin " + pluginName,
				"ext.palette.short.name", pluginName, "ext.palette.package.name", "com.tibco.bw.palette",
				"ext.palette.location", SetupUtils.getPluginLocation());
		runTarget("setup-bwthor-launch");
	}

	/**
	 * Runs one target with the given property names and values, its output on the console.
	 */
	private static void runTarget(String target, String... properties) throws Exception {
		Project project = new Project();
		DefaultLogger logger = new DefaultLogger();
		logger.setOutputPrintStream(System.out);
		logger.setErrorPrintStream(System.err);
		logger.setMessageOutputLevel(Project.MSG_INFO);
		project.addBuildListener(logger);
		project.init();
		for (int i = 0; i < properties.length; i += 2) {
			project.setProperty(properties[i], properties[i + 1]);
		}
		ProjectHelper.configureProject(project, new File(SetupUtils.getBwAntBuildXmlPath()));
		project.executeTarget(target);
	}
}
