/*
 * Holds log texts as constants only. Several of them end in a colon, so a path, command or value
 * is written after them.
 */
package com.tibco.tools.updatesite.devkit.messages;

/**
 * The texts of the operation log, the same in the studio and on the command line.
 */
public class Messages {
	public static final String P2_INSTALLER_GENERATION = "Generation of the P2 installer for";
	public static final String EXPORTED_FEATURES_LOCATION = "Exported features location:";
	public static final String P2_INSTALLER_LOCATION = "P2 installer location:";
	public static final String EPAAS_LOCATION = "EPAAS zip location:";
	public static final String UNRESOLVED_COMPILATION_PROBLEM = "Unresolved compilation problems";
	public static final String CHECK_DEV_PACKAGER_OUTPUT = "see the packager output for details";
	public static final String DEPLOY_PAYLOAD = "Deploy payload";
	public static final String EXEC_BW_INSTALATION_TARGETS = "Executing the BW installation targets";
	public static final String EXEC_BW_UNINSTALATION_TARGETS = "Executing the BW uninstallation targets";
	/**
	 * COMPLETED_SUCCESSFULLY and FAILED are lowercase, so they read as the end of a sentence that
	 * another text begins.
	 */
	public static final String COMPLETED_SUCCESSFULLY = "completed successfully";
	public static final String FAILED = "failed";
	public static final String HEADLESS_BUILD_FOR_FEATURE = "Headless PDE build for feature";
	/**
	 * The command line and the exit code go after these colons.
	 */
	public static final String EXECUTING_COMMAND = "Executing command:";
	public static final String EXIT_VALUE = "Exit value:";
}
