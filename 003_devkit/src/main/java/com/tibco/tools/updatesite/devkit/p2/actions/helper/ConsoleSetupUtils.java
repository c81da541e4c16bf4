package com.tibco.tools.updatesite.devkit.p2.actions.helper;

import java.io.PrintStream;

import org.apache.commons.io.output.CloseShieldOutputStream;

/**
 * Log output goes to standard output only.
 */
public class ConsoleSetupUtils extends SetupUtils {

	@Override
	protected PrintStream[] initLogStreams() {
		// Closing the log stream after an operation must leave standard output open.
		return new PrintStream[] { new PrintStream(CloseShieldOutputStream.wrap(System.out), true) };
	}
}
