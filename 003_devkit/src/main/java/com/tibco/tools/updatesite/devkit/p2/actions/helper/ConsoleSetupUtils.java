package com.tibco.tools.updatesite.devkit.p2.actions.helper;

import java.io.PrintStream;

/**
 * Log output goes to standard output only.
 */
public class ConsoleSetupUtils extends SetupUtils {

	@Override
	protected PrintStream[] initLogStreams() {
		return new PrintStream[] { System.out };
	}
}
