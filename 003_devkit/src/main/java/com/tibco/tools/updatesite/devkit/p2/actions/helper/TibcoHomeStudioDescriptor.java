/*
 * Collects the install and tool locations a devkit action needs and keeps them in one shared
 * instance. init builds that instance once. The constructor first scans the running OSGi bundles
 * for the devkit actions bundle, PDE build and the Equinox launcher. It then reads the BW and
 * TIBCO homes from BWIniConfigurationUtil and derives the build script, palettes, JRE, java
 * command, p2 director launcher and studio eclipse paths from them. getInstance returns null until
 * init has run, and init throws a RuntimeException if the BW home, the TIBCO home or the launcher
 * jar cannot be found.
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

public class TibcoHomeStudioDescriptor {

	private static TibcoHomeStudioDescriptor instance = null;
	private String selfLocation;
	private String selfVersion;
	private String p2DirectorEquinoxLocation;
	private String studioEquinoxLocation;
	private String pluginsLocation;
	private String tibcoHome;
	private String bwHome;
	private String buildXmlLocation;
	private String palettesHome;
	private String jreHome;
	private String javaCommand;
	private String studioEclipseLocation;
	private String pdeBuildBundleLocation;
	
	@SuppressWarnings("unused")
	public String getSelfLocation(){
		return selfLocation;
	}
	
	@SuppressWarnings("unused")
	public String getSelfVersion(){
		return selfVersion;
	}
	
	@SuppressWarnings("unused")
	public String getp2DirectorEquinoxLocation(){
		return p2DirectorEquinoxLocation;
	}

	public String getStudioEquinoxLocation() {
		return studioEquinoxLocation;
	}

	public String getTibcoHome() {
		return tibcoHome;
	}
	
	public String getPluginsLocation() {
		return pluginsLocation;
	}
	
	public String getBwHome() {
		return bwHome;
	}

	public String getBuildXmlLocation() {
		return buildXmlLocation;
	}
	
	public String getPalettesHome() {
		return palettesHome;
	}

	public String getJreHome() {
		return jreHome;
	}

	public String getJavaCommand() {
		return javaCommand;
	}

	public String getPdeBuildBundleLocation() {
		return pdeBuildBundleLocation;
	}
	
	public String getStudioEclipseLocation(){
		return studioEclipseLocation;
	}

	/**
	 * Only the first call builds the instance; later calls, even with a different context, leave
	 * it unchanged.
	 */
	public static void init(BundleContext context) throws Exception{
		if(instance==null) {
			instance = new TibcoHomeStudioDescriptor(context);
		}
	}
	
	private TibcoHomeStudioDescriptor(BundleContext context){
		for(Bundle bundle : context.getBundles()){
			
			// Stops scanning once all three bundles have been seen; selfLocation is set together
			// with selfVersion, so it is not checked separately.
			if(selfVersion!=null && pdeBuildBundleLocation!= null && studioEquinoxLocation!=null){
				break;
			}
			String name = bundle.getSymbolicName();
			String uriStr = null;
			try {
				// If the bundle file cannot be located, uriStr stays null, so the matching
				// location field is null while selfVersion can still be set.
				uriStr = FileLocator.getBundleFile(bundle).toString();
			} catch (IOException e) {
				// ignore;
			}
			if("com.tibco.tools.updatesite.devkit.actions".equals(name)){
				selfVersion = bundle.getVersion().toString();
				selfLocation = uriStr;
			}
			else if ("org.eclipse.pde.build".equals(name)){
				pdeBuildBundleLocation = uriStr;
			}
			else if ("org.eclipse.equinox.launcher".equals(name)){
				studioEquinoxLocation = uriStr;
			}
		}
		bwHome = BWIniConfigurationUtil.INSTANCE.getBWHome();
		if(bwHome==null || bwHome.isEmpty()){
			throw new RuntimeException("BusinessWorks location could not be determined");
		}
		tibcoHome = BWIniConfigurationUtil.INSTANCE.getTibcoHome();

		if(tibcoHome==null || tibcoHome.isEmpty()){
			throw new RuntimeException("Tibco Home location could not be determined");
		}

		Path bwHomePath = Paths.get(bwHome);
		buildXmlLocation = bwHomePath.resolve("scripts/build.xml").toString();
		
		// Palettes sit beside the BW home, not inside it: a BW home of H/bw/cur gives
		// H/bw/palettes.
		palettesHome = bwHomePath.getParent().resolve("palettes").toString();

		// default to the jre found under tibcojre64 but allow override
		Path tibcoHomePath = Paths.get(tibcoHome);
		// The java_home_override system property wins; otherwise jreHome becomes the last
		// subdirectory that listFiles returns under tibcojre64.
		jreHome = System.getProperty("java_home_override");
		if(jreHome == null){
			File file = tibcoHomePath.resolve("tibcojre64").toFile();

			for(File tmp : file.listFiles()){
				if(tmp.isDirectory()){
					Path path = file.toPath();
					jreHome = path.resolve(tmp.getName()).toString();
				}
			}
		}
		Path binPath = Paths.get(jreHome).resolve("bin");

		File binFile = binPath.toFile();
		// javaCommand stays null when there is no bin directory, and no platform suffix is added
		// to "java".
		if(binFile.exists()){
			javaCommand = binPath.toString() + File.separator + "java";
		}

		Path p2DirectorPluginsPath = Paths.get(tibcoHome).resolve("tools").resolve("p2director").resolve("eclipse").resolve("plugins");
		// With a null directory filter, only the direct children of the plugins folder are
		// searched; if several launcher jars match, the first one in the collection's order is
		// used.
		Collection<File> files = FileUtils.listFiles(p2DirectorPluginsPath.toFile(), new WildcardFileFilter("org.eclipse.equinox.launcher*.jar"), null);
		if(files == null || files.isEmpty()){
			throw new RuntimeException("Cannot find equinox launcher");
		}
		p2DirectorEquinoxLocation = files.iterator().next().getAbsolutePath();
		Path studioEclipseLocationPath = tibcoHomePath.resolve("studio");
        // Without a subdirectory the path stays at H/studio; otherwise it becomes the eclipse
        // folder under the last subdirectory listed.
        for(File tmp : studioEclipseLocationPath.toFile().listFiles()){
        			if(tmp.isDirectory()){
        				studioEclipseLocationPath = tmp.toPath().resolve("eclipse");
        			}
        		}
		studioEclipseLocation = studioEclipseLocationPath.toString();
	}
	
	public static TibcoHomeStudioDescriptor getInstance() {
		return instance;
	}
}
