package com.tibco.zion.common.util;

/**
 * Stand-in for the studio's class of this name, which reads the BW and TIBCO homes from the
 * studio's ini configuration. Only compiled against: the studio provides the real one. This one
 * reads the system properties "bw.home" and "tibco.home".
 */
public enum BWIniConfigurationUtil {
	INSTANCE;

	public String getBWHome() {
		return System.getProperty("bw.home");
	}

	public String getTibcoHome() {
		return System.getProperty("tibco.home");
	}
}
