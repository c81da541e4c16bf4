/*
 * Prepares a per-product output directory from three context objects and keeps it, with the site
 * configuration, in protected fields for subclasses that call super.run first.
 */
package com.tibco.tools.updatesite.devkit.folder.actions;

import com.tibco.tools.updatesite.devkit.actions.IToolsAction;
import com.tibco.tools.updatesite.devkit.actions.ToolsContext;
import com.tibco.tools.updatesite.devkit.model.FileConfig;
import com.tibco.tools.updatesite.devkit.model.GenerateSiteConfig;
import com.tibco.tools.updatesite.devkit.model.WorkingDirs;

import java.nio.file.Files;
import java.nio.file.Path;

public class MakeDirAction implements IToolsAction {

	protected Path outputDir = null;
	protected GenerateSiteConfig siteConfig = null;

	@Override
	public void run(ToolsContext context) throws Exception {
		FileConfig config = context.get(FileConfig.class);
		siteConfig = context.get(GenerateSiteConfig.class);
		
		WorkingDirs dirs = context.get(WorkingDirs.class);
        
		Path basePath = dirs.getWorkingDir();
        // For working dir /w, product p, version 1.0 and path design this gives /w/p/1.0/design.
        outputDir = basePath.resolve(siteConfig.getProductName()).resolve(siteConfig.getProductVersion()).resolve(config.getPath());
        // Only the first action to run sets the palette dir, to the working dir plus product name;
        // later actions keep that value.
        if (dirs.getPaletteDir() == null) {
        	dirs.setPaletteDir(basePath.resolve(siteConfig.getProductName()));
        }
		
        if (!Files.exists(outputDir)) {
        	Files.createDirectories(outputDir);
        }
	}

	@Override
	public boolean isEnabled(ToolsContext context) {
		return true;
	}

}
