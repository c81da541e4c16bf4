/*
 * Removes the plugin by uninstalling its design features, deleting the palette link and redoing
 * the launch setup. A failing step is logged, and the next step still runs.
 */
package com.tibco.tools.updatesite.devkit.p2.actions.anttargets;

import com.tibco.tools.updatesite.devkit.p2.actions.helper.EclipseSetupUtils;

import org.eclipse.core.runtime.IProgressMonitor;

public class UninstallTask extends TibcoAntTaskImpl {

	@Override
	public void run(final IProgressMonitor monitor) throws Exception {
		try {
			uninstallExtPaletteDesign();
		} catch (final Exception e) {
			EclipseSetupUtils.getInstance().logOp(e);
		}
		// Progress advances even after a failure, so the total still reaches 100.
		monitor.worked(33);

		try {
			deleteExtPaletteLink();
		} catch (final Exception e) {
			EclipseSetupUtils.getInstance().logOp(e);
		}
		monitor.worked(33);

		try {
			setupBwThorLaunch();
		} catch (final Exception e) {
			EclipseSetupUtils.getInstance().logOp(e);
		}
		monitor.worked(34);
	}
}
