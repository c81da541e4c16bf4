/*
 * Keeps the bundle context and, at start, the absolute path of the install location. getService
 * finds one service by class plus an extra filter through a short-lived ServiceTracker.
 */
package com.tibco.tools.updatesite.devkit.actions;

import java.io.File;
import java.net.URL;

import org.eclipse.osgi.service.datalocation.Location;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.util.tracker.ServiceTracker;

public class Activator implements BundleActivator {
	public static Activator instance = null;

	private BundleContext context;

	private String eclipseHome = null;

	@SuppressWarnings("deprecation")
	public void start(BundleContext context) throws Exception {
		this.context = context;
		instance = this;
		// The lookup filter becomes
		// "(&(objectClass=org.eclipse.osgi.service.datalocation.Location)" + INSTALL_FILTER + ")".
		Location location = getService(Location.class, Location.INSTALL_FILTER);
		URL url = location.getURL();
		// The URL's file part is turned into an absolute path and cached for getEclipseHome.
		this.eclipseHome = new File(url.getFile()).getAbsolutePath();
	}

	public void stop(BundleContext context) throws Exception {
	}

	/**
	 * Returns null when the combined filter string does not parse; the caller's filter must be a
	 * complete parenthesised clause.
	 */
	public <T> T getService(Class<T> clazz, String filter) {
		ServiceTracker tracker = null;
		try {
			tracker = new ServiceTracker(context, context
					.createFilter("(&(objectClass=" + clazz.getName() + ")"
							+ filter + ")"), null);
			tracker.open();
			return (T) tracker.getService();
		} catch (InvalidSyntaxException e) {
			return null;
		} finally {
			if (tracker != null) {
				tracker.close();
			}
		}
	}

	public String getEclipseHome() {
		return eclipseHome;
	}
}
