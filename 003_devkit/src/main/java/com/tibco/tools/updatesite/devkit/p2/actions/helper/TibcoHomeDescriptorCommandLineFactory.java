/*
 * Builds a TibcoHomeDescriptor from a TIBCO home folder given on the command line, without an OSGi
 * runtime. create picks the highest BusinessWorks version under bw through calcBwHome. It then
 * derives the build script, palettes, JRE, java command, p2 director launcher and studio eclipse
 * paths from the file system. Optional pieces stay null when their folder is absent, a missing
 * home raises a RuntimeException, and the result is marked as not studio mode.
 */
package com.tibco.tools.updatesite.devkit.p2.actions.helper;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.WildcardFileFilter;

public class TibcoHomeDescriptorCommandLineFactory {

	
	public static TibcoHomeDescriptor create(String tibcoHome)  {

		//spotless:off
		String selfLocation = null;
		String selfVersion = null;
		String p2DirectorEquinoxLocation = null;
		String studioEquinoxLocation = null;
		String bwHome = null;
		String buildXmlLocation = null;
		String palettesHome = null;
		String jreHome = null;
		String javaCommand = null;
		String studioEclipseLocation = null;
		String pdeBuildBundleLocation = null;
		
		// calcBwHome returns null when no version folder matches, and that leads to the
		// BusinessWorks RuntimeException at the end of create; tibcoHome itself is checked only
		// after this.
		bwHome = calcBwHome(tibcoHome);
		if ((bwHome != null) && !bwHome.isEmpty()) {
				if ((tibcoHome != null) && !tibcoHome.isEmpty()) {
					Path bwHomePath = Paths.get(bwHome);
				    buildXmlLocation = bwHomePath .resolve("scripts/build.xml").toString();
					palettesHome = bwHomePath .getParent().resolve("palettes").toString();
					
						Path tibcoHomePath = Paths.get(tibcoHome);
						// The java_home_override system property wins. Otherwise each directory
						// under tibcojre64 overwrites jreHome, so the last one listFiles returns
						// is kept.
						jreHome = System.getProperty("java_home_override");
						if (jreHome == null) {
									File jrePath = tibcoHomePath.resolve("tibcojre64").toFile();
									 for (File file: jrePath.listFiles()){
										 if(file.isDirectory()) {
											 Path path = jrePath.toPath();
										     jreHome = path.resolve(file.getName()).toString();												
										 }
									 }
						}
						// Tries jreHome/bin first and falls back to Contents/Home/bin, the layout
						// of a macOS JDK bundle. javaCommand stays null if neither folder exists.
						Path binPath = Paths.get(jreHome).resolve("bin");
						if((binPath == null) || !binPath.toFile().exists() ) {
							binPath = Paths.get(jreHome).resolve("Contents/Home/bin");
						}
						
						if(binPath.toFile().exists()) {
							javaCommand =  binPath.toString() + File.separator + "java";
						}

						// validate and auto discover other elements         
						Path p2DirectorPath = tibcoHomePath.resolve("tools").resolve("p2director");
						// The p2 director is optional here, but once its folder exists a launcher
						// jar is required. The null directory filter means only the plugins folder
						// itself is searched, not its subfolders, and the first jar the collection
						// yields is used.
						if (p2DirectorPath.toFile().exists()) {
									Path p2DirectorPluginsPath = p2DirectorPath.resolve("eclipse").resolve("plugins");
									final Collection<File> files = FileUtils.listFiles(p2DirectorPluginsPath.toFile(), new WildcardFileFilter("org.eclipse.equinox.launcher*.jar"), null);
									if ((files == null) || files.isEmpty()) {
												throw new RuntimeException("Cannot find equinox launcher");
									}
									p2DirectorEquinoxLocation = files.iterator().next().getAbsolutePath();
						}
					   
						// /opt/tibco/studio/<version>/eclipse		 
						Path studioEclipseLocationPath = tibcoHomePath.resolve("studio");
						// As in the JRE scan, the last subdirectory of studio wins, with eclipse
						// appended. If studio has no subdirectory, studioEclipseLocation is the
						// studio folder itself.
						if (studioEclipseLocationPath.toFile().exists()) {
									for (final File file: studioEclipseLocationPath.toFile().listFiles()) {
											if(file.isDirectory()) {
												studioEclipseLocationPath = file.toPath().resolve("eclipse");
											}
									}
									studioEclipseLocation = studioEclipseLocationPath.toString();
						}
						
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
						descriptor.setStudioMode(false);
						 
						return descriptor;
			   

				} else {
					throw new RuntimeException("Tibco Home location could not be determined");
				}
		} else {
			throw new RuntimeException("BusinessWorks location could not be determined");
		}
		
		//spotless:on
	}

	/**
	 * Returns the full path of the highest matching version folder under tibcoHome/bw. Returns
	 * null when bw is missing, is not a directory or holds no matching name.
	 */
	private static String calcBwHome(String tibcoHome) {

		Path bwPath = Paths.get(tibcoHome).resolve("bw");
		File bwPathFile = bwPath.toFile();
		if(!bwPathFile.exists() || !bwPathFile.isDirectory() ) {
			return null;
		}

		// get the lates release of tibco
		final ArrayList<String> bwVersions = new ArrayList<String>();
		
		// Accepts names like "6.5", "6.10" or "2.1": one or more of '2', '6' or ',', any single
		// character, then a number that does not start with 0.
		final Pattern pattern = Pattern.compile("[2,6]+.[1-9][0-9]*");
		
		for (final File file: bwPathFile.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				Matcher matcher = pattern.matcher(name);
				return matcher.matches();
			}
		})) {
			bwVersions.add(file.toString());
		}

		if (bwVersions.size() > 0) {
			String[] sortedVersions = new String[0];
			sortedVersions = bwVersions.toArray(sortedVersions);
			// Sorts by the number before the separator, then by the number after it, so
			// .../bw/6.9 and .../bw/6.10 give .../bw/6.10.
			Arrays.sort(sortedVersions, Comparator
					.comparingInt((String v) -> Integer.parseInt(new File(v).getName().replaceAll("\\D.*", "")))
					.thenComparingInt(v -> Integer.parseInt(new File(v).getName().replaceAll(".*\\D", ""))));
			// The sort is ascending, so the last element is the highest version. Both keys come
			// from the folder name alone: for 6.10, the first replaceAll drops everything from the
			// first non-digit on, giving 6, and the second drops everything up to the last
			// non-digit, giving 10. So 2.1 sorts before 6.5 on the first key.
			return sortedVersions[sortedVersions.length - 1];
		} else {
			return null;
		}
	}

}
