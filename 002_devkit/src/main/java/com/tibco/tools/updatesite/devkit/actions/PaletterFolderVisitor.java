/*
 * For a FileConfig, creates the action class it names, registers the config for that action and
 * executes it. A failure is printed and not rethrown.
 */
package com.tibco.tools.updatesite.devkit.actions;

import com.tibco.tools.updatesite.devkit.model.FileConfig;

public class PaletterFolderVisitor {

	public void visit(FileConfig config) {
		String action = config.getAction();
		try {
			IToolsAction actionIns = (IToolsAction) Class.forName(action)
					.newInstance();
			ToolsActionExecutor.getContext().put(config, actionIns);
			ToolsActionExecutor.execute(actionIns);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
