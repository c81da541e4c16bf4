/*
 * Helpers that lay out release units on disk and build a site model from them. copyReleaseUnits
 * copies each unit's feature into a features folder and its plugins into a plugins folder, adding
 * ext/p2.inf to design features when that file exists under the output directory; copyFile and
 * copyFiles do the individual copies. buildSiteModel turns units into features under one design
 * category, and getPublisherHome picks the publisher plugins folder from configuration, then
 * SetupUtil, then the running Activator.
 */
package com.tibco.tools.updatesite.devkit.helper;

import com.tibco.tools.updatesite.devkit.actions.Activator;
import com.tibco.tools.updatesite.devkit.actions.ToolsContext;
import com.tibco.tools.updatesite.devkit.model.Category;
import com.tibco.tools.updatesite.devkit.model.CategoryDef;
import com.tibco.tools.updatesite.devkit.model.Feature;
import com.tibco.tools.updatesite.devkit.model.GenerateSiteConfig;
import com.tibco.tools.updatesite.devkit.model.Location;
import com.tibco.tools.updatesite.devkit.model.ReleaseUnit;
import com.tibco.tools.updatesite.devkit.model.Site;
import com.tibco.tools.updatesite.devkit.utils.JarUtil;
import com.tibco.tools.updatesite.devkit.utils.SetupUtil;
import com.tibco.tools.updatesite.devkit.utils.ZipHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class PaletteActionHelper {
	public static void copyReleaseUnits(Path outputDir, List<ReleaseUnit> releaseUnits) throws IOException{
		Path featureDir = outputDir.resolve("features");
		Path pluginDir = outputDir.resolve("plugins");
		Files.createDirectories(featureDir);
		Files.createDirectories(pluginDir);
		
		File extP2 = outputDir.resolve("ext/p2.inf").toFile();
		for (ReleaseUnit ru : releaseUnits) {
			Location location = ru.getLocation();
			copyFile(location.getFeatureLocation(), featureDir);
			// The last name element of the feature location is the folder or jar name it was
			// copied to under features.
			int i = location.getFeatureLocation().getNameCount();
			String locationName = location.getFeatureLocation().getName(i-1).toString();
			Path outputFeature = featureDir.resolve(locationName);
			if (locationName.contains("design.feature") && extP2.exists()){
    			if (outputFeature.toFile().isDirectory()){
    				copyFile(extP2.toPath(), outputFeature);
    			}
    			else if (locationName.endsWith(".jar")){
    				// A jar is rebuilt to add p2.inf: a.design.feature_1.0.jar is unzipped to
    				// a.design.feature_1.0, the jar deleted, p2.inf copied in, the folder
    				// re-jarred under the same name and then removed.
    				String unzipFileName = locationName.substring(0, locationName.length() - ".jar".length());
    				Path unzipFilePath = featureDir.resolve(unzipFileName);
    				ZipHelper.unZipFile(outputFeature.toFile(), unzipFilePath.toFile());
    				FileUtils.deleteQuietly(outputFeature.toFile());
    				copyFile(extP2.toPath(), unzipFilePath);
    				JarUtil.createJarFile(unzipFilePath.toFile(), new File(featureDir.toFile(),unzipFileName+".jar"));
    				FileUtils.deleteQuietly(unzipFilePath.toFile());
    			}
			}
			copyFiles(location.getPluginLocations(), pluginDir);
		}
	}

	public static void copyFiles(List<Path> pathes, Path dest) throws IOException {
		for (Path path: pathes){
			copyFile(path, dest );		
		}
	}

	public static void copyFile(Path path, Path dest) throws IOException {
		File file = path.toFile();
		Path p = Paths.get(file.getAbsolutePath());
		// A folder is copied whole into dest under its own name; a file replaces any file of the
		// same name in dest.
		if (file.isDirectory()){
			FileUtils.copyDirectory(file, dest.resolve(p.getFileName()).toFile());
		}
		else
			Files.copy(p, dest.resolve(p.getFileName()), StandardCopyOption.REPLACE_EXISTING);
	}

	public static Site buildSiteModel(GenerateSiteConfig config, List<ReleaseUnit> releaseUnits) {
		Site site = new Site();
		Map<String, Feature> featureCache = new HashMap<String, Feature>();
		CategoryDef designCtg = new CategoryDef();
		designCtg.setName("design_features_category");
		designCtg.setLabel(config.getProductFullName());
		

		for (ReleaseUnit ru : releaseUnits) {
			// The cached lookup is overwritten at once, so a later unit with the same URL replaces
			// the earlier feature.
			Feature feature = featureCache.get(ru.getUrl());
			feature = new Feature();
			feature.setId(ru.getFeatureName());
			feature.setUrl(ru.getUrl());
			feature.setVersion(ru.getVersion());
			featureCache.put(ru.getUrl(), feature);
			Category c = new Category ();
			c.setCategoryDef(designCtg);
			feature.getCategory().add(c);
		}

		site.getCategoryDef().add(designCtg);
		// Features come out in HashMap order, not the order of the input list, and all share the
		// one design category.
		site.getFeature().addAll(featureCache.values());
		return site;
	}

	public static String getPublisherHome(ToolsContext context) throws IOException {
        GenerateSiteConfig config = context.get(GenerateSiteConfig.class);
		// A non-empty Eclipse home from the configuration wins, giving its plugins folder.
		if (config.getEclipseHome() != null && !"".equals(config.getEclipseHome())){
	        File f = new File(config.getEclipseHome(),"plugins");
	        return f.getAbsolutePath();
		}
		String publisherHome = SetupUtil.getPublisherHome();
		if (publisherHome != null && !"".equals(publisherHome)) {
			return publisherHome;
		}
		String eclipseHome = Activator.instance.getEclipseHome();
		// For an Eclipse home of /opt/a/b/c this climbs three levels to /opt and canonicalizes to
		// /opt/tools/p2director/eclipse/plugins.
		Path p2director = Paths.get(eclipseHome).resolve("../../../tools/p2director/eclipse/plugins");
		return p2director.toFile().getCanonicalPath();
	}
}
