/*
 * Plain holder of one environment's attributes, filled through setters. location is its only value
 * with a getter.
 */
package com.tibco.tools.updatesite.devkit.model;

/**
 * One &lt;environment&gt; of the TIBCO environments file.
 */
public class Environment {

	/**
	 * The folder path as written in the file; SetupUtilTest writes it with backslashes.
	 */
	private String location;
	private String name;
	private String timeStamp;
	private String configDir;
	private String installerVersion;
	private String description;

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setConfigDir(String configDir) {
		this.configDir = configDir;
	}

	public void setInstallerVersion(String installerVersion) {
		this.installerVersion = installerVersion;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
