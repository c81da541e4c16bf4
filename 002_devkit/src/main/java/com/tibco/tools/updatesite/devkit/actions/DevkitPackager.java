/*
 * Fills a site configuration with release units found under the input folder's design, model and
 * runtime features folders, stamps it, and runs the site generation action on it. installRunitme
 * and uninstallRuntime hand the same config to the install or uninstall action. Each entry point
 * puts the config into the shared executor context before execute, because the actions read it
 * back with context.get.
 */
package com.tibco.tools.updatesite.devkit.actions;

import com.tibco.tools.updatesite.devkit.model.GenerateSiteConfig;
import com.tibco.tools.updatesite.devkit.model.ReleaseUnit;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DevkitPackager {
	
	
	public static void run(GenerateSiteConfig bean) throws IOException, Exception {
		// The stamp is fourteen digits, year down to second, with no separators.
		bean.setTimestamp(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		File in = new File(bean.getInputDir());
		// If the input folder is missing, no units are added and generation still runs with
		// whatever lists the config already held.
		if (in.exists()) {
			Path inputP = in.toPath();
			File designFolder = inputP.resolve("design/features").toFile();
			File modelFolder = inputP.resolve("model/features").toFile();
			File runtimeFolder = inputP.resolve("runtime/features").toFile();

			// The match is by substring, so any name containing "design.feature" is taken, with or
			// without a suffix after it.
			File[] designFs = designFolder.listFiles(new FilenameFilter() {
				
				@Override
				public boolean accept(File dir, String name) {
					if (name != null && name.contains("design.feature")) {
						return true;
					}

					return false;
				}
			});
			File[] modelFs = modelFolder.listFiles(new FilenameFilter() {
				
				@Override
				public boolean accept(File dir, String name) {
					if (name != null && name.contains("model.feature")) {
						return true;
					}

					return false;
				}
			});
			File[] runtimeFs = runtimeFolder.listFiles(new FilenameFilter() {
				
				@Override
				public boolean accept(File dir, String name) {
					if (name != null && name.contains("runtime.feature")) {
						return true;
					}

					return false;
				}
			});
			// A missing features folder lists null and adds no release units.
			for (File dRU : designFs == null ? new File[0] : designFs) {
				bean.getDesignTime().add(
						new ReleaseUnit(dRU.getCanonicalPath()));
			}
			// Model features go into both the design-time and runtime lists, as two separate
			// ReleaseUnit objects built from the same canonical path.
			for (File mRU : modelFs == null ? new File[0] : modelFs) {
				bean.getDesignTime().add(
						new ReleaseUnit(mRU.getCanonicalPath()));
				bean.getRuntime().add(
						new ReleaseUnit(mRU.getCanonicalPath()));
			}
			for (File rRU : runtimeFs == null ? new File[0] : runtimeFs) {
				bean.getRuntime().add(
						new ReleaseUnit(rRU.getCanonicalPath()));
			}
		}
		
		GenerateSiteFromRUAction action = new GenerateSiteFromRUAction();
		// The context keys objects by class, so a config of the same class put earlier is replaced
		// by this one.
		ToolsActionExecutor.getContext().put(bean, action);

		ToolsActionExecutor.execute(action);
	}
	
	public static void installRunitme(GenerateSiteConfig bean) throws Exception {
		RuntimeInstallAction riAction = new RuntimeInstallAction();
		ToolsActionExecutor.getContext().put(bean, riAction);
		ToolsActionExecutor.execute(riAction);
	}
	
	public static void uninstallRuntime(GenerateSiteConfig bean) throws Exception {
		RuntimeUninstallAction ruAction = new RuntimeUninstallAction();
		ToolsActionExecutor.getContext().put(bean, ruAction);
		ToolsActionExecutor.execute(ruAction);
	}

}
