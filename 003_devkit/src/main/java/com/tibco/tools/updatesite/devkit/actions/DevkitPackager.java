/*
 * Entry point for packaging. It stamps the config with the build time, scans the design, model and
 * runtime input roots for feature entries, and records each one as a release unit in the config.
 * It then runs the P2 installer action through the shared executor. The config is put into the
 * executor's context before the run so the action can look it up by type. Runtime install and
 * uninstall are started the same way.
 */
package com.tibco.tools.updatesite.devkit.actions;

import com.tibco.tools.updatesite.devkit.model.GenerateSiteConfig;
import com.tibco.tools.updatesite.devkit.model.ReleaseUnit;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DevkitPackager {
    public static void run(GenerateSiteConfig config) throws Exception {
        // Used later as the build qualifier ("v" + stamp). It is ten digits: two each for year,
        // month, day, hour (0 to 23) and minute. It must be set before any action runs.
        config.setTimestamp(new SimpleDateFormat("yyMMddHHmm").format(new Date()));

        // Each input root must hold a features subfolder; if it is missing, listFiles returns null
        // and that group adds no units.
        File designFolder = Paths.get(config.getDesignInputDir()).resolve("features").toFile();
        File modelFolder = Paths.get(config.getModelInputDir()).resolve("features").toFile();
        File runtimeFolder = Paths.get(config.getRuntimeInputDir()).resolve("features").toFile();

        calcReleaseUnits(config, designFolder, modelFolder, runtimeFolder);

        // The config goes into the shared context before execute, because the action reads it from
        // there rather than taking it as an argument.
        GenerateP2Installer action = new GenerateP2Installer();
        ToolsActionExecutor.getContext().put(config, action);
        ToolsActionExecutor.execute(action);
    }

    /**
     * Appends to the config's designs, models and runtimes lists without clearing them, so a
     * second call adds duplicates. A null folder, or one listFiles cannot read, adds nothing for
     * its group.
     */
    public static void calcReleaseUnits(GenerateSiteConfig config, File designFolder, File modelFolder,
                                         File runtimeFolder) throws Exception, IOException {
        File[] designs = null;
        File[] models = null;
        File[] runtimes = null;

        if (designFolder != null) {
            designs = designFolder.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String name) {
                    // A substring match, not a suffix: any name with design.feature anywhere in it
                    // passes, whether it is a file or a folder.
                    if (name != null && name.contains("design.feature")) {
                        return true;
                    }
                    return false;
                }
            });
        }

        if (modelFolder != null) {
            models = modelFolder.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    if (name != null && name.contains("model.feature"))
                        return true;
                    return false;
                }
            });
        }

        if (runtimeFolder != null) {
            runtimes = runtimeFolder.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    if (name != null && name.contains("runtime.feature")) {
                        return true;
                    }
                    return false;
                }
            });
        }
        if (designs != null) {
            for (File dRU : designs) {
                // The canonical path is absolute and has links and dot segments resolved; building
                // it can throw IOException.
                ReleaseUnit ru = new ReleaseUnit(dRU.getCanonicalPath());
                config.getDesigns().add(ru);
            }
        }
        if (models != null) {
            for (File mRU : models) {
                ReleaseUnit ru = new ReleaseUnit(mRU.getCanonicalPath());
                config.getModels().add(ru);
            }
        }
        if (runtimes != null)
            for (File rRU : runtimes) {
                ReleaseUnit ru = new ReleaseUnit(rRU.getCanonicalPath());
                config.getRuntimes().add(ru);
            }
    }

    /**
     * Same pattern as run: the config is placed in the context first, then the install action
     * executes.
     */
    public static void installRunitme(GenerateSiteConfig config) throws Exception {
        RuntimeInstallAction riAction = new RuntimeInstallAction();
        ToolsActionExecutor.getContext().put(config, riAction);
        ToolsActionExecutor.execute(riAction);
    }

    /**
     * Uninstall reads no config, so nothing is put into the context before it runs.
     */
    public static void uninstallRuntime() throws Exception {
        RuntimeUninstallAction ruAction = new RuntimeUninstallAction();
        ToolsActionExecutor.execute(ruAction);
    }
}
