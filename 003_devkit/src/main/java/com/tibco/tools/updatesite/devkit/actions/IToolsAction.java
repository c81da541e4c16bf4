/*
 * Contract for a packaging step that is run with a shared context holding its inputs.
 */
package com.tibco.tools.updatesite.devkit.actions;

public interface IToolsAction {

    void run(ToolsContext context) throws Exception;

    boolean isEnabled(ToolsContext context);
}
