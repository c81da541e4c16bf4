/*
 * Installs a palette runtime from a p2 installer folder. It finds the payload jar under that
 * folder's plugins directory and unpacks it into a temporary directory. It then copies the first
 * plugin folder it finds under payload into the bw/palettes directory of the TIBCO home. It reads
 * a GenerateSiteConfig already held by the context and the TIBCO home from the TibcoHomeDescriptor
 * singleton, so both must be set before run is called. InstallTask then creates the external
 * palette link and sets up the launch.
 */
package com.tibco.tools.updatesite.devkit.actions;

import com.tibco.tools.updatesite.devkit.model.GenerateSiteConfig;
import com.tibco.tools.updatesite.devkit.p2.actions.anttargets.InstallTask;
import com.tibco.tools.updatesite.devkit.p2.actions.helper.EclipseSetupUtils;
import com.tibco.tools.updatesite.devkit.p2.actions.helper.FileOperations;
import com.tibco.tools.updatesite.devkit.p2.actions.helper.TibcoHomeDescriptor;
import com.tibco.tools.updatesite.devkit.utils.ZipHelper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.WildcardFileFilter;

public class RuntimeInstallAction implements IToolsAction{

	@Override
	public void run(ToolsContext context) throws Exception {

		GenerateSiteConfig config = context.get(GenerateSiteConfig.class);
		String tibcoHome = TibcoHomeDescriptor.getInstance().getTibcoHome();
		
		String inputDir = config.getSiteOutputDir();
		Path inputPath = Paths.get(inputDir);
		
		File p2PluginsDir = inputPath.resolve("plugins").toFile();
		if (!p2PluginsDir.exists())
		{
			throw new Exception("The P2 plugin directory does not exist");
		}
		
		IOFileFilter fileFilter = new WildcardFileFilter("com.tibco.eclipse.p2.*.payload_*.jar");
		
		// A null directory filter keeps the search to the plugins directory itself; if no jar
		// matches, next() on the empty collection throws NoSuchElementException.
		Collection<File> payloads = FileUtils.listFiles(p2PluginsDir, fileFilter, null);
		File payload = payloads.iterator().next();
		
		// Strips the extension to name the unpack folder, e.g.
		// com.tibco.eclipse.p2.Example.payload_1.0.jar becomes
		// com.tibco.eclipse.p2.Example.payload_1.0.
		String payloadDir = payload.getName().substring(0, payload.getName().length() - ".jar".length());
		
		Path tempDir = Files.createTempDirectory("tibco_pdk_rumtimeInstall");
		tempDir.toFile().deleteOnExit();
		
		File tempDirFile = tempDir.resolve(payloadDir).toFile();
		if (tempDirFile.exists())
		{
			FileOperations.deleteFolder(tempDirFile, false);
		}
		tempDirFile.deleteOnExit();
		
		ZipHelper.unZipFile(payload, tempDirFile);
		// deleteOnExit removes only empty folders, so the unzipped files are registered too.
		FileUtils.forceDeleteOnExit(tempDirFile);
		File pluginDir = null;
		
		File targetPayload =  tempDirFile.toPath().resolve("payload").toFile();
		// Takes the first subdirectory that listFiles returns; that order is not defined, so with
		// several folders the one chosen can vary.
		for (File plugin : targetPayload.listFiles())
		{
			if (plugin.isDirectory())
			{
				pluginDir = plugin;
				break;
			}
		}
		
		// The payload path is recorded even when no plugin folder is found below.
		EclipseSetupUtils.getInstance().setPayloadPath(targetPayload.toPath());
		
		if (pluginDir != null && pluginDir.exists())
		{
			File tibcoHomeDir = new File(tibcoHome);
			if (!tibcoHomeDir.exists())
			{
				throw new Exception("The Tibco home does not exist");
			}
			
			Path bwPalette = tibcoHomeDir.toPath().resolve("bw/palettes");
			
			FileUtils.copyDirectoryToDirectory(pluginDir, bwPalette.toFile());
			
			InstallTask task = new InstallTask();
			task.createExtPaletteLink();
			task.setupBwThorLaunch();
			
		} else
		{
			throw new Exception("The plugin directory does not exist");
		}
		
		
	}

	@Override
	public boolean isEnabled(ToolsContext context) {
		return true;
	}

}
