/*
 * Creates the installer payload in the output folder. Templates bundled as a resource are
 * unzipped, filled with product parameters and copied to the output. Every feature and plug-in
 * folder there is then packed into a jar and the folder is removed. Last, the file this tool runs
 * from is copied into plugins. Config and working folders come from the shared context, and the
 * timestamp must already be set in the config.
 */
package com.tibco.tools.updatesite.devkit.actions;

import com.tibco.tools.updatesite.devkit.model.GenerateSiteConfig;
import com.tibco.tools.updatesite.devkit.model.WorkingDirs;
import com.tibco.tools.updatesite.devkit.p2.actions.helper.TibcoHomeDescriptor;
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

    public GeneratePayloadAction() {
    }

    @Override
    public void run(ToolsContext context) throws Exception {
        GenerateSiteConfig config = context.get(GenerateSiteConfig.class);

        WorkingDirs dirs = context.get(WorkingDirs.class);
        // The template copy must produce features and plugins folders under the output, because
        // both are listed next.
        generatePayloadFromTemplates(config, dirs.getPaletteDir(), dirs.getTemplateDir().toFile(),
                dirs.getOutputDir().toFile());

        /*
         * Convert features and bundles to jar format.
         */
        File featureDir = new File(dirs.getOutputDir().toFile(), "features");
        File[] features = featureDir.listFiles();

        for (File f : features) {
            if (f.isDirectory()) {
                // Folders whose names end in a dot are left alone. Any other folder, such as
                // a.b_1.0.0, is packed into a.b_1.0.0.jar beside it and then force-deleted.
                if (!f.getName().endsWith(".")) {
                    JarUtil.createJarFile(f, new File(featureDir, f.getName() + ".jar"));
                    FileUtils.forceDelete(f);
                }

            }
        }

        File pluginDir = new File(dirs.getOutputDir().toFile(), "plugins");
        File[] plugins = pluginDir.listFiles();

        for (File f : plugins) {
            if (f.isDirectory()) {
                if (!f.getName().endsWith(".")) {
                    JarUtil.createJarFile(f, new File(pluginDir, f.getName() + ".jar"));
                    FileUtils.forceDelete(f);
                }
            }
        }

        // The self location is treated as a single file and copied into plugins under its own
        // name.
        File selfLocationFile = new File(TibcoHomeDescriptor.getInstance().getSelfLocation());
        FileUtils.copyFile(selfLocationFile, pluginDir.toPath().resolve(selfLocationFile.getName()).toFile());

    }

    /**
     * Unpacks templates.zip into the template folder, then copies that folder to the output
     * through a handler built from the product parameters below.
     */
    private void generatePayloadFromTemplates(GenerateSiteConfig config, Path paletteDir, File templateDir,
                                              File outputDir) throws IOException {
        // The leading slash resolves from the classpath root, not from this class's package.
        InputStream input = this.getClass().getResourceAsStream("/templates.zip");

        ZipHelper.unZipFile(input, templateDir);

        ParameterImpl params = new ParameterImpl();
        params.setProductID(config.getProductName());
        params.set("PALETTE_DIR", paletteDir.toString());
        params.set("PRODUCT_NAME", config.getProductFullName());
        params.setProductVersion(config.getProductVersion());
        // The timestamp is taken from the config, so the packager must have stamped it before this
        // action runs.
        params.setTimestamp(config.getTimestamp());
        params.set("INSTALLER_VERSION", TibcoHomeDescriptor.getInstance().getSelfVersion());
        PaletteFolderHandlerImpl handler = new PaletteFolderHandlerImpl(params);

        DirectoryCopyProcessor.copyDir(templateDir, outputDir, handler);
    }

    @Override
    public boolean isEnabled(ToolsContext context) {
        return true;
    }
}
