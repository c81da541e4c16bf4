/*
 * A p2 action whose execute and undo do nothing and always report OK. Its doExecute is empty and
 * getJobName returns Messages.DEPLOY_PAYLOAD, but neither is called from this class's execute.
 */
package com.tibco.tools.updatesite.devkit.p2.actions;

import com.tibco.tools.updatesite.devkit.messages.Messages;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.p2.engine.spi.ProvisioningAction;

public class DeployAction extends ProvisioningAction {

	@Override
	public IStatus execute(Map<String, Object> parameters) {
		return Status.OK_STATUS;
	}

	@Override
	public IStatus undo(Map<String, Object> parameters) {
		return Status.OK_STATUS;
	}

	public  void doExecute(Map<String, Object> parameters) throws Exception {
	}

	public String getJobName() {
		return Messages.DEPLOY_PAYLOAD;
	}

}
