package com.tibco.tools.updatesite.devkit.model;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A feature of a release unit, given as a feature folder or feature jar that lies in a "features"
 * folder; its plug-ins lie in the "plugins" folder beside it.
 */
public class ReleaseUnit {

	private final Path featurePath;
	private final String featureName;
	private final String version;
	private final List<PluginDescriptor> plugins = new ArrayList<PluginDescriptor>();

	/**
	 * Reads the feature's id, version and plug-in entries from its feature.xml.
	 */
	public ReleaseUnit(String featurePath) throws Exception {
		this.featurePath = Paths.get(featurePath);
		Element feature;
		File file = this.featurePath.toFile();
		if (file.isDirectory()) {
			try (InputStream in = Files.newInputStream(this.featurePath.resolve("feature.xml"))) {
				feature = parse(in);
			}
		} else {
			try (ZipFile jar = new ZipFile(file); InputStream in = jar.getInputStream(jar.getEntry("feature.xml"))) {
				feature = parse(in);
			}
		}
		featureName = feature.getAttribute("id");
		version = feature.getAttribute("version");
		NodeList entries = feature.getElementsByTagName("plugin");
		for (int i = 0; i < entries.getLength(); i++) {
			plugins.add(new PluginDescriptor(((Element) entries.item(i)).getAttribute("id")));
		}
	}

	private static Element parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newDocumentBuilder().parse(in).getDocumentElement();
	}

	public String getFeatureName() {
		return featureName;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * The feature's place in an update site, e.g. "features/a.b_1.0.0.jar".
	 */
	public String getUrl() {
		return "features/" + featureName + "_" + version + ".jar";
	}

	public List<PluginDescriptor> getPlugins() {
		return plugins;
	}

	/**
	 * The plug-in folders or jars of the plugins folder beside the features folder whose name is a
	 * listed plug-in id, or that id followed by "_" and a version.
	 */
	public Location getLocation() {
		List<Path> pluginLocations = new ArrayList<Path>();
		File[] candidates = featurePath.getParent().resolveSibling("plugins").toFile().listFiles();
		if (candidates != null) {
			for (PluginDescriptor plugin : plugins) {
				for (File candidate : candidates) {
					String name = candidate.getName();
					if (name.equals(plugin.getId()) || name.equals(plugin.getId() + ".jar")
							|| name.startsWith(plugin.getId() + "_")) {
						pluginLocations.add(candidate.toPath());
					}
				}
			}
		}
		return new Location(featurePath, pluginLocations);
	}
}
