/*
 * Generates an update site from release units. It registers fresh WorkingDirs in the context, runs
 * the file actions listed in the bundled palette.xml, and runs GeneratePayloadAction. It then
 * copies the design-time units into the output and jars the feature folders. Finally it writes a
 * site.xml from the design features, runs the update site publisher on the output folder and
 * deletes site.xml.
 */
package com.tibco.tools.updatesite.devkit.actions;

import com.tibco.tools.updatesite.devkit.helper.PaletteActionHelper;
import com.tibco.tools.updatesite.devkit.helper.PaletteFolderConfigModelUtil;
import com.tibco.tools.updatesite.devkit.model.GenerateSiteConfig;
import com.tibco.tools.updatesite.devkit.model.PaletteFolderConfig;
import com.tibco.tools.updatesite.devkit.model.ReleaseUnit;
import com.tibco.tools.updatesite.devkit.model.Site;
import com.tibco.tools.updatesite.devkit.model.WorkingDirs;
import com.tibco.tools.updatesite.devkit.utils.InstallerFileHelper;
import com.tibco.tools.updatesite.devkit.utils.JarUtil;
import com.tibco.tools.updatesite.devkit.utils.SiteUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class GenerateSiteFromRUAction implements IToolsAction {

	@Override
	public void run(ToolsContext context) throws Exception {
		GenerateSiteConfig config = context.get(GenerateSiteConfig.class);

		WorkingDirs dirs = new WorkingDirs();
		// This must happen before the payload action runs, because it reads the dirs back with
		// context.get(WorkingDirs.class).
		context.put(dirs, this);

		Path tempDir = Paths.get(System.getProperty("java.io.tmpdir"));
		// For product "foo", the working folder is <tmpdir>/gensite_working_dir_foo and is shared
		// by every run with that name.
		Path paletteDir = tempDir.resolve("gensite_working_dir_"
				+ config.getProductName());

		File dir = paletteDir.toFile();
		// An existing folder is wiped and recreated empty; a missing one is not created here.
		if (dir.exists()) {
			FileUtils.deleteDirectory(dir);
			dir.mkdir();
		}
		dirs.setWorkingDir(paletteDir);
		dirs.setTemplateDir(paletteDir.resolve("templates"));
		dirs.setOutputDir(Paths.get(config.getOutputDir()));

		InputStream input = getClass().getClassLoader().getResourceAsStream(
				"palette.xml");
		PaletteFolderConfig palette = PaletteFolderConfigModelUtil
				.readPaletteFolderConfigXml(input);
		palette.accept(new PaletterFolderVisitor());

		ToolsActionExecutor.execute(new GeneratePayloadAction());

		// Runs after the payload action has already jarred its own folders; the loop below jars
		// every feature folder present at this point.
		copyDesignTime(context);
		File features = new File(dirs.getOutputDir().toFile(), "features");
		for (File f : features.listFiles()) {
			if (f.isDirectory() && f.getName().endsWith(".") == false) {
				JarUtil.createJarFile(f,
						new File(features, f.getName() + ".jar"));
				FileUtils.deleteDirectory(f);
			}
		}
		Path ext = dirs.getOutputDir().resolve("ext");
		if (Files.exists(ext)) {
			FileUtils.deleteDirectory(ext.toFile());
		}
		List<ReleaseUnit> rus = new ArrayList<>();
		List<ReleaseUnit> allRus = new ArrayList<>();
		allRus.addAll(config.getDesignTime());
		allRus.addAll(config.getSharedResource());
		// Only units whose feature name ends with "design.feature" enter the site, and
		// shared-resource units are included. For example, a model.feature unit in the design list
		// is left out.
		for (ReleaseUnit ru : allRus) {
			if (ru.getFeatureName().endsWith("design.feature")) {
				rus.add(ru);
			}
		}
		Site site = PaletteActionHelper.buildSiteModel(config, rus);
		SiteUtil.writeSiteXml(site,
				new File(dirs.getOutputDir().toFile(), "site.xml"));

		String path = PaletteActionHelper.getPublisherHome(context);
		InstallerFileHelper.execUpdateSitePublisher(path, dirs.getOutputDir()
				.toString());
		// site.xml is only input for the publisher and is removed once the publisher returns.
		Files.delete(dirs.getOutputDir().resolve("site.xml"));
	}

	private void copyDesignTime(ToolsContext context) throws IOException {
		GenerateSiteConfig config = context.get(GenerateSiteConfig.class);
		List<ReleaseUnit> rus = config.getDesignTime();
		PaletteActionHelper.copyReleaseUnits(Paths.get(config.getOutputDir()),
				rus);
	}

	@Override
	public boolean isEnabled(ToolsContext context) {
		return true;
	}

}
