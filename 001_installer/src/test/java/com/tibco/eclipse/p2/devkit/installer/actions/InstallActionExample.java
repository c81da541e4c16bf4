package com.tibco.eclipse.p2.devkit.installer.actions;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.equinox.p2.engine.IProfile;

/**
 * Does the p2 engine's part for the "Install payload" action: passes the parameters the engine
 * would pass to execute. Arguments: the unpacked payload plug-in (the p2 artifact), the eclipse
 * home of the profile being installed (three levels below the TIBCO home) and the product id.
 */
public class InstallActionExample {

	public static IStatus run(String artifact, final String eclipseHome, String productId) {
		// The profile being installed; the action reads only its install folder.
		IProfile profile = (IProfile) Proxy.newProxyInstance(IProfile.class.getClassLoader(), new Class<?>[] { IProfile.class },
				(proxy, method, args) -> IProfile.PROP_INSTALL_FOLDER.equals(args[0]) ? eclipseHome : null);
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("profile", profile);
		parameters.put(InstallAction.ARTIFACT, artifact);
		parameters.put(InstallAction.PRODUCT_ID, productId);
		return new InstallAction().execute(parameters);
	}

	public static void main(String[] args) {
		System.out.println(run(args[0], args[1], args[2]));
	}
}
