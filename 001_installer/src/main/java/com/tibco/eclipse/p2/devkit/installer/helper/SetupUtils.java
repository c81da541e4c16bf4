package com.tibco.eclipse.p2.devkit.installer.helper;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Resolves installation paths from static state. Each getter caches its result in a static field
 * until the matching unset method or clearAllPath is called.
 */
public class SetupUtils {
 

	public static final String PALETTE_FOLDER = "palettes";
	public static final String BW_FOLDER = "bw";
	public static final String SCRIPTS_BUILD_FILE = "scripts/build.xml";
	public static final String TOOLS_SCRIPTS_BUILD_FILE = "tools/scripts/sync-machine-model.xml";


	/** TIBCO Home Path **/
	private static String tibcoHome = null;
	/** BusinessWorks Home Path **/
	private static String bwHome = null;
	/** Current working eclipse home path **/
	private static String eclipseHome = null;
	/** BusinessWorks Palettes Home Path location **/
	private static String palettesHome = null;
	/** Installer payload location **/
	private static String payloadPath = null;
	/** Ant build.xml script file path location **/
	private static String bwAntBuildXmlPath = null;
	/** BW tools Ant build.xml script file path location **/
	private static String bwToolAntBuildXmlPath = null;
	/** Plugin Folder Name / ProductId **/
	private static String bwPluginFolderName = null;
  
  	
	/**
	 * Get the TIBCO Home location path. Path from the eclipseHome perspective.
	 * @return {@link String} TIBCO Home Folder location
	 * @throws Exception {@link Exception} when error occurs while finding the location path.
	 */
	public static String getTIBCOHome() throws Exception {
		if(tibcoHome != null){
			return tibcoHome;
		}

		// If eclipseHome is unset and nothing is cached, this falls through to the exception
		// below.
		if(eclipseHome != null){
			/*
			 *  TIBCO Home is taken as three levels above the eclipse home
			 */
			Path tibcoHomePath = stringToPath(eclipseHome);
			for (int i = 0; i < 3; i++) {
				tibcoHomePath = tibcoHomePath.getParent();
			}
			tibcoHome = pathToString(tibcoHomePath);

		}

		if(tibcoHome == null) throw new Exception("TIBCO Home could not be determined");

		return tibcoHome;
	}

	/**
	 * Get the BusinessWorks Home location path. Path form the eclipseHome perspective.
	 * @return {@link String} BW Home Folder location
	 * @throws Exception {@link Exception} when error occurs while finding the location path
	 */
	public static String getBwHome() throws Exception{

		if(bwHome != null){
			return bwHome;
		}

		// Example: TIBCO Home "/opt/tibco" gives "/opt/tibco/bw".
		Path tb = stringToPath(getTIBCOHome());
		bwHome = pathToString(tb.resolve(BW_FOLDER));		

		if(bwHome == null) throw new Exception("TIBCO BW Palettes Home could not be found!");

		return bwHome;

	}

	/**
	 * Get the BusinessWorks Palettes location path on from eclipseHome.
	 * @return {@link String} BW Palettes Folder location
	 * @throws Exception {@link Exception}  when error occurs while finding the location path
	 */
	public static String getTIBCOBwPalettesHome() throws Exception{

		if(palettesHome!= null){
			return palettesHome;
		}

		Path tb = stringToPath(getTIBCOHome());
		// Example: TIBCO Home "/opt/tibco" gives "/opt/tibco/bw/palettes".
		palettesHome = pathToString(tb.resolve(BW_FOLDER).resolve(PALETTE_FOLDER));

		if(palettesHome == null) throw new Exception("TIBCO BW Palettes Home could not be found!");

		return palettesHome;
	}

	/**
	 * Get the TIBCO BusinessWorks Eclipse Plugin Folder in {@link #getTIBCOBwPalettesHome()} location
	 * @return {@link String} path location
	 * @throws Exception {@link Exception} when error occurs while finding the location path
	 */
	public static String getPluginLocation() throws Exception {

		// This result is not cached, so the folder is listed again on every call.
		final Path path = stringToPath(getTIBCOBwPalettesHome()).resolve(getPluginFolderName());
		Path location = null;

		String[] names = path.toFile().list();
		// A missing plugin folder lists null and gives no location, as an empty one does.
		if(names != null && names.length != 0){
			// Only the first entry is used. File.list gives no guaranteed order, so with several
			// entries the choice can differ between systems.
			location = path.resolve(names[0]);
		}

		return pathToString(location);
	}
	
	/**
	 * Find the scripts/build.xml ant build file from the {@link #getBwHome()}
	 * @return {@link String} the build.xml path
	 * @throws Exception {@link Exception} when error occurs while finding the location path
	 */
	public static String getBwAntBuildXmlPath() throws Exception{

		if(bwAntBuildXmlPath != null){
			return bwAntBuildXmlPath;
		}

		String bwVersion = null;
		File bwHome = new File(getBwHome());

		if(bwHome.exists()){
			// The first entry whose name starts with "6" is taken as the BW version folder. The
			// listing order is unspecified, so with several matches the pick is arbitrary.
			for (String fName : bwHome.list()){
				if(fName.startsWith("6")){
					bwVersion = fName;
					break;
				}
			}
		}

		if(bwVersion != null){
			Path bwAntScripts = bwHome.toPath().resolve(bwVersion).resolve(SCRIPTS_BUILD_FILE);
			if(bwAntScripts.toFile().exists()){
				// A path is cached only when the file exists. A failed lookup leaves the cache
				// null, so the next call searches again.
				bwAntBuildXmlPath = pathToString(bwAntScripts);
			}
		}

		if(bwAntBuildXmlPath == null) throw new Exception("TIBCO BW ant script build.xml could not be found!");

		return bwAntBuildXmlPath;
	}

