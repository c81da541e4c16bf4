package com.tibco.tools.updatesite.devkit.model;

import com.tibco.tools.updatesite.devkit.actions.PaletterFolderVisitor;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The root of palette.xml: the folders of the palette, each laid out by the action it names.
 */
@XmlRootElement(name = "paletteFolder")
@XmlAccessorType(XmlAccessType.FIELD)
public class PaletteFolderConfig {

	@XmlElement(name = "file")
	private List<FileConfig> files = new ArrayList<FileConfig>();

	/**
	 * Visits the entries in document order.
	 */
	public void accept(PaletterFolderVisitor visitor) throws Exception {
		for (FileConfig file : files) {
			visitor.visit(file);
		}
	}
}
