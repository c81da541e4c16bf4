package com.tibco.tools.updatesite.devkit.p2.actions.helper;

/**
 * One line of a simple configurator bundles.info, as EclipseSetupUtils.readConfiguration reads it.
 */
@SuppressWarnings("restriction")
public class BundleInfo extends org.eclipse.equinox.internal.simpleconfigurator.utils.BundleInfo {

	BundleInfo(org.eclipse.equinox.internal.simpleconfigurator.utils.BundleInfo info) {
		super(info.getSymbolicName(), info.getVersion(), info.getLocation(), info.getStartLevel(),
				info.isMarkedAsStarted());
		setBaseLocation(info.getBaseLocation());
	}
}