	/**
	 * Find the TIBCO BW Tools ant build script in <TIBCOHome>
	 * @return {@link String} TIBCO BW Tools ant build script
	 * @throws Exception {@link Exception} when error occurs while finding the location path
	 */
	public String getBwToolAntBuildXmlLocation() throws Exception{

		// This is an instance method, but its cache is static and shared across all instances.
		if(bwToolAntBuildXmlPath != null){
			return bwToolAntBuildXmlPath;
		}

		final Path tibcoHomePath = stringToPath(getTIBCOHome());
		final Path toolsScriptsPath = tibcoHomePath.resolve(TOOLS_SCRIPTS_BUILD_FILE);

		if(toolsScriptsPath.toFile().exists()){
			bwToolAntBuildXmlPath = pathToString(toolsScriptsPath);
		}

		if(bwToolAntBuildXmlPath == null) throw new Exception("TIBCO BW Tools ant script build.xml could not be found!");

		return bwToolAntBuildXmlPath;
	}



	/**
	 * Get the installer payload location
	 * @return {@link String} 
	 */
	public static String getPayloadPath(){
		return payloadPath;
	}

	/**
	 * Set the installer payload location
	 * @param {@link String} payload location
	 */
	public static void setPayloadPath(String path){
		SetupUtils.payloadPath = path;
	}


	/**
	 * Set the installer payload location
	 * @param {@link Path} payload location
	 */
	public static void setPayloadPath(Path path){
		SetupUtils.payloadPath = pathToString(path);
	}

	/**
	 * Get the plugin folder location from the installer payload location
	 * @return {@link String}
	 * @throws Exception
	 */
	public static String findPluginPathFromPayload() throws Exception{
		// This does not check that the resolved folder exists.
		Path payloadPath = stringToPath(getPayloadPath());
		Path pluginPath = payloadPath.resolve(getPluginFolderName());		
		return pathToString(pluginPath);
	}

	/**
	 * Get the plugin folder name located in {@link #payloadPath} location 
	 * @return {@link String} the folder name
	 */
	public static String getPluginFolderName(){
		if(bwPluginFolderName != null){
			return bwPluginFolderName;
		}
		
		File payloadFile = new File(getPayloadPath());
		
		// The first subdirectory found is used. When none exists this returns null, and the null
		// is not cached, so later calls rescan.
		if(payloadFile.exists() && payloadFile.isDirectory()){
			for (File f : payloadFile.listFiles()){
				if(f.isDirectory()){
					bwPluginFolderName = f.getName();
					break;
				}
			}
		}
		
		return bwPluginFolderName;
	}
	
	/**
	 * Set the plugin folder location.
	 * @param {@link String}
	 */
	public static void setPluginFolderName(String productId) {
		// Setting this overrides the payload scan in getPluginFolderName until it is unset.
		SetupUtils.bwPluginFolderName = productId;
	}
	
	
	/**
	 * Set the eclipse working location path
	 * @param eclipseHomePath {@link String}
	 */
	public static void setEclipseHome(String eclipseHomePath){
		SetupUtils.eclipseHome = eclipseHomePath;
	}	
  
	/**
	 * Unset the {@link #eclipseHome}
	 */
	public static void unsetEclipseHome(){
		eclipseHome = null;
	}

	/**
	 * Unset the {@link #tibcoHome}
	 */
	public static void unsetTibcoHome(){
		tibcoHome = null;
	}

	/**
	 * Unset the {@link #bwHome}
	 */
	public static void unsetBwHome(){
		bwHome = null;
	}

	/**
	 * Unset the {@link #palettesHome}
	 */
	public static void unsetPalettesHome(){
		palettesHome = null;
	}

	/**
	 * Unset the {@link #bwAntBuildXmlPath}
	 */
	public static void unsetBwAntBuildXmlPath(){
		bwAntBuildXmlPath = null;
	}

	/**
	 * Unset the {@link #bwToolAntBuildXmlPath}
	 */
	public static void unsetBwToolAntBuildXmlPath(){
		bwToolAntBuildXmlPath = null;
	}

	/**
	 * Unset the {@link #bwPluginFolderName}
	 */
	public static void unsetBwPluginFolderName(){
		bwPluginFolderName = null;
	}

	/**
	 * Initialise/Clear all the paths.
	 */
	public static void clearAllPath(){
		// eclipseHome is cleared along with everything derived from it, so getTIBCOHome throws
		// until setEclipseHome is called again. payloadPath is not cleared.
		unsetEclipseHome();		
		unsetTibcoHome();
		unsetBwHome();
		unsetPalettesHome();
		unsetBwAntBuildXmlPath();
		unsetBwToolAntBuildXmlPath();
		unsetBwPluginFolderName();
	}

	/**
	 * Convert {@link Path} to {@link String} 
	 * @param {@link Path}
	 * @return {@link String}
	 */
	public static String pathToString(Path path){
		if(path != null){
			// Backslashes become forward slashes, e.g. "C:\tibco\bw" becomes "C:/tibco/bw". A null
			// path gives null.
			return path.toString().replace('\\', '/');
		}
		return null;
	}

	/**
	 * Convert {@link String} to {@link Path}
	 * @param {@link String}
	 * @return {@link Path}
	 * @throws Exception
	 */
	public static Path stringToPath(String path) throws Exception{

		return Paths.get(path);
	}
}
