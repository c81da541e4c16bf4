/*
 * Builds the payload. It unpacks the bundled templates.zip into the template folder and copies its
 * "templates" subfolder into the output folder through a palette handler that carries the product
 * name, version, timestamp and palette folder. It then packs each subfolder of the output's
 * features and plugins folders into a jar. Config and WorkingDirs are read from the context, so
 * both must be put there before execute.
 */
package com.tibco.tools.updatesite.devkit.actions;

import com.tibco.tools.updatesite.devkit.model.GenerateSiteConfig;
import com.tibco.tools.updatesite.devkit.model.WorkingDirs;
import com.tibco.tools.updatesite.devkit.templates.PaletteFolderHandlerImpl;
import com.tibco.tools.updatesite.devkit.utils.DirectoryCopyProcessor;
import com.tibco.tools.updatesite.devkit.utils.JarUtil;
import com.tibco.tools.updatesite.devkit.utils.ParameterImpl;
import com.tibco.tools.updatesite.devkit.utils.ZipHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;

public class GeneratePayloadAction implements IToolsAction {

	@Override
	public void run(ToolsContext context) throws Exception {
		GenerateSiteConfig config = context.get(GenerateSiteConfig.class);
		WorkingDirs dirs = context.get(WorkingDirs.class);
		generatePayloadFromTemplates(config, dirs.getPaletteDir(), dirs.getTemplateDir()
				.toFile(), dirs.getOutputDir().toFile());

		File features = new File(dirs.getOutputDir().toFile(), "features");
		for (File f : features.listFiles()) {
			// A folder named foo becomes foo.jar beside it and is then deleted, leaving only the
			// jar; names ending in a dot are skipped.
			if (f.isDirectory() && f.getName().endsWith(".") == false) {
				JarUtil.createJarFile(f, new File(features, f.getName() + ".jar"));
				FileUtils.forceDelete(f);
			}
		}
		File plugins = new File(dirs.getOutputDir().toFile(), "plugins");
		for (File f : plugins.listFiles()) {
			// Same packing as for features, applied to plugin folders.
			if (f.isDirectory() && f.getName().endsWith(".") == false) {
				JarUtil.createJarFile(f, new File(plugins, f.getName() + ".jar"));
				FileUtils.forceDelete(f);
			}
		}
	}

	private void generatePayloadFromTemplates(GenerateSiteConfig config,
			Path paletteDir, File templateDir, File outputDir)
			throws IOException {
		InputStream ins = getClass().getResourceAsStream("/templates.zip");
		// The zip is unpacked into templateDir, and its "templates" entry becomes the copy source
		// below.
		ZipHelper.unZipFile(ins, templateDir);
		ParameterImpl params = new ParameterImpl();
		params.setProductID(config.getProductName());
		// The palette folder is passed under the generic PALETTE_DIR key, while the other values
		// use typed setters.
		params.set("PALETTE_DIR", paletteDir.toString());
		params.setProductVersion(config.getProductVersion());
		params.setTimestamp(config.getTimestamp());
		templateDir = new File(templateDir, "templates");
		PaletteFolderHandlerImpl handler = new PaletteFolderHandlerImpl(params);
		// A copy failure is printed and rethrown, so run stops before the jar step.
		try {
			DirectoryCopyProcessor.copyDir(templateDir, outputDir, handler);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
	@Override
	public boolean isEnabled(ToolsContext context) {
		return true;
	}

}
