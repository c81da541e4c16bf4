package com.tibco.tools.updatesite.devkit.helper;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Walks a DOM tree depth first. Subclasses override visitElement and call visitChildNodesHelper
 * to go on below the element.
 */
public abstract class XMLVisitor {

	protected void visitNode(Node node) {
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			visitElement((Element) node);
		} else {
			visitChildNodesHelper(node);
		}
	}

	protected void visitElement(Element element) {
		visitChildNodesHelper(element);
	}

	protected void visitChildNodesHelper(Node node) {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			visitNode(children.item(i));
		}
	}
}
