/*
 * Maps one feature element of site.xml through its fields. The three strings become attributes,
 * and each Category in the list becomes a nested category element.
 */
package com.tibco.tools.updatesite.devkit.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * A &lt;feature url id version&gt; of site.xml with the categories it is listed in.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Feature {

	@XmlAttribute
	private String url;

	@XmlAttribute
	private String id;

	@XmlAttribute
	private String version;

	/**
	 * Starts empty. getCategory returns this live list, so callers add categories to it directly.
	 */
	@XmlElement(name = "category")
	private List<Category> category = new ArrayList<Category>();

	public void setUrl(String url) {
		this.url = url;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public List<Category> getCategory() {
		return category;
	}
}
