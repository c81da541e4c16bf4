/*
 * Maps one category-def element of site.xml through its fields.
 */
package com.tibco.tools.updatesite.devkit.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlID;

/**
 * A &lt;category-def name label&gt; of site.xml.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CategoryDef {

	/**
	 * As the XmlID, name is the key that Category's XmlIDREF writes and resolves. Names must
	 * therefore be unique within one site.xml.
	 */
	@XmlID
	@XmlAttribute
	private String name;

	@XmlAttribute
	private String label;

	public void setName(String name) {
		this.name = name;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
