/*
 * JAXB model of the site.xml root: with field access, each list maps to repeated feature and
 * category-def elements, and both lists start empty rather than null.
 */
package com.tibco.tools.updatesite.devkit.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The &lt;site&gt; root of an update site's site.xml.
 */
@XmlRootElement(name = "site")
@XmlAccessorType(XmlAccessType.FIELD)
public class Site {

	@XmlElement(name = "feature")
	private List<Feature> feature = new ArrayList<Feature>();

	@XmlElement(name = "category-def")
	private List<CategoryDef> categoryDef = new ArrayList<CategoryDef>();

	/**
	 * Returns the field's own list, so entries added to it are the ones written out.
	 */
	public List<Feature> getFeature() {
		return feature;
	}

	public List<CategoryDef> getCategoryDef() {
		return categoryDef;
	}
}
