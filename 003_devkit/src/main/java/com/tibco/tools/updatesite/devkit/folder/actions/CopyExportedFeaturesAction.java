package com.tibco.tools.updatesite.devkit.folder.actions;

import com.tibco.tools.updatesite.devkit.actions.IToolsAction;
import com.tibco.tools.updatesite.devkit.actions.ToolsContext;
import com.tibco.tools.updatesite.devkit.model.FileConfig;
import com.tibco.tools.updatesite.devkit.model.GenerateSiteConfig;
import com.tibco.tools.updatesite.devkit.model.WorkingDirs;
import com.tibco.tools.updatesite.devkit.utils.FileUtil;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Lays out one folder of the palette from the PDE build's export: the entry's path (design, model
 * or runtime) is copied from the exported features folder to
 * <working dir>/<product>/<major.minor version>/<path>. The product folder is the palette dir.
 */
public class CopyExportedFeaturesAction implements IToolsAction {

	@Override
	public void run(ToolsContext context) throws Exception {
		FileConfig config = context.get(FileConfig.class);
		GenerateSiteConfig siteConfig = context.get(GenerateSiteConfig.class);
		WorkingDirs dirs = context.get(WorkingDirs.class);

		Path productDir = dirs.getWorkingDir().resolve(siteConfig.getProductName());
		Path outputDir = productDir.resolve(siteConfig.getProductMajorMinorVersion()).resolve(config.getPath());
		Files.createDirectories(outputDir);
		dirs.setPaletteDir(productDir);

		// A release unit type without units was not exported: its folder stays empty.
		Path exported = dirs.getExportedFeaturesDir().resolve(config.getPath());
		if (Files.exists(exported)) {
			FileUtil.copyFile(exported, outputDir);
		}
	}

	@Override
	public boolean isEnabled(ToolsContext context) {
		return true;
	}
}
