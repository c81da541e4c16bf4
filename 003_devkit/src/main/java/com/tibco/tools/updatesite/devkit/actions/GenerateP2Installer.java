/*
 * Runs the full installer build for one product. It prepares a working folder, runs the headless
 * PDE build, runs the action for each palette file entry, generates the payload, and publishes p2
 * metadata and categories. If an archive name is set, it also builds that archive. The working
 * folders object goes into the shared context first so that every later action reads the same
 * paths. Start, success and failure are logged under one banner, and any exception is logged and
 * then rethrown.
 */
package com.tibco.tools.updatesite.devkit.actions;

import com.tibco.tools.updatesite.devkit.messages.Messages;
import com.tibco.tools.updatesite.devkit.model.GenerateSiteConfig;
import com.tibco.tools.updatesite.devkit.model.PaletteFolderConfig;
import com.tibco.tools.updatesite.devkit.model.WorkingDirs;
import com.tibco.tools.updatesite.devkit.p2.actions.helper.EclipseSetupUtils;
import com.tibco.tools.updatesite.devkit.utils.FileUtil;
import com.tibco.tools.updatesite.devkit.utils.InstallerFileHelper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class GenerateP2Installer implements IToolsAction
{

    public GenerateP2Installer( )
    {
    }

    @Override
    public void run( ToolsContext context ) throws Exception
    {
        GenerateSiteConfig config = context.get( GenerateSiteConfig.class );

        String opBanner = Messages.P2_INSTALLER_GENERATION + " \"" + config.getProductName() + "\"";
        EclipseSetupUtils.getInstance().logOpStart(opBanner);
        try {

            WorkingDirs dirs = new WorkingDirs();
            context.put(dirs, this);

            // An environment variable can pin the build folder. An existing folder is emptied; a
            // missing one is created, and its parent must already exist because createDirectory
            // makes no parents.
            String buildWorkingDirOverride = System.getenv("TIBCO_PDK_p2_build_working_dir");
            Path tempDir;
            if (buildWorkingDirOverride != null )
            {
                tempDir = new File(buildWorkingDirOverride).toPath();
                File f = tempDir.toFile();
                if (f.exists())
                {
                    FileUtil.deleteFiles(f.listFiles());
                }
                else
                {
                    Files.createDirectory(tempDir);
                }
            }
            else {
                tempDir = Files.createTempDirectory("tibco_pdk_p2_build");
                // deleteOnExit removes a folder only if it is empty at exit, so the explicit
                // delete after a successful build does the real cleanup.
                tempDir.toFile().deleteOnExit();
            }
            // For example, tempDir/MyPalette becomes the working folder, and templates are
            // unpacked under it.
            Path paletteDir = tempDir.resolve(config.getProductName());

            File dir = paletteDir.toFile();
            dir.mkdir();

            dirs.setWorkingDir(paletteDir);
            dirs.setTemplateDir(paletteDir.resolve("templates"));

            Path outputDir = Paths.get(config.getSiteOutputDir());
            dirs.setOutputDir(outputDir);
            // Exported features sit beside the site output: /out/site gives /out/exportedFeatures.
            dirs.setExportedFeaturesDir(outputDir.getParent().resolve("exportedFeatures"));

            // The PDE build must come first, because the payload and archive steps read the
            // exported features it writes.
            ToolsActionExecutor.execute(new HeadlessPDEBuildAction());

            // The bundled palette.xml is parsed, and the visitor then runs the action class named
            // by each file entry.
            InputStream input = this.getClass().getClassLoader().getResourceAsStream("palette.xml");
            PaletteFolderConfig palette = EclipseSetupUtils.readPaletteFolderConfigXml(input);
            input.close();
            palette.accept(new PaletterFolderVisitor());
            String repoRoot = dirs.getOutputDir().toString();
            // The payload must exist in the output folder before the two publishers write
            // repository metadata and categories for it.
            ToolsActionExecutor.execute( new GeneratePayloadAction() );
            InstallerFileHelper.execFeaturesAndBundlesPublisher(repoRoot);
            InstallerFileHelper.execCategoryPublisher(repoRoot);
            
            if (config.getEpaasZipName() != null)
            {
            	ToolsActionExecutor.execute( new GenerateEpaas() );
            }
            
            // The build folder, chosen or temporary, is removed once the installer is done.
            FileUtil.deleteFile(tempDir.toString());

            EclipseSetupUtils.getInstance().logOpSuccess(opBanner);

            EclipseSetupUtils.getInstance().logOp("");
            EclipseSetupUtils.getInstance().logOp("<<< " + Messages.EXPORTED_FEATURES_LOCATION + " " + dirs.getExportedFeaturesDir());
            EclipseSetupUtils.getInstance().logOp("<<< " + Messages.P2_INSTALLER_LOCATION + " " + config.getSiteOutputDir());
            if (config.getEpaasZipName() != null)
            {
            	EclipseSetupUtils.getInstance().logOp("<<< " + Messages.EPAAS_LOCATION + " " + config.getEpaasZipName());
            }
        }
        catch(Exception e) {
            // Compile failures log their compiler listing in place of a stack trace.
            if (e instanceof HeadlessBuildJavacException) {
                EclipseSetupUtils.getInstance().logOp("");
                EclipseSetupUtils.getInstance().logOp(((HeadlessBuildJavacException)e).getErrorDetails());
            }
            else {
                EclipseSetupUtils.getInstance().logOp(e);
            }
            EclipseSetupUtils.getInstance().logOpFailure(opBanner);
            // The exception is rethrown after the failure banner; on this path the build folder is
            // not deleted.
            throw e;
        }
    }

    @Override
    public boolean isEnabled( ToolsContext context )
    {
        return true;
    }
}
