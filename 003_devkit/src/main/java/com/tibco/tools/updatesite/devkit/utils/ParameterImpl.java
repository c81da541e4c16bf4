/*
 * Holds installer parameters as a string map, with typed setters that each store a value under one
 * fixed key such as "PRODUCT_ID" or "SILENT_PROFILES". Reads through get never return null, and
 * the list of installer file descriptions is kept apart from the map.
 */
package com.tibco.tools.updatesite.devkit.utils;

import com.tibco.tools.updatesite.devkit.model.InstallerFileInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParameterImpl implements IParameter {

	private Map<String, String> params = null;

	private List<InstallerFileInfo> installerFiles = null;
 
	public ParameterImpl() {
		params = new HashMap<String,String>();
	}

	@Override
	public String get(String paramName) {
		// A missing key and a stored null both read as "".
		String resVal ="";
		if(params!=null) {
			resVal = params.get(paramName);
		}
		if(resVal==null) return "";
		return resVal;
	}
	
	public void set(String paramName, String paramValue) {
		// A null value is stored as given and later reads back as "" through get.
		params.put(paramName, paramValue);
	}
	
	public void setProductID(String paramValue) {
		set("PRODUCT_ID",paramValue);
	}

	public void setPayloadProductDesc(String paramValue) {
		set("PLUGIN_PAYLOAD_PRODUCTDESC",paramValue);
	}

	public void setPayloadLinuxArcName(String paramValue) {
		set("PLUGIN_PAYLOAD_LINUXARCNAME",paramValue);
	}

	public void setPayloadLinuxBinName(String paramValue) {
		set("PLUGIN_PAYLOAD_LINUXBINNAME",paramValue);
	}

	public void setPayloadWinArcName(String paramValue) {
		set("PLUGIN_PAYLOAD_WINARCNAME",paramValue);
	}

	public void setPayloadWinBinName(String paramValue) {
		set("PLUGIN_PAYLOAD_WINBINNAME",paramValue);
	}

	public void setPayloadMacosArcName(String paramValue) {
		set("PLUGIN_PAYLOAD_MACOSARCNAME",paramValue);
	}

	public void setPayloadMacosBinName(String paramValue) {
		set("PLUGIN_PAYLOAD_MACOSBINNAME",paramValue);
	}

	public void setRuntimeProductDesc(String paramValue) {
		set("PLUGIN_RUNTIME_PRODUCTDESC",paramValue);
	}
	
	public void setProductVersion(String paramValue) {
		set("PRODUCT_VERSION",paramValue);
	}

	public void setInstallWithUI(boolean paramValue) {
		set("INSTALL_WITH_UI",String.valueOf(paramValue));
	}
	
    public void setInstallerProfiles(String profiles){
        set("SILENT_PROFILES", profiles);
    }

    public void setTimestamp(String timestamp) {
        set("PAYLOAD_TIMESTAMP", timestamp);
    }

    @Override
    public List<InstallerFileInfo> getInstallerFiles() {
        // Returns the list that was set, not a copy, or null if setInstallerFiles was never
        // called.
        return installerFiles;
    }

    public void setInstallerFiles(List<InstallerFileInfo> installerFiles) {
        this.installerFiles = installerFiles;
    }

}
