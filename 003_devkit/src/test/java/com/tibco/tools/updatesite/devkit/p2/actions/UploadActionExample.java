package com.tibco.tools.updatesite.devkit.p2.actions;

import com.tibco.tools.updatesite.devkit.p2.actions.helper.ConsoleSetupUtils;
import com.tibco.tools.updatesite.devkit.p2.actions.helper.SetupUtils;
import com.tibco.tools.updatesite.devkit.p2.actions.helper.TibcoHomeDescriptor;
import com.tibco.tools.updatesite.devkit.p2.actions.helper.TibcoHomeDescriptorCommandLineFactory;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

/**
 * Does the p2 engine's part for the upload and deploy actions: passes the parameters the engine
 * would pass to execute, with the TIBCO-home descriptor and the log set as PdkCommandLine sets
 * them. Arguments: the unpacked payload plug-in (the p2 artifact) and the TIBCO home.
 */
public class UploadActionExample {

	public static IStatus[] run(String artifact, String tibcoHome) {
		TibcoHomeDescriptor.setInstance(TibcoHomeDescriptorCommandLineFactory.create(tibcoHome));
		SetupUtils.setInstance(new ConsoleSetupUtils());
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put(UploadAction.ARTIFACT, artifact);
		return new IStatus[] { new UploadAction().execute(parameters), new DeployAction().execute(parameters) };
	}

	public static void main(String[] args) {
		IStatus[] statuses = run(args[0], args[1]);
		System.out.println("upload: " + statuses[0]);
		System.out.println("deploy: " + statuses[1]);
	}
}
