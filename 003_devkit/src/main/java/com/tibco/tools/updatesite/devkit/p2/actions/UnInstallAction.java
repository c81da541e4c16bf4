/*
 * Handles a product uninstall: it stores the "productID" parameter as the plugin folder name on
 * the shared EclipseSetupUtils and then runs an UninstallTask with the given progress monitor.
 */
package com.tibco.tools.updatesite.devkit.p2.actions;

import com.tibco.tools.updatesite.devkit.messages.Messages;
import com.tibco.tools.updatesite.devkit.p2.actions.anttargets.UninstallTask;
import com.tibco.tools.updatesite.devkit.p2.actions.helper.EclipseSetupUtils;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class UnInstallAction extends AbstractUninstallAction {

	public static final String PRODUCT_ID = "productID"; //$NON-NLS-1$

	@Override
	public void doExecute(IProgressMonitor monitor, Map<String, Object> parameters)
			throws Exception {

		String productId = (String) parameters.get(PRODUCT_ID);
		EclipseSetupUtils.getInstance().setPluginFolderName(productId);
		UninstallTask task = new UninstallTask();
		task.run(monitor);
	}

	@Override
	public String getJobName() {
		return Messages.EXEC_BW_UNINSTALATION_TARGETS;
	}

}
