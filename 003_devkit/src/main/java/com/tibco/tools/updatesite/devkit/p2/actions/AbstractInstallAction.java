/*
 * Runs a p2 install step for a palette. execute checks the productID and version parameters, runs
 * the subclass's doExecute inside a ProvisioningJob scheduled through the default ProvisioningUI,
 * and waits for that job to finish. The shared ProvisioningHelper is unlocked just before the job
 * is scheduled. The finally block then locks it again, installs the profile and updates bundles
 * for the product, whatever the job's outcome. Subclasses supply only the work and the job name.
 */
package com.tibco.tools.updatesite.devkit.p2.actions;

import com.tibco.tools.updatesite.devkit.p2.actions.helper.EclipseSetupUtils;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.p2.engine.spi.ProvisioningAction;
import org.eclipse.equinox.p2.operations.ProvisioningJob;
import org.eclipse.equinox.p2.ui.ProvisioningUI;
import org.eclipse.swt.widgets.Display;

/**
 * This action is used to create the application installation
 * It is used by the installable unit for its installation
 *
 */
public abstract class AbstractInstallAction extends ProvisioningAction {

	private static final String PRODUCT_ID = "productID";
	public static final String VERSION = "version";
	
	/**
	 * Replaced on every execute call from that call's parameters, so subclasses can use it from
	 * doExecute while the job runs.
	 */
	protected ProvisioningHelper provisioningHelper;

	@Override
	public IStatus execute(final Map<String, Object> parameters) {
		provisioningHelper = new ProvisioningHelper(parameters);
		String param = null;
		if (parameters.containsKey(PRODUCT_ID)) {
			param = (String) parameters.get(PRODUCT_ID);
			final String productID = EclipseSetupUtils.getProductID(param);
			final String opBanner = "Installation of palette \"" + productID + "\"";
			
			EclipseSetupUtils.getInstance().logOpStart(opBanner);
			
			if (parameters.containsKey(VERSION)) {
				param = (String) parameters.get(VERSION);

				try {
					
					final String jobName = getJobName();
					// The job is built and run only when Display.getDefault() returns non-null;
					// otherwise the finally block still locks, installs and updates, and success
					// is logged.
					if (null != Display.getDefault()) {
						final ProvisioningUI pui = ProvisioningUI.getDefaultUI();
						final ProvisioningJob pjob = new ProvisioningJob(jobName, pui.getSession()) {
							@Override	
							public IStatus runModal(final IProgressMonitor monitor) {
								try {
									// Progress has 100 units, and all of them are reported at once
									// after doExecute returns; an exception from doExecute becomes
									// an ERROR status instead of escaping the job.
									monitor.beginTask(jobName, 100);
									doExecute(monitor, parameters);
									monitor.worked(100);
								} catch (final Exception e) {
									return new Status(IStatus.ERROR, "com.tibco.tools.updatesite.devkit.actions", "Failed to execute " + jobName, e);
								}
								return Status.OK_STATUS;
							}
						};
						
						provisioningHelper.unlockProfile();
						pui.schedule(pjob, 1);
						
						try {
							pjob.join();
						} catch (final InterruptedException e) {
							e.printStackTrace();
							// The job may still run and have no result: keep the interrupt and fail.
							Thread.currentThread().interrupt();
							throw new RuntimeException(e);
						}
						
						// An ERROR result is thrown and a CANCEL result is returned as an ERROR
						// status, both after the finally block has run, so logOpSuccess is skipped
						// in either case.
						if (pjob.getResult().getSeverity() == IStatus.ERROR) {
							throw new RuntimeException(pjob.getResult().getMessage());
						} else if (pjob.getResult().getSeverity() == IStatus.CANCEL) {
							return new Status(IStatus.ERROR, "com.tibco.tools.updatesite.devkit.actions", pjob.getResult().getMessage());
						}
					}	
				}
				finally {
					provisioningHelper.lockProfile();
					provisioningHelper.installProfile(productID);
					provisioningHelper.updateBundles(productID);
				}
			} else {
				// Reached after logOpStart has already logged the banner, so a missing version
				// leaves a start entry with no success entry.
				throw new IllegalArgumentException("Missing version argument type for p2 action");
			}
			
			EclipseSetupUtils.getInstance().logOpSuccess(opBanner);
		} else {
			throw new IllegalArgumentException("Missing product ID argument for p2 action");
		}
		
		return Status.OK_STATUS;
	}
	public abstract void doExecute(IProgressMonitor monitor, Map<String, Object> parameters) throws Exception;
	
	@Override
	public IStatus undo(Map<String, Object> parameters) {
		return null;
	}
	
	public abstract String getJobName();
	
}
