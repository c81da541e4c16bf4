package com.tibco.tools.updatesite.devkit.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * A feature's &lt;category name&gt;: the name refers to a &lt;category-def&gt; of the site.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Category {

	@XmlIDREF
	@XmlAttribute(name = "name")
	private CategoryDef categoryDef;

	public void setCategoryDef(CategoryDef categoryDef) {
		this.categoryDef = categoryDef;
	}
}
