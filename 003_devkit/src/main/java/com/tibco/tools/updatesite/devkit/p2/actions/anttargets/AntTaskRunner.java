/*
 * Runs one target of an Ant build file inside this JVM. Callers set the build file, the target and
 * any properties, then call runTask. runTask attaches loggers, parses the file into the held
 * Project and executes the target. Output at INFO level and above is also captured in memory. On a
 * BuildException, that whole log becomes the message of the RuntimeException thrown to the caller.
 */
package com.tibco.tools.updatesite.devkit.p2.actions.anttargets;

import com.tibco.tools.updatesite.devkit.p2.actions.helper.EclipseSetupUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.ComponentHelper;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

public class AntTaskRunner {

	/**
	 * One Project per runner, so properties set before runTask are already present when the build
	 * file is parsed.
	 */
	private final Project antProject = new Project();
	private File buildFile;
	private String buildTarget;

	public File getBuildFile() {
		return buildFile;
	}

	public void setBuildFile(final File buildFile) {
		this.buildFile = buildFile;
	}

	public String getBuildTarget() {
		return buildTarget;
	}

	public void setBuildTarget(final String buildTarget) {
		this.buildTarget = buildTarget;
	}

	public void setProperties(final String name, final String value) {
		antProject.setProperty(name, value);
	}

	public void setUserProperties(final String name, final String value) {
		antProject.setUserProperty(name, value);
	}

	public void runTask() {
		// The in-memory copy of the log is read only on failure; on success it is dropped.
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final PrintStream bytePs = new PrintStream(baos);

		try {
			EclipseSetupUtils.getInstance().setupAntLoggers(antProject);
			final DefaultLogger byteLogger = new DefaultLogger();
			byteLogger.setErrorPrintStream(bytePs);
			byteLogger.setOutputPrintStream(bytePs);
			byteLogger.setMessageOutputLevel(Project.MSG_INFO);
			antProject.addBuildListener(byteLogger);

			antProject.fireBuildStarted();
			antProject.init();

			final ProjectHelper helper = ProjectHelper.getProjectHelper();
			// The helper must be registered under this reference before parsing, because Ant looks
			// it up there for tasks such as import.
			antProject.addReference("ant.projectHelper", helper);

			antProject.addReference("ant.ComponentHelper", ComponentHelper.getComponentHelper(antProject));

			helper.parse(antProject, buildFile);
			EclipseSetupUtils.getInstance().logOp("\n*** Executing target: " + buildTarget);
			antProject.executeTarget(buildTarget);
			antProject.fireBuildFinished(null);
		} catch (final BuildException e) {
			antProject.fireBuildFinished(e);
			String logContent = "Log content is not available";
			try {
				logContent = new String(baos.toByteArray(), "UTF-8");
			} catch (final UnsupportedEncodingException uee) {
				// UTF-8 is always supported
			}
			throw new RuntimeException(logContent);
		}
	}

}
