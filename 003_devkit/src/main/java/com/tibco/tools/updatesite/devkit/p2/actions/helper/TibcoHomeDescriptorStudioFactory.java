/*
 * Builds a TibcoHomeDescriptor while running inside Studio, where an OSGi BundleContext is
 * available. The tool's own version and location, and the PDE build and equinox launcher bundle
 * locations, come from the installed bundles; the BusinessWorks and TIBCO homes come from
 * BWIniConfigurationUtil. The other paths are derived as in TibcoHomeDescriptorCommandLineFactory,
 * except that the p2 director and studio folders are used without first checking that they exist.
 * The result is marked as studio mode.
 */
package com.tibco.tools.updatesite.devkit.p2.actions.helper;

import com.tibco.zion.common.util.BWIniConfigurationUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class TibcoHomeDescriptorStudioFactory {

	public static TibcoHomeDescriptor create(BundleContext context) {

		//spotless:off
		String selfLocation = null;
		String selfVersion = null;
		String p2DirectorEquinoxLocation = null;
		String studioEquinoxLocation = null;
		String tibcoHome = null;
		String bwHome = null;
		String buildXmlLocation = null;
		String palettesHome = null;
		String jreHome = null;
		String javaCommand = null;
		String studioEclipseLocation = null;
		String pdeBuildBundleLocation = null;
		 
		// Scans bundles until the tool's own version, the PDE build location and the launcher
		// location are all known. The check runs before each bundle, so a later bundle with the
		// same name overwrites earlier values only while one of the three is still null.
		for (Bundle bundle : context.getBundles()) {
			if ((selfVersion != null) && (pdeBuildBundleLocation != null) && (studioEquinoxLocation != null)) {
				break;
			}
			String name = bundle.getSymbolicName();
			String uriStr = null;
			// A bundle whose file cannot be located records a null location, but the tool's own
			// bundle still sets its version.
			try {
				uriStr = FileLocator.getBundleFile(bundle).toString();
			} catch (IOException e) {
				// bundle location stays unknown
			}
			if ("com.tibco.tools.updatesite.devkit.actions".equals(name)) {
				selfVersion = bundle.getVersion().toString();
				selfLocation = uriStr;
			}
			if ("org.eclipse.pde.build".equals(name)) {
				pdeBuildBundleLocation = uriStr;
			}
			if ("org.eclipse.equinox.launcher".equals(name)) {
				studioEquinoxLocation = uriStr;
			}
		}

		// Both homes must be non-empty or create throws, and tibcoHome is read only after bwHome
		// passes.
		bwHome = BWIniConfigurationUtil.INSTANCE.getBWHome();
		if ((bwHome != null) && !bwHome.isEmpty()) {
			tibcoHome = BWIniConfigurationUtil.INSTANCE.getTibcoHome();
			if ((tibcoHome != null) && !tibcoHome.isEmpty()) {
				 Path bwHomePath = Paths.get(bwHome);
					    buildXmlLocation = bwHomePath .resolve("scripts/build.xml").toString();
					    palettesHome = bwHomePath .getParent().resolve("palettes").toString();
						Path tibcoHomePath = Paths.get(tibcoHome);
						// /opt/tibco/tibcojre64/<version>
						jreHome = System.getProperty("java_home_override");
						if (jreHome == null) {
							File jrePath = tibcoHomePath.resolve("tibcojre64").toFile();
							for (final File file: jrePath.listFiles()) {
								if (file.isDirectory()) {
									Path path = jrePath.toPath();
									jreHome = path.resolve(file.getName()).toString();
								}
							}
						}
						// Falls back to Contents/Home/bin when bin is absent; javaCommand stays
						// null if neither folder exists.
						Path binPath = Paths.get(jreHome).resolve("bin");
						if((binPath == null) || !binPath.toFile().exists() ) {
							binPath = Paths.get(jreHome).resolve("Contents/Home/bin");
						}
						
						if(binPath.toFile().exists()) {
							javaCommand =  binPath.toString() + File.separator + "java";
						}
				
						// Here the launcher jar is mandatory, and an empty result throws. Only the
						// plugins folder itself is searched, because the directory filter is null.
						Path p2DirectorPluginsPath = tibcoHomePath.resolve("tools").resolve("p2director").resolve("eclipse").resolve("plugins");
						final Collection<File> files = FileUtils.listFiles(p2DirectorPluginsPath.toFile(), new WildcardFileFilter("org.eclipse.equinox.launcher*.jar"), null);
						if ((files == null) || files.isEmpty()) {
							throw new RuntimeException("Cannot find equinox launcher");
						}
						p2DirectorEquinoxLocation = files.iterator().next().getAbsolutePath();
						// The last subdirectory of studio that is listed wins, with eclipse
						// appended. If there is none, the studio folder itself is used.
						Path studioEclipseLocationPath = tibcoHomePath.resolve("studio");
						for (final File file: studioEclipseLocationPath.toFile().listFiles()) {
							if (file.isDirectory()) {
								studioEclipseLocationPath = file.toPath().resolve("eclipse");
							}
						}
						studioEclipseLocation = studioEclipseLocationPath.toString();
						TibcoHomeDescriptor descriptor = new TibcoHomeDescriptor();
						descriptor.setSelfLocation(selfLocation);
						descriptor.setSelfVersion(selfVersion);
						descriptor.setP2DirectorEquinoxLocation(p2DirectorEquinoxLocation);
						descriptor.setStudioEquinoxLocation(studioEquinoxLocation);
						descriptor.setTibcoHome(tibcoHome);
						descriptor.setBwHome(bwHome);
						descriptor.setBuildXmlLocation(buildXmlLocation);
						descriptor.setPalettesHome(palettesHome);
						descriptor.setJreHome(jreHome);
						descriptor.setJavaCommand(javaCommand);
						descriptor.setStudioEclipseLocation(studioEclipseLocation);
						descriptor.setPdeBuildBundleLocation(pdeBuildBundleLocation);
						descriptor.setStudioMode(true);
				
						return descriptor;
				 
			
			} else {
				throw new RuntimeException("Tibco Home location could not be determined");
			}
		} else {
			throw new RuntimeException("BusinessWorks location could not be determined");
		}
		//spotless:on

	}

}
