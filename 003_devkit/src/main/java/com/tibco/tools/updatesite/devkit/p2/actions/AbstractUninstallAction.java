/*
 * Runs a p2 uninstall step for a palette and then removes its folder under the palettes home.
 * execute reads productID and version, optionally points the payload path at
 * artifact.location/payload, and works out the feature-group IU list once. That list feeds
 * undoArrangeProductIUs before the job and uninstallProfile after it. The subclass's doExecute
 * runs inside a ProvisioningJob scheduled through the default ProvisioningUI, between
 * unlockProfile and the finally block's lockProfile, so the profile is relocked whatever the job's
 * outcome.
 */
package com.tibco.tools.updatesite.devkit.p2.actions;

import com.tibco.tools.updatesite.devkit.p2.actions.helper.EclipseSetupUtils;
import com.tibco.tools.updatesite.devkit.p2.actions.helper.FileOperations;
import com.tibco.tools.updatesite.devkit.p2.actions.helper.TibcoHomeDescriptor;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.p2.engine.spi.ProvisioningAction;
import org.eclipse.equinox.p2.operations.ProvisioningJob;
import org.eclipse.equinox.p2.ui.ProvisioningUI;
import org.eclipse.swt.widgets.Display;

/**
 * This action is used to remove the application installation
 * It is used by the installable unit for its uninstallation
 *
 */
public abstract class AbstractUninstallAction extends ProvisioningAction {

	private static final String PRODUCT_ID = "productID";
	public static final String VERSION = "version";
	public static final String ARTIFACT_LOCATION = "artifact.location";
	
	/**
	 * Replaced on every execute call from that call's parameters, so subclasses can use it from
	 * doExecute while the job runs.
	 */
	protected ProvisioningHelper provisioningHelper;
	
	@Override
	public IStatus execute(final Map<String, Object> parameters) {
		provisioningHelper = new ProvisioningHelper(parameters);
		String artifactLocation = null;
		if (parameters.containsKey(ARTIFACT_LOCATION)) {
			artifactLocation = (String) parameters.get(ARTIFACT_LOCATION);
		}
		
		String param = null;
		if (parameters.containsKey(PRODUCT_ID)) {
			param = (String) parameters.get(PRODUCT_ID);
			final String productID = EclipseSetupUtils.getProductID(param);
			final String opBanner = "Uninstallation of palette \"" + productID + "\"";
			
			EclipseSetupUtils.getInstance().logOpStart(opBanner);
			
			if (parameters.containsKey(VERSION)) {
				param = (String) parameters.get(VERSION);

				// Set only when artifact.location is given; for example "/tmp/site" becomes
				// "/tmp/site/payload". The IU list is computed only after this step.
				if (artifactLocation != null) {
					EclipseSetupUtils.getInstance().setPayloadPath(Paths.get(artifactLocation).resolve("payload"));
				}
				
				final List<String> ius = EclipseSetupUtils.getInstance().calcFeatureGroupList();
				
				try {
					
					final String jobName = getJobName();
					if (null != Display.getDefault()) {
						final ProvisioningUI pui = ProvisioningUI.getDefaultUI();
						final ProvisioningJob pjob = new ProvisioningJob(jobName, pui.getSession()) {
							@Override	
							public IStatus runModal(final IProgressMonitor monitor) {
								try {
									monitor.beginTask(jobName, 100);
									doExecute(monitor, parameters);
									monitor.worked(100);
								} catch (final Exception e) {
									return new Status(IStatus.ERROR, "com.tibco.tools.updatesite.devkit.actions", "Failed to execute " + jobName, e);
								}
								return Status.OK_STATUS;
							}
						};
						
						// The IUs are rearranged for the product before the profile is unlocked
						// and the job starts; the same list is later passed to uninstallProfile in
						// the finally block.
						provisioningHelper.undoArrangeProductIUs(ius, productID);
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
						// status, both after the finally block has run, so in either case the
						// palette folder is not deleted.
						if (pjob.getResult().getSeverity() == IStatus.ERROR) {
							throw new RuntimeException(pjob.getResult().getMessage());
						} else if (pjob.getResult().getSeverity() == IStatus.CANCEL) {
							return new Status(IStatus.ERROR, "com.tibco.tools.updatesite.devkit.actions", pjob.getResult().getMessage());
						}
					}	
				}
				finally {
					provisioningHelper.lockProfile();
					provisioningHelper.uninstallProfile(ius);
					provisioningHelper.updateBundles(productID);
				}
				final Path bwPalettePath = Paths.get(TibcoHomeDescriptor.getInstance().getPalettesHome());
				// The palette folder is the product ID under the palettes home; for example, home
				// "/t/palettes" and product "p" give "/t/palettes/p".
				final Path palettePath = bwPalettePath.resolve(productID);
				
				try {
					FileOperations.deleteFolder(palettePath.toFile(), false);
					EclipseSetupUtils.getInstance().logOpSuccess(opBanner);
				}
				catch (final Exception e) {
					EclipseSetupUtils.getInstance().logOp(e);
				}
			} else {
				throw new IllegalArgumentException("Missing version argument type for p2 action");
			}
		} else {
			throw new IllegalArgumentException("Missing product ID argument for p2 action");
		}
		
		return Status.OK_STATUS;
	}
	public abstract void doExecute(final IProgressMonitor monitor, final Map<String, Object> parameters) throws Exception;
	
	@Override
	public IStatus undo(Map<String, Object> parameters) {
		return null;
	}
	
	public abstract String getJobName();
	
}
