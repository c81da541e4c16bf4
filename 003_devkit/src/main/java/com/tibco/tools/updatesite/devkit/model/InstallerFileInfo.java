package com.tibco.tools.updatesite.devkit.model;

/**
 * An installer file handed to the templates through IParameter.getInstallerFiles; no caller
 * reads any of its members.
 */
public class InstallerFileInfo {
}
