/*
 * Locates TIBCO installation paths on this machine. getTibcoHome reads the environment list stored
 * under the user's home directory and takes the first installation whose location contains the
 * publisher bundle pool, and getPublisherHome resolves PUBLISHER_HOME against that result. The two
 * ant-script lookups start from a home directory passed in and throw when their target is not
 * found.
 */
package com.tibco.tools.updatesite.devkit.utils;

import com.tibco.tools.updatesite.devkit.helper.EnvironmentParser;
import com.tibco.tools.updatesite.devkit.model.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Locates TIBCO installation directories and ant scripts on this workstation
 */
public class SetupUtil {
	
	/**
	 * Relative path resolved against each installation location; its existence is what marks an
	 * installation as usable.
	 */
	public static final String PUBLISHER_HOME = "eclipse-platform/bundlepool/1.0/org.eclipse.equinox.p2.touchpoint.eclipse/plugins";

    /**
     * Retrieves location of the TIBCO_HOME in this workstation
     * 
     * @return    location of the TIBCO_HOME
     */
	public static String getTibcoHome() {
		
		
		String resVal = null;
		List<Environment> environments = new ArrayList<Environment>();
		try {
			Path userHome = Paths.get(System.getProperty("user.home"));
			Path envFile = userHome.resolve(".TIBCOEnvInfo/_envInfo.xml");
			if(!Files.exists(envFile)){
				throw new Exception("Environment File for TIBCO Installations does not exist");
			}
			try(FileInputStream fis = new FileInputStream(envFile.toFile())){
		        environments = EnvironmentParser.parse(fis);
			}
	        // Environments are checked in the order the parser returns them, and the first whose
	        // publisher directory exists wins.
	        for (Environment env : environments) {
				Path tibcoHome = Paths.get(env.getLocation());
		        Path publisherHome = tibcoHome.resolve(PUBLISHER_HOME);
		        if(publisherHome.toFile().exists()){
		        	resVal = tibcoHome.toString();
		        	break;
		        }
		    }
	        if(resVal == null){
				throw new Exception("Publisher Home does not exist");
			}
		} catch (Exception ex) {

		  // Every failure, including a missing environment file or no matching installation, is
		  // rethrown unchecked with its cause kept, so the method never returns null.
		  throw new RuntimeException("Failed to retrieve TIBCO Installer environments information, <causedBy> " + ex.getMessage(), ex);

		}
	    
		return resVal;
	}
	
    /**
     * Retrieves bundle pool location
     * 
     * @return    location of Platform Publisher in the Bundle Pool
     */
	public static String getPublisherHome() {
		String tibcoHome = getTibcoHome();
        Path publisherHome = Paths.get(tibcoHome).resolve(PUBLISHER_HOME);
        return publisherHome.toString();
	}

	/**
     * Retrieves BW_HOME ant script location
     * 
     * @return    location of the BW_HOME ant script
     */
	public static String getBwAntBuildXmlLocation(String bwHome) throws Exception {
		String resVal = null;
		String bwVersion = null;
		File bwHomeFile = new File(bwHome);
        if (bwHomeFile.exists()) {
            for (String fName : bwHomeFile.list()) {
                // Takes the first child whose name starts with 6, in listing order; e.g. a bwHome
                // containing "6.5" yields bwHome/6.5/scripts/build.xml. Only the version directory
                // is looked for, not the build.xml inside it.
                if (fName.startsWith("6")) {
                    bwVersion = fName;
                    break;
                }
            }
		}
        if (bwVersion!=null) {
        	Path bwHomePath = bwHomeFile.toPath();
        	resVal = bwHomePath.resolve(bwVersion).resolve("scripts/build.xml").toString();
		}
        if (resVal==null) {
        	throw new Exception("TIBCO BW ant script build.xml could not be found!");
		}
		return resVal;
	}
	
	/**
     * Retrieves TIBCO_HOME ant script location
     * 
     * @return    location of the TIBCO_HOME ant script
     */
	public static String getBwToolAntBuildXmlLocation(String tibcoHome) throws Exception {
		String bwToolAntBuildXmlPath = null;
		
		Path tibcoHomePath = Paths.get(tibcoHome);

		Path toolsScriptsPath = tibcoHomePath.resolve("tools/scripts/sync-machine-model.xml");
		// Unlike the BW lookup, this one checks that the script file itself exists.
		if(toolsScriptsPath.toFile().exists()){
			bwToolAntBuildXmlPath =toolsScriptsPath.toString(); 
		}
		if (bwToolAntBuildXmlPath==null) {
        	throw new Exception("TIBCO BW Tools ant script build.xml could not be found!");
		}
        return bwToolAntBuildXmlPath;
    }
}
