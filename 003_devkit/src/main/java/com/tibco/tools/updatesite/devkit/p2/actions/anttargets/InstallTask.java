/*
 * Installs the plugin palette by running its Ant steps in order and reporting 33, 33 and 34 units
 * of progress.
 */
package com.tibco.tools.updatesite.devkit.p2.actions.anttargets;

import org.eclipse.core.runtime.IProgressMonitor;

public class InstallTask extends TibcoAntTaskImpl {

	@Override
	public void run(final IProgressMonitor monitor) throws Exception {

		try {
			deleteExtPaletteLink();
		} catch (final Exception e) {
			// ignored: there may be no previous link to delete
		}

		// Only the earlier delete is allowed to fail; an exception from here on propagates and
		// skips the remaining steps.
		createExtPaletteLink();
		monitor.worked(33);

		installExtPaletteDesign();
		monitor.worked(33);

		setupBwThorLaunch();
		monitor.worked(34);
	}

}
