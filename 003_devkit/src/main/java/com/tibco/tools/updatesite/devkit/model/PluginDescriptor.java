package com.tibco.tools.updatesite.devkit.model;

/**
 * One &lt;plugin&gt; entry of a feature.xml.
 */
public class PluginDescriptor {

	private final String id;

	public PluginDescriptor(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
