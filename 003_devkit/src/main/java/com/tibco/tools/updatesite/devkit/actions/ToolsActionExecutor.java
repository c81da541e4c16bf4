/*
 * Runs actions against one static ToolsContext shared by all calls; null or disabled actions are
 * skipped, and the objects an action registered are removed after it runs, even if run throws.
 */
package com.tibco.tools.updatesite.devkit.actions;

public class ToolsActionExecutor {
	private static ToolsContext context = new ToolsContext();
	public static void execute(IToolsAction action) throws Exception
	{
		if (action != null && action.isEnabled(context))
		{
			try
			{
				action.run(context);
			}
			finally
			{
				context.clearHeldObjects(action);
			}
			
		}
	}
	
	public static ToolsContext getContext()
	{
		return context;
	}
}
