/*
 * Signals a compile failure in the headless build. The message points the user to the packager
 * output, while getErrorDetails returns the compiler listing, prefixed by the problem title and a
 * line separator.
 */
package com.tibco.tools.updatesite.devkit.actions;

import com.tibco.tools.updatesite.devkit.messages.Messages;

public class HeadlessBuildJavacException extends Exception {

	private static final long serialVersionUID = -88254889681535227L;

	private final String _errorDetails;
	
	public HeadlessBuildJavacException(String errorDetails) {
		super(Messages.UNRESOLVED_COMPILATION_PROBLEM + ", " + Messages.CHECK_DEV_PACKAGER_OUTPUT);
		_errorDetails = Messages.UNRESOLVED_COMPILATION_PROBLEM + ":" + System.lineSeparator() + errorDetails;
	}
	
	public String getErrorDetails() {
		return _errorDetails;
	}
	
}
