package com.tibco.tools.updatesite.devkit.model;

import java.nio.file.Path;
import java.util.List;

/**
 * Where a release unit's feature and its plug-ins lie on disk.
 */
public class Location {

	private final Path featureLocation;
	private final List<Path> pluginLocations;

	public Location(Path featureLocation, List<Path> pluginLocations) {
		this.featureLocation = featureLocation;
		this.pluginLocations = pluginLocations;
	}

	public Path getFeatureLocation() {
		return featureLocation;
	}

	public List<Path> getPluginLocations() {
		return pluginLocations;
	}
}
