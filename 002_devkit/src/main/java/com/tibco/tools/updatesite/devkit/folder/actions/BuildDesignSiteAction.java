/*
 * Copies the design-time release units into this action's output directory and, when
 * Activator.instance is set, runs the features-and-bundles publisher over that directory, locating
 * it through PaletteActionHelper.getPublisherHome.
 */
package com.tibco.tools.updatesite.devkit.folder.actions;

import com.tibco.tools.updatesite.devkit.actions.Activator;
import com.tibco.tools.updatesite.devkit.actions.ToolsContext;
import com.tibco.tools.updatesite.devkit.helper.PaletteActionHelper;
import com.tibco.tools.updatesite.devkit.model.ReleaseUnit;
import com.tibco.tools.updatesite.devkit.utils.InstallerFileHelper;

import java.util.List;

public class BuildDesignSiteAction extends MakeDirAction {
	
	@Override
	public void run(ToolsContext context) throws Exception {
		super.run(context);

		List<ReleaseUnit> rus = siteConfig.getDesignTime();
		
		PaletteActionHelper.copyReleaseUnits(this.outputDir,rus);
		
		// Without it the publisher step is skipped; getPublisherHome's last fallback reads
		// Activator.instance, so this check keeps that call from seeing null.
		if (Activator.instance == null)
			return;
		
		String path = PaletteActionHelper.getPublisherHome(context);
		InstallerFileHelper.execFeaturesAndBundlesPublisher(path, outputDir.toString());
	}

	@Override
	public boolean isEnabled(ToolsContext context) {
		return true;
	}

}
