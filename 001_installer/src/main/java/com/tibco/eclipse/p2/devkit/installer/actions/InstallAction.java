/*
 * Runs the payload install as a p2 action by handing all the work to the Ant task helper, and
 * names the job that shows the run.
 */
package com.tibco.eclipse.p2.devkit.installer.actions;

import com.tibco.eclipse.p2.devkit.installer.ant.TIBCOAntTaskHelper;
import com.tibco.eclipse.p2.devkit.installer.helper.TibcoP2Action;

import java.util.Map;

public class InstallAction extends TibcoP2Action {

	/**
	 * Key names offered to other code; doExecute reads none of these keys from its map.
	 */
	public static final String ARTIFACT = "artifact";
	public static final String PROGRAM = "program";
	public static final String PRODUCT_ID = "productID";
	public static final String VERSION = "version";

	@Override
	public void doExecute(Map<String, Object> p2Properties) throws Exception {

		TIBCOAntTaskHelper.installRunitme();

	}

	@Override
	public String getJobName() {

		return "Insatll payload";
	}

}
