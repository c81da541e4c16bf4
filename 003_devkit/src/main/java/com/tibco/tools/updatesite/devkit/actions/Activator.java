/*
 * Plug-in activator that, on start, installs the two process-wide singletons the packaging actions
 * read through getInstance: a home descriptor built from the bundle context and an Eclipse setup
 * utility.
 */
package com.tibco.tools.updatesite.devkit.actions;

import com.tibco.tools.updatesite.devkit.p2.actions.helper.EclipseSetupUtils;
import com.tibco.tools.updatesite.devkit.p2.actions.helper.SetupUtils;
import com.tibco.tools.updatesite.devkit.p2.actions.helper.TibcoHomeDescriptor;
import com.tibco.tools.updatesite.devkit.p2.actions.helper.TibcoHomeDescriptorStudioFactory;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.tibco.tools.updatesite.devkit.actions";

	public Activator() {
		super();
	}
	
	  @Override
	  public void start(BundleContext context) throws Exception {
		  super.start(context);

		  // Both are set after super.start, so actions run later in this bundle find them ready.
		  TibcoHomeDescriptor.setInstance(TibcoHomeDescriptorStudioFactory.create(context));
		  SetupUtils.setInstance(new EclipseSetupUtils());
	  }

}
