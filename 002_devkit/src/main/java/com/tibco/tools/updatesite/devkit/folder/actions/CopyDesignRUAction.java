/*
 * Prepares the output directory through MakeDirAction, then copies each design-time release unit's
 * feature and plugins into its features and plugins subfolders.
 */
package com.tibco.tools.updatesite.devkit.folder.actions;

import com.tibco.tools.updatesite.devkit.actions.ToolsContext;
import com.tibco.tools.updatesite.devkit.helper.PaletteActionHelper;
import com.tibco.tools.updatesite.devkit.model.ReleaseUnit;

import java.util.List;

public class CopyDesignRUAction extends MakeDirAction {
	
	@Override
	public void run(ToolsContext context) throws Exception {
		// Must come first, since it sets the siteConfig and outputDir used below.
		super.run(context);

		List<ReleaseUnit> rus = siteConfig.getDesignTime();
		
		PaletteActionHelper.copyReleaseUnits(this.outputDir,rus);
	}

	@Override
	public boolean isEnabled(ToolsContext context) {
		return true;
	}

}
