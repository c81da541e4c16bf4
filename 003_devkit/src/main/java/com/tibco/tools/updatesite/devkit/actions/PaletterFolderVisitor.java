/*
 * Runs the action named by a file entry: the class is loaded by name, created through its
 * no-argument constructor, given the entry through the shared context, and executed.
 */
package com.tibco.tools.updatesite.devkit.actions;

import com.tibco.tools.updatesite.devkit.model.FileConfig;

public class PaletterFolderVisitor {

    public void  visit( FileConfig config ) throws Exception
    {
        String action = config.getAction();

        IToolsAction actionIns = (IToolsAction) Class.forName(action).newInstance();
        ToolsActionExecutor.getContext().put( config, actionIns );
        ToolsActionExecutor.execute(actionIns);
    }

}
