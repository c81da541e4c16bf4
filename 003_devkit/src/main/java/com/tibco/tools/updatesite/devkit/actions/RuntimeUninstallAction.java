/*
 * Uninstalls a palette runtime: InstallTask deletes the external palette link and then redoes the
 * same launch setup that the install action ends with; the context is not read.
 */
package com.tibco.tools.updatesite.devkit.actions;

import com.tibco.tools.updatesite.devkit.p2.actions.anttargets.InstallTask;
import com.tibco.tools.updatesite.devkit.p2.actions.helper.TibcoHomeDescriptor;

public class RuntimeUninstallAction implements IToolsAction {

    @Override
    public void run(ToolsContext context) throws Exception {
        TibcoHomeDescriptor.getInstance().getTibcoHome();
        InstallTask task = new InstallTask();
        task.deleteExtPaletteLink();
        task.setupBwThorLaunch();
    }

    @Override
    public boolean isEnabled(ToolsContext context) {
        return true;
    }

}
