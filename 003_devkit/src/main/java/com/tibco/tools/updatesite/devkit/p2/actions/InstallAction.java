package com.tibco.tools.updatesite.devkit.p2.actions;

import com.tibco.tools.updatesite.devkit.messages.Messages;
import com.tibco.tools.updatesite.devkit.p2.actions.anttargets.InstallTask;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This action is used to create the application installation
 * It is used by the installable unit for its installation
 *
 */
public class InstallAction extends AbstractInstallAction {

	public static final String ARTIFACT = "artifact";
	public static final String PROGRAM = "program";
	/**
	 * Same keys the superclass reads from the parameters map.
	 */
	public static final String PRODUCT_ID = "productID";
	public static final String VERSION = "version";

	/**
	 * Runs the install task with the job's monitor; the parameters are not passed on, and any
	 * exception from the task fails the job.
	 */
	@Override
	public void doExecute(IProgressMonitor monitor, Map<String, Object> parameters) throws Exception {

		final InstallTask installTask = new InstallTask();
		
		installTask.run(monitor);
		
	}
	
	@Override
	public String getJobName() {
		return Messages.EXEC_BW_INSTALATION_TARGETS;
	}

}
