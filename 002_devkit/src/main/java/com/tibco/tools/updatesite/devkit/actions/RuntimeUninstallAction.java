/*
 * Removes an installed palette. It checks that <tibcoHome>/bw/palettes/<product>/<version> exists,
 * runs the Ant target that deletes the palette link, and reruns launch setup. Then it deletes the
 * product's palette folder. desyncMachineModel is not called by run.
 */
package com.tibco.tools.updatesite.devkit.actions;

import com.tibco.tools.updatesite.devkit.model.GenerateSiteConfig;
import com.tibco.tools.updatesite.devkit.p2.actions.anttargets.AntTaskRunner;
import com.tibco.tools.updatesite.devkit.p2.actions.helper.FileOperations;
import com.tibco.tools.updatesite.devkit.utils.SetupUtil;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

public class RuntimeUninstallAction implements IToolsAction {
	private static final String DESYNC_MACHINE_MODEL = "desync-machine-model";
	private static final String DELETE_EXT_PALETTE_LINK = "delete-ext-palette-link";
	private static final String SETUP_BWTHOR_LAUNCH = "setup-bwthor-launch";
	@Override
	public void run(ToolsContext context) throws Exception {
		GenerateSiteConfig config = context.get(GenerateSiteConfig.class);

		String tibcoHome = config.getTibcoHome();
		String productName = config.getProductName();
		String productVersion = config.getProductVersion();
				
		String bwAntBuildXml = SetupUtil.getBwAntBuildXmlLocation(Paths.get(tibcoHome)
				.resolve("bw").toString());

		Path tibcoHomePath = Paths.get(tibcoHome); 
		
		// For product foo at version 1.0, the path checked is bw/palettes/foo/1.0.
		Path palettePath = tibcoHomePath.resolve("bw/palettes/" + productName + "/" + productVersion);
		if (!palettePath.toFile().exists()) {
			throw new Exception("The product does not exist in " + tibcoHome);
		}
		
		// The short name passed here is the product name, so it has to equal the plugin folder
		// name used as the short name at install.
		deleteExtPaletteLink(productName, bwAntBuildXml);
		
		setupBwthorLaunch(bwAntBuildXml);
		
		// This deletes bw/palettes/<product> as a whole, including every version below it, not
		// only the version that was checked.
		FileOperations.deleteFolder(tibcoHomePath.resolve("bw/palettes").resolve(productName).toFile(),false);
	}

	@Override
	public boolean isEnabled(ToolsContext context) {
		return true;
	}

	/**
	 * Passes tibco.home to the Ant target; it is protected and left for callers other than run.
	 */
	protected void desyncMachineModel(String tibcoHome, String bwAntBuildXml)
			throws Exception {
		File buildFile = new File(bwAntBuildXml);
		AntTaskRunner runner = new AntTaskRunner();
		runner.setBuildFile(buildFile);
		runner.setBuildTarget(DESYNC_MACHINE_MODEL);
		runner.setProperties("tibco.home", tibcoHome);
		runner.runTask();
	}

	protected void deleteExtPaletteLink(String productId, String bwAntBuildXml)
			throws Exception {
		File buildFile = new File(bwAntBuildXml);
		AntTaskRunner runner = new AntTaskRunner();
		runner.setBuildFile(buildFile);
		runner.setBuildTarget(DELETE_EXT_PALETTE_LINK);
		runner.setProperties("ext.palette.short.name",
				productId);
		runner.setProperties("ext.palette.package.name",
				"com.tibco.bw.palette");
		runner.runTask();
	}

	protected void setupBwthorLaunch(String bwAntBuildXml) throws Exception {
		File buildFile = new File(bwAntBuildXml);
		AntTaskRunner runner = new AntTaskRunner();
		runner.setBuildFile(buildFile);
		runner.setBuildTarget(SETUP_BWTHOR_LAUNCH);
		runner.runTask();
	}

}
