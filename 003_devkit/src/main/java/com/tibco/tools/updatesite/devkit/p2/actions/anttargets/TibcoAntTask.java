/*
 * Contract for a setup step that runs with Eclipse progress reporting.
 */
package com.tibco.tools.updatesite.devkit.p2.actions.anttargets;

import org.eclipse.core.runtime.IProgressMonitor;

public interface TibcoAntTask {

	public void run(final IProgressMonitor monitor) throws Exception;
}
