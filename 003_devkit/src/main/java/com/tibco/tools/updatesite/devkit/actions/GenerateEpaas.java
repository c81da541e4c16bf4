/*
 * Builds the archive at the configured zip path. Plug-ins from the exported model and runtime
 * features go under runtime, and the product's bwextension.ini goes under lib. It reads the config
 * and working folders from the shared context, so the installer build must already have filled
 * them. Files are staged in a temp folder next to the zip, and that folder is removed after
 * zipping.
 */
package com.tibco.tools.updatesite.devkit.actions;

import com.tibco.tools.updatesite.devkit.model.GenerateSiteConfig;
import com.tibco.tools.updatesite.devkit.model.WorkingDirs;
import com.tibco.tools.updatesite.devkit.utils.FileUtil;
import com.tibco.tools.updatesite.devkit.utils.ZipHelper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class GenerateEpaas implements IToolsAction
{

    public GenerateEpaas( )
    {
    }

    @Override
    public void run( ToolsContext context ) throws Exception
    {
        GenerateSiteConfig config = context.get( GenerateSiteConfig.class );

        WorkingDirs dirs = context.get(WorkingDirs.class);
        String epaasZipName = config.getEpaasZipName();
        // The zip name must include a folder; with a bare file name getParent is null and
        // createDirectories throws.
        Path parent = Paths.get(epaasZipName).getParent();
        Files.createDirectories(parent);
        Path epaasTempPath = Files.createTempDirectory(parent, "temp");
        
        Path epaasDestRuntimeDir =  epaasTempPath.resolve("runtime");
        Path epaasDestLibDir = epaasTempPath.resolve("lib");
        Files.createDirectories(epaasDestRuntimeDir);
        Files.createDirectories(epaasDestLibDir);
        
        Path exportedFeaturesDir = dirs.getExportedFeaturesDir();
        
        Path modelSource =  exportedFeaturesDir.resolve("model");
        Path modelPluginSource = modelSource.resolve("plugins");
        // Model and runtime plug-ins are copied into the same flat runtime folder, model first.
        FileUtil.copyFileToDir(modelPluginSource, epaasDestRuntimeDir);
        
        Path runtimeSource =  exportedFeaturesDir.resolve("runtime");
        Path runtimePluginSource = runtimeSource.resolve("plugins");
        FileUtil.copyFileToDir(runtimePluginSource, epaasDestRuntimeDir);
        
        
        Path basePath = dirs.getWorkingDir();
        // For example: working folder/MyPalette/6.1/lib/bwextension.ini, using the product name
        // and its major.minor version.
        Path bwExtensionSource = basePath.resolve(config.getProductName()).resolve(config.getProductMajorMinorVersion()).resolve("lib").resolve("bwextension.ini");
        Files.createDirectories(epaasDestLibDir);
        FileUtil.copyFile(bwExtensionSource, epaasDestLibDir.resolve("bwextension.ini"));

        // The temp folder is deleted only after a successful zip; if zipping throws, it stays
        // beside the archive.
        ZipHelper.zipFile(epaasTempPath.toFile(), new File(epaasZipName));
        FileUtil.deleteFolder(epaasTempPath.toString());
    }

    @Override
    public boolean isEnabled( ToolsContext context )
    {
        return true;
    }

}
