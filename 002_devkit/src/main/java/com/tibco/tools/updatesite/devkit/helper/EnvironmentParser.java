/*
 * Parses an XML stream into a DOM and walks it, turning every element named environment into an
 * Environment built from its attributes. The static parse method is the only entry point: it
 * creates a parser, runs the walk from the document node and returns the collected list, wrapping
 * any failure in an Exception whose message starts with a fixed prefix.
 */
package com.tibco.tools.updatesite.devkit.helper;

import com.tibco.tools.updatesite.devkit.model.Environment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class EnvironmentParser extends XMLVisitor {

	private final Document document;
	/**
	 * Filled during one walk; each parser instance serves a single parse call.
	 */
	private List<Environment> environments = new ArrayList<Environment>();

	private EnvironmentParser(InputStream is) throws SAXException, IOException,
			ParserConfigurationException {
		// The features are set on the factory before the builder is created, since a builder takes
		// its settings from the factory at creation.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder documentBuilder = factory.newDocumentBuilder();
		this.document = documentBuilder.parse(is);

	}

	public static List<Environment> parse(InputStream is) throws Exception {
		try {
			return new EnvironmentParser(is).parseInternal();
		} catch (Exception e) {
			throw new Exception(
					"Unable to parse environments information " + e.getMessage(), e);
		}
	}

	private List<Environment> parseInternal() {
		visitNode(this.document);
		return environments;
	}

	@Override
	protected void visitElement(Element element) {
		if (element.getNodeName().equals("environment")) {
			Environment env = new Environment();
			// getAttribute gives an empty string for an absent attribute; backslashes become
			// slashes, so C:\a\b is stored as C:/a/b.
			String location = element.getAttribute("location");
			if (location != null) {
				location = location.replace('\\', '/');
			}
			env.setLocation (location);
			env.setName(element.getAttribute("name"));
			env.setTimeStamp(element.getAttribute("timestamp"));
			String configDir = element.getAttribute("configDir");
			if(configDir!=null){
				configDir = configDir.replace('\\', '/');
			}
			env.setConfigDir(configDir);
			env.setInstallerVersion(element.getAttribute("installerVersion"));
			env.setDescription(element.getAttribute("description"));
			environments.add(env);
		}
		// Runs for every element, matched or not, after any Environment for it has been added.
		visitChildNodesHelper(element);
	}


}
