/*
 * Provides template parameter values by key, plus the list of installer file descriptions.
 */
package com.tibco.tools.updatesite.devkit.utils;

import com.tibco.tools.updatesite.devkit.model.InstallerFileInfo;

import java.util.List;

public interface IParameter {
	public String get(String key);
	public List<InstallerFileInfo> getInstallerFiles();

}
