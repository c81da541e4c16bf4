package com.tibco.eclipse.p2.devkit.installer.helper;

import java.nio.file.Paths;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.internal.p2.touchpoint.eclipse.Util;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.spi.ProvisioningAction;

/**
 * Base of the installer's p2 actions: sets SetupUtils from the parameters the p2 engine passes,
 * then runs the action's work and answers its outcome as a status.
 */
@SuppressWarnings("restriction")
public abstract class TibcoP2Action extends ProvisioningAction {

	public static final String PLUGIN_ID = "com.tibco.eclipse.p2.devkit.installer";

	/**
	 * The payload is the "payload" folder of the unpacked artifact, the plugin folder name is the
	 * "productID" parameter and the eclipse home is the install folder of the profile.
	 */
	@Override
	public IStatus execute(Map<String, Object> parameters) {
		try {
			String artifact = (String) parameters.get("artifact");
			if ("@artifact".equals(artifact)) {
				artifact = Util.resolveArtifactParam(parameters);
			}
			IProfile profile = (IProfile) parameters.get("profile");
			SetupUtils.clearAllPath();
			SetupUtils.setPayloadPath(Paths.get(artifact).resolve("payload"));
			SetupUtils.setPluginFolderName((String) parameters.get("productID"));
			SetupUtils.setEclipseHome(profile.getProperty(IProfile.PROP_INSTALL_FOLDER));
			doExecute(parameters);
		} catch (Exception e) {
			return new Status(IStatus.ERROR, PLUGIN_ID, getJobName() + " failed: " + e.getMessage(), e);
		}
		return Status.OK_STATUS;
	}

	@Override
	public IStatus undo(Map<String, Object> parameters) {
		return Status.OK_STATUS;
	}

	public abstract void doExecute(Map<String, Object> parameters) throws Exception;

	public abstract String getJobName();
}
