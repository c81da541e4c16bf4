/*
 * Installs a packaged palette. It finds the payload jar under the input's plugins folder and
 * unzips it into the user home. It copies the first plugin folder inside its "payload" folder into
 * <tibcoHome>/bw/palettes. It then runs two Ant targets from the installation's build file, one to
 * link the palette and one to set up launch. The run stops with an Exception if the plugins
 * folder, the plugin folder or the home folder is missing.
 */
package com.tibco.tools.updatesite.devkit.actions;

import com.tibco.tools.updatesite.devkit.model.GenerateSiteConfig;
import com.tibco.tools.updatesite.devkit.p2.actions.anttargets.AntTaskRunner;
import com.tibco.tools.updatesite.devkit.p2.actions.helper.FileOperations;
import com.tibco.tools.updatesite.devkit.utils.SetupUtil;
import com.tibco.tools.updatesite.devkit.utils.ZipHelper;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.WildcardFileFilter;

public class RuntimeInstallAction implements IToolsAction {

	private static final String SETUP_BWTHOR_LAUNCH = "setup-bwthor-launch";
	private static final String CREATE_EXT_PALETTE_LINK = "create-ext-palette-link";

	@Override
	public void run(ToolsContext context) throws Exception {
		GenerateSiteConfig config = context.get(GenerateSiteConfig.class);

		String tibcoHome = config.getTibcoHome();

		String inputDir = config.getInputDir();

		final Path inputPath = Paths.get(inputDir);

		File p2PluginsDir = inputPath.resolve("plugins").toFile();

		if (!p2PluginsDir.exists()) {
			throw new Exception("The P2 plugin directory does not exist");
		}

		// A matching name is, for example, com.tibco.eclipse.p2.x.payload_1.0.jar; with a null
		// directory filter only the top level of plugins is searched.
		IOFileFilter fileFilter = new WildcardFileFilter(
				"com.tibco.eclipse.p2.*.payload_*.jar");

		Collection<File> fs = FileUtils.listFiles(p2PluginsDir, fileFilter,
				null);

		// Only the first file in the listing is used.
		File payload = fs.iterator().next();

		Path userHome = Paths.get(System.getProperty("user.home"));

		// Strips ".jar", so ...payload_1.0.jar unzips into <user.home>/...payload_1.0.
		String payloadDir = payload.getName().substring(
				0,
				payload.getName().length()
						- ".jar".length());

		File userHomePL = userHome.resolve(payloadDir).toFile();

		// A folder left from an earlier run is removed so the unzip starts empty.
		if (userHomePL.exists()) {
			FileOperations.deleteFolder(userHomePL, false);
		}
		userHomePL.deleteOnExit();

		ZipHelper.unZipFile(payload, userHomePL);
		// deleteOnExit removes only empty folders, so the unzipped files are registered too.
		FileUtils.forceDeleteOnExit(userHomePL);

		File pluginDir = null;

		File targetPayload = userHomePL.toPath().resolve("payload").toFile();

		// Takes the first subfolder in listing order as the plugin.
		for (File plugin : targetPayload.listFiles()) {
			if (plugin.isDirectory()) {
				pluginDir = plugin;
				break;
			}
		}

		if (pluginDir == null || !pluginDir.exists()) {
			throw new Exception("The plugin directory does not exist");
		}

		File tibcoHomeDir = new File(tibcoHome);
		if (!tibcoHomeDir.exists()) {
			throw new Exception("The Tibco home does not exist");
		}

		// copy to the bw palettes dir.
		Path bwPalette = tibcoHomeDir.toPath().resolve("bw/palettes");

		// The plugin folder is copied as a subfolder, giving bw/palettes/<pluginName>.
		FileUtils.copyDirectoryToDirectory(pluginDir, bwPalette.toFile());

		FileOperations.deleteFolder(userHomePL, false);

		String antXmlPath = SetupUtil.getBwAntBuildXmlLocation(tibcoHomeDir
				.toPath().resolve("bw").toString());
		String pluginLocation = null;
		// The first entry under bw/palettes/<pluginName> is taken as the palette location; if that
		// folder is empty, the location stays null.
		for (File version : bwPalette.resolve(pluginDir.getName()).toFile()
				.listFiles()) {
			pluginLocation = version.getAbsolutePath();
			break;
		}
		// The link is created before launch setup runs.
		runCreateExtPaletteLink(pluginDir.getName(), antXmlPath, pluginLocation);

		runSetupBwthorLaunch(antXmlPath);
	}

	@Override
	public boolean isEnabled(ToolsContext context) {
		return true;
	}

	private void runCreateExtPaletteLink(String pluginName, String bwAntBuildXmlPath,
			String pluginLocation) throws Exception {
		File buildFile = new File(bwAntBuildXmlPath);
		AntTaskRunner runner = new AntTaskRunner();
		runner.setBuildFile(buildFile);
		runner.setBuildTarget(CREATE_EXT_PALETTE_LINK);
		// The full name adds a fixed prefix to the plugin folder name, and the short name is the
		// bare folder name.
		runner.setProperties("ext.palette.full.name", "Tibco BW6 Plugin " + pluginName);
		runner.setProperties("ext.palette.short.name", pluginName);
		runner.setProperties("ext.palette.package.name", "com.tibco.bw.palette");
		runner.setProperties("ext.palette.location", pluginLocation);
		runner.runTask();
	}

	private void runSetupBwthorLaunch(String bwAntBuildXmlPath) throws Exception {
		File buildFile = new File(bwAntBuildXmlPath);
		AntTaskRunner runner = new AntTaskRunner();
		runner.setBuildFile(buildFile);
		runner.setBuildTarget(SETUP_BWTHOR_LAUNCH);
		runner.runTask();
	}

}
