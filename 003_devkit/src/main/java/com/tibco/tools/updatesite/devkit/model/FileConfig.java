package com.tibco.tools.updatesite.devkit.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * One &lt;file path action&gt; entry of palette.xml: a folder of the palette and the class name of
 * the IToolsAction that lays it out.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class FileConfig {

	@XmlAttribute
	private String path;

	@XmlAttribute
	private String action;

	public String getPath() {
		return path;
	}

	public String getAction() {
		return action;
	}
}
