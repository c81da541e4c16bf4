/*
 * Holds the resolved install locations for one run: BusinessWorks, TIBCO and JRE homes, the build
 * script, the palettes folder, the launcher jars and the java command. One of the two factories
 * fills it and the caller registers it with setInstance; getInstance returns null until then.
 * SetupUtils reads palettesHome from the registered instance to find installed plugins.
 */
package com.tibco.tools.updatesite.devkit.p2.actions.helper;

public class TibcoHomeDescriptor {
	
	/**
	 * Process-wide instance, which setInstance replaces without any check.
	 */
	private static TibcoHomeDescriptor instance = null;

	/**
	 * True when built by TibcoHomeDescriptorStudioFactory and false when built by
	 * TibcoHomeDescriptorCommandLineFactory.
	 */
	private boolean isStudioMode;
	/**
	 * selfLocation, selfVersion, studioEquinoxLocation and pdeBuildBundleLocation come from OSGi
	 * bundles in the studio factory; the command-line factory leaves all four null.
	 */
	private String selfLocation;
	private String selfVersion;
	private String p2DirectorEquinoxLocation;
	private String studioEquinoxLocation;
	private String tibcoHome;
	private String bwHome;
	private String buildXmlLocation;
	/**
	 * The palettes folder beside bwHome, so /opt/tibco/bw/6.10 gives /opt/tibco/bw/palettes.
	 */
	private String palettesHome;
	private String jreHome;
	/**
	 * Full path of the java executable, or null when neither bin layout exists under jreHome.
	 */
	private String javaCommand;
	private String studioEclipseLocation;
	private String pdeBuildBundleLocation;


	public static TibcoHomeDescriptor getInstance() {
		return instance;
	}
 
	public static void setInstance(TibcoHomeDescriptor instance) {
		TibcoHomeDescriptor.instance = instance;
	}

	public boolean isStudioMode() {
		return isStudioMode;
	}

	public void setStudioMode(boolean isStudio) {
		 this.isStudioMode = isStudio;
	}

	public String getSelfLocation() {
		return selfLocation;
	}

	public void setSelfLocation(String selfLocation) {
		this.selfLocation = selfLocation;
	}

	public String getSelfVersion() {
		return selfVersion;
	}

	public void setSelfVersion(String selfVersion) {
		this.selfVersion = selfVersion;
	}

	public String getP2DirectorEquinoxLocation() {
		return p2DirectorEquinoxLocation;
	}

	public void setP2DirectorEquinoxLocation(String p2DirectorEquinoxLocation) {
		this.p2DirectorEquinoxLocation = p2DirectorEquinoxLocation;
	}

	public String getStudioEquinoxLocation() {
		return studioEquinoxLocation;
	}

	public void setStudioEquinoxLocation(String studioEquinoxLocation) {
		this.studioEquinoxLocation = studioEquinoxLocation;
	}

	public String getTibcoHome() {
		return tibcoHome;
	}

	public void setTibcoHome(String tibcoHome) {
		this.tibcoHome = tibcoHome;
	}

	public String getBwHome() {
		return bwHome;
	}

	public void setBwHome(String bwHome) {
		this.bwHome = bwHome;
	}

	public String getBuildXmlLocation() {
		return buildXmlLocation;
	}

	public void setBuildXmlLocation(String buildXmlLocation) {
		this.buildXmlLocation = buildXmlLocation;
	}

	public String getPalettesHome() {
		return palettesHome;
	}

	public void setPalettesHome(String palettesHome) {
		this.palettesHome = palettesHome;
	}

	public String getJreHome() {
		return jreHome;
	}

	public void setJreHome(String jreHome) {
		this.jreHome = jreHome;
	}

	public String getJavaCommand() {
		return javaCommand;
	}

	public void setJavaCommand(String javaCommand) {
		this.javaCommand = javaCommand;
	}

	public String getStudioEclipseLocation() {
		return studioEclipseLocation;
	}

	public void setStudioEclipseLocation(String studioEclipseLocation) {
		this.studioEclipseLocation = studioEclipseLocation;
	}

	public String getPdeBuildBundleLocation() {
		return pdeBuildBundleLocation;
	}

	public void setPdeBuildBundleLocation(String pdeBuildBundleLocation) {
		this.pdeBuildBundleLocation = pdeBuildBundleLocation;
	}

	

}
