/*
 * A mutable set of one run's values, which the actions read from a shared context. The strings
 * stay null until they are set. The six release unit lists start empty and have no setters, so
 * they are filled in place through their getters.
 */
package com.tibco.tools.updatesite.devkit.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of one run: set by the command line (002) or the studio (003) and read by the
 * actions. The release unit lists are filled by DevkitPackager.
 */
public class GenerateSiteConfig {

	/**
	 * The shown label, such as "My Palette"; site building uses it as the category label.
	 */
	private String productFullName;
	/**
	 * The short product id, such as "mypalette". It names the palette folder under the working
	 * dir.
	 */
	private String productName;
	/**
	 * A version such as "1.0.0". It must be set before getProductMajorMinorVersion is called.
	 */
	private String productVersion;
	private String timestamp;
	private String inputDir;
	private String outputDir;
	private String eclipseHome;
	private String tibcoHome;
	private String designInputDir;
	private String modelInputDir;
	private String runtimeInputDir;
	private String siteOutputDir;
	private String epaasZipName;

	/**
	 * Each list getter below returns this live list, so adding to it changes the config itself.
	 */
	private List<ReleaseUnit> designTime = new ArrayList<ReleaseUnit>();
	private List<ReleaseUnit> runtime = new ArrayList<ReleaseUnit>();
	private List<ReleaseUnit> sharedResource = new ArrayList<ReleaseUnit>();
	private List<ReleaseUnit> designs = new ArrayList<ReleaseUnit>();
	private List<ReleaseUnit> models = new ArrayList<ReleaseUnit>();
	private List<ReleaseUnit> runtimes = new ArrayList<ReleaseUnit>();

	public String getProductFullName() {
		return productFullName;
	}

	public void setProductFullName(String productFullName) {
		this.productFullName = productFullName;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductVersion() {
		return productVersion;
	}

	public void setProductVersion(String productVersion) {
		this.productVersion = productVersion;
	}

	/**
	 * The first two segments of the product version, e.g. "6.2.1" gives "6.2"; a version with
	 * fewer segments is returned as it is.
	 */
	public String getProductMajorMinorVersion() {
		// split takes a regex, so the dot is escaped. "1.0.0" gives "1" and "0" and returns "1.0",
		// while "6" gives one segment and is returned as it is. A null version throws a
		// NullPointerException here.
		String[] segments = productVersion.split("\\.");
		if (segments.length < 2) {
			return productVersion;
		}
		return segments[0] + "." + segments[1];
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getInputDir() {
		return inputDir;
	}

	public void setInputDir(String inputDir) {
		this.inputDir = inputDir;
	}

	public String getOutputDir() {
		return outputDir;
	}

	public void setOutputDir(String outputDir) {
		this.outputDir = outputDir;
	}

	public String getEclipseHome() {
		return eclipseHome;
	}

	public void setEclipseHome(String eclipseHome) {
		this.eclipseHome = eclipseHome;
	}

	public String getTibcoHome() {
		return tibcoHome;
	}

	public void setTibcoHome(String tibcoHome) {
		this.tibcoHome = tibcoHome;
	}

	public String getDesignInputDir() {
		return designInputDir;
	}

	public void setDesignInputDir(String designInputDir) {
		this.designInputDir = designInputDir;
	}

	public String getModelInputDir() {
		return modelInputDir;
	}

	public void setModelInputDir(String modelInputDir) {
		this.modelInputDir = modelInputDir;
	}

	public String getRuntimeInputDir() {
		return runtimeInputDir;
	}

	public void setRuntimeInputDir(String runtimeInputDir) {
		this.runtimeInputDir = runtimeInputDir;
	}

	public String getSiteOutputDir() {
		return siteOutputDir;
	}

	public void setSiteOutputDir(String siteOutputDir) {
		this.siteOutputDir = siteOutputDir;
	}

	public String getEpaasZipName() {
		return epaasZipName;
	}

	public void setEpaasZipName(String epaasZipName) {
		this.epaasZipName = epaasZipName;
	}

	public List<ReleaseUnit> getDesignTime() {
		return designTime;
	}

	public List<ReleaseUnit> getRuntime() {
		return runtime;
	}

	public List<ReleaseUnit> getSharedResource() {
		return sharedResource;
	}

	public List<ReleaseUnit> getDesigns() {
		return designs;
	}

	public List<ReleaseUnit> getModels() {
		return models;
	}

	public List<ReleaseUnit> getRuntimes() {
		return runtimes;
	}
}
