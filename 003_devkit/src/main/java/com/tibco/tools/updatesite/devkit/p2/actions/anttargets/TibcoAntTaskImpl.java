/*
 * Runs named targets of a shared Ant build file to link, install, uninstall and unlink a palette
 * plugin and to set up a launch. Each step fills a property map with the plugin's names and
 * location and passes it to runAntTarget. runAntTarget adds the BW and Java home paths, loads
 * everything into a fresh AntTaskRunner and runs the target. Subclasses chain these steps in their
 * run method.
 */
package com.tibco.tools.updatesite.devkit.p2.actions.anttargets;

import com.tibco.tools.updatesite.devkit.p2.actions.helper.EclipseSetupUtils;
import com.tibco.tools.updatesite.devkit.p2.actions.helper.TibcoHomeDescriptor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class TibcoAntTaskImpl implements TibcoAntTask {

	/**
	 * A null map becomes an empty one. A caller's map is changed in place, and the four home
	 * entries overwrite any keys of the same name.
	 */
	private void runAntTarget(final String target, HashMap<String, String> properties) {
		if (properties == null) {
			properties = new HashMap<>();
		}

		final String bwHome = TibcoHomeDescriptor.getInstance().getBwHome();
		properties.put("bw.home", bwHome);
		// Each home path is passed twice: as given, and under the .esc name with backslashes
		// turned into slashes.
		properties.put("bw.home.esc", escapePath(bwHome));
		properties.put("tibco.java.home", TibcoHomeDescriptor.getInstance().getJreHome());
		properties.put("tibco.java.home.esc", escapePath(TibcoHomeDescriptor.getInstance().getJreHome()));

		// A new runner per call keeps the properties of one target from reaching the next.
		final AntTaskRunner runner = new AntTaskRunner();
		if (properties != null) {
			for (final Map.Entry<String, String> entry : properties.entrySet()) {
				runner.setProperties(entry.getKey(), entry.getValue());
			}
		}

		runner.setBuildFile(new File(TibcoHomeDescriptor.getInstance().getBuildXmlLocation()));

		runner.setBuildTarget(target);
		// A failed build surfaces as a RuntimeException carrying the Ant log, not as a checked
		// exception.
		runner.runTask();
	}

	public void createExtPaletteLink() throws Exception {
		final String pluginName = EclipseSetupUtils.getInstance().getPluginFolderName();

		final HashMap<String, String> properties = new HashMap<>();
		// The full name is the fixed prefix plus the folder name; for example, a folder named X
		// gives "Tibco BW6 Plugin X".
		properties.put("ext.palette.full.name", "Tibco BW6 Plugin " + pluginName);
		properties.put("ext.palette.short.name", pluginName);
		properties.put("ext.palette.package.name", "com.tibco.bw.palette");
		properties.put("ext.palette.location", EclipseSetupUtils.getInstance().getPluginLocation());

		runAntTarget("create-ext-palette-link", properties);
	}

	protected void listInstalledRoots() throws Exception {
		final HashMap<String, String> properties = new HashMap<>();
		properties.put("ext.palette.install.tag", "Tibco BW6 Plugin " + EclipseSetupUtils.getInstance().getPluginFolderName());
		properties.put("ext.palette.short.name", EclipseSetupUtils.getInstance().getPluginFolderName());
		properties.put("ext.palette.package.name", "com.tibco.bw.palette");
		properties.put("ext.palette.location", EclipseSetupUtils.getInstance().getPluginLocation());
		properties.put("ext.palette.install.ius", EclipseSetupUtils.getInstance().calcFeatureGroups());
		runAntTarget("list-installed-roots", properties);
	}

	protected void installExtPaletteDesign() throws Exception {
		final String pluginName = EclipseSetupUtils.getInstance().getPluginFolderName();
		final HashMap<String, String> properties = new HashMap<>();
		properties.put("ext.palette.install.tag", "Tibco BW6 Plugin " + pluginName);
		properties.put("ext.palette.short.name", pluginName);
		properties.put("ext.palette.package.name", "com.tibco.bw.palette");
		properties.put("ext.palette.location", EclipseSetupUtils.getInstance().getPluginLocation());
		properties.put("ext.palette.install.ius", EclipseSetupUtils.getInstance().calcFeatureGroups());
		runAntTarget("install-ext-palette-design", properties);
	}

	public void setupBwThorLaunch() throws Exception {
		// No extra properties, so the target gets only the BW and Java home entries.
		runAntTarget("setup-bwthor-launch", null);
	}

	protected void uninstallExtPaletteDesign() throws Exception {
		final String pluginLocation = EclipseSetupUtils.getInstance().getPluginLocation();
		// With no plugin location there is nothing to uninstall, so the target is not run at all.
		if (pluginLocation == null) {
			return;
		}

		final HashMap<String, String> properties = new HashMap<>();
		properties.put("ext.palette.install.tag", "Tibco BW6 Plugin " + EclipseSetupUtils.getInstance().getPluginFolderName());
		properties.put("ext.palette.short.name", EclipseSetupUtils.getInstance().getPluginFolderName());
		properties.put("ext.palette.package.name", "com.tibco.bw.palette");
		properties.put("ext.palette.location", pluginLocation);
		properties.put("ext.palette.uninstall.ius", EclipseSetupUtils.getInstance().calcFeatureGroups());
		runAntTarget("uninstall-ext-palette-design", properties);
	}

	public void deleteExtPaletteLink() throws Exception {
		final String pluginName = EclipseSetupUtils.getInstance().getPluginFolderName();

		final HashMap<String, String> properties = new HashMap<>();
		properties.put("ext.palette.full.name", "Tibco BW6 Plugin " + pluginName);
		properties.put("ext.palette.short.name", pluginName);
		properties.put("ext.palette.package.name", "com.tibco.bw.palette");
		properties.put("ext.palette.location", EclipseSetupUtils.getInstance().getPluginLocation());

		runAntTarget("delete-ext-palette-link", properties);
	}

	/**
	 * For example, C:\tibco\bw becomes C:/tibco/bw; slashes already present stay unchanged.
	 */
	private static String escapePath(final String path) {
		return path.replace('\\', '/');
	}
}
