package com.tibco.tools.updatesite.devkit.p2.actions;

import com.tibco.tools.updatesite.devkit.p2.actions.helper.EclipseSetupUtils;
import com.tibco.tools.updatesite.devkit.p2.actions.helper.FileOperations;
import com.tibco.tools.updatesite.devkit.p2.actions.helper.TibcoHomeDescriptor;

import java.io.File;
import java.nio.file.Paths;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.internal.p2.touchpoint.eclipse.Util;
import org.eclipse.equinox.p2.engine.spi.ProvisioningAction;

public class UploadAction extends ProvisioningAction {

	public static final String PROGRAM = "program"; //$NON-NLS-1$
	public static final String ARTIFACT = "artifact"; //$NON-NLS-1$

	public IStatus execute(Map<String, Object> parameters) {
		try {
			// Find artifact location and set the path to the EclipseSetupUtils instance.
			String artifact = null;
			// The "@artifact" placeholder is replaced by the resolved artifact location.
			if (parameters.containsKey(ARTIFACT)) {
				artifact = (String) parameters.get(ARTIFACT);
				if (artifact.equals("@artifact"))
					artifact = Util.resolveArtifactParam(parameters);

			}

			// Files are taken from the "payload" subfolder of the artifact. Any failure here or
			// below is rethrown unchecked instead of being returned as an error status.
			EclipseSetupUtils.getInstance().setPayloadPath(Paths.get(artifact).resolve("payload"));
			
			// Find the product plugin folder location
			String pluginPath = EclipseSetupUtils.getInstance().findPluginPathFromPayload();
			// Get the palettes install location from tibco home
			String palettesHome = TibcoHomeDescriptor.getInstance().getPalettesHome();
			// Create this folder if not exists 
			FileOperations.createDirectoryIfNotExists(Paths.get(palettesHome));
			// Copy content of product plugin folder to tibco home
			FileOperations.copyDir(new File(pluginPath), new File(palettesHome));
			
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return Status.OK_STATUS;
	}

	@Override
	public IStatus undo(Map<String, Object> parameters) {
		return Status.OK_STATUS;
	}

}
