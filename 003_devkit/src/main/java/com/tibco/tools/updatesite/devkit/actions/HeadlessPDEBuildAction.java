/*
 * Compiles the release units listed in the config with a headless PDE build and unzips each result
 * into the exported features folder. Models build first, against the design target platform.
 * Designs and runtimes then build against their own targets plus the exported model folder, so
 * model plug-ins resolve for them. Each unit is built in a build folder that is cleared and
 * refilled from its input root.
 */
package com.tibco.tools.updatesite.devkit.actions;

import com.tibco.tools.updatesite.devkit.model.GenerateSiteConfig;
import com.tibco.tools.updatesite.devkit.model.ReleaseUnit;
import com.tibco.tools.updatesite.devkit.model.WorkingDirs;
import com.tibco.tools.updatesite.devkit.p2.actions.helper.TibcoHomeDescriptor;
import com.tibco.tools.updatesite.devkit.utils.FileUtil;
import com.tibco.tools.updatesite.devkit.utils.InstallerFileHelper;
import com.tibco.tools.updatesite.devkit.utils.TargetPlatformUtil;
import com.tibco.tools.updatesite.devkit.utils.ZipHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.pde.core.target.ITargetDefinition;
import org.eclipse.pde.core.target.ITargetLocation;

public class HeadlessPDEBuildAction implements IToolsAction {

    public HeadlessPDEBuildAction() {
    }

    @Override
    public void run(ToolsContext context) throws Exception {
        GenerateSiteConfig config = context.get(GenerateSiteConfig.class);
        WorkingDirs dirs = context.get(WorkingDirs.class);

        Path workingDir = dirs.getWorkingDir();
        Path buildDir = workingDir.resolve("pde_build");
        Path pdeBuildOutputDir = dirs.getExportedFeaturesDir();
        // Earlier exported output is deleted first so stale plug-ins cannot mix with this run's
        // results.
        FileUtil.deleteFolder(pdeBuildOutputDir.toString());

        String timeStamp = config.getTimestamp();
        List<String> runtimeTarget = loadRuntimeTargetPlatform();
        List<String> designtimeTarget = loadDesigntimeTargetPlatform();
        // The literal ${eclipse_home} entry is replaced by two real folders: the parent of the
        // Equinox location and the Eclipse location's plugins folder, joined with a backslash.
        if (!designtimeTarget.isEmpty() && designtimeTarget.contains("${eclipse_home}")) {
            designtimeTarget.remove("${eclipse_home}");
            designtimeTarget.add(new File(TibcoHomeDescriptor.getInstance().getStudioEquinoxLocation()).getParent());
            designtimeTarget.add(TibcoHomeDescriptor.getInstance().getStudioEclipseLocation() + "\\plugins");
        }


        // Models build against the design target alone, since no model output exists yet.
        for (ReleaseUnit ru : config.getModels()) {
            buildFeature(config.getModelInputDir(), pdeBuildOutputDir, buildDir, "model", ru, timeStamp,
                    designtimeTarget);
        }

        // Assumes each model build unzips into a model subfolder of the exported folder.
        String builtModelRoot = pdeBuildOutputDir.resolve("model").toString();

        for (ReleaseUnit ru : config.getDesigns()) {

            // The list is shared across passes, so with three design units it holds the model root
            // three times by the last build.
            designtimeTarget.add(builtModelRoot);
            buildFeature(config.getDesignInputDir(), pdeBuildOutputDir, buildDir, "design", ru, timeStamp,
                    designtimeTarget);
        }

        for (ReleaseUnit ru : config.getRuntimes()) {

            // The same accumulation happens here: each runtime unit adds the model root to the
            // runtime list again.
            runtimeTarget.add(builtModelRoot);
            buildFeature(config.getRuntimeInputDir(), pdeBuildOutputDir, buildDir, "runtime", ru, timeStamp,
                    runtimeTarget);
        }

        dirs.setPdeBuildResultDir(pdeBuildOutputDir);
    }

    /**
     * Builds one unit with the qualifier "v" plus the ten-digit stamp. The returned zip is
     * unpacked into the exported folder, adding to the output of earlier units.
     */
    private static void buildFeature(String ruRoot, Path pdeBuildOutputDir, Path buildDir, String ruType,
                                     ReleaseUnit ru, String timeStamp, List<String> pluginPath) throws IOException, Exception {
        // The build folder is created if absent and emptied, so files from the previous unit are
        // gone.
        FileUtil.createDirectory(buildDir.toString());
        FileUtil.deleteFiles(buildDir.toFile().listFiles());

        Path ruRootPath = Paths.get(ruRoot);
        FileUtil.copyFile(ruRootPath.resolve("features"), buildDir.resolve("features"));
        FileUtil.copyFile(ruRootPath.resolve("plugins"), buildDir.resolve("plugins"));
        // The whole input root is copied for every unit; the unit itself is passed to the build
        // call.
        Path featureBuildZip = InstallerFileHelper.execHeadlessPDEBuild(buildDir, ruType, ru, "v" + timeStamp,
                pluginPath);
        ZipHelper.unZipFile(featureBuildZip.toFile(), pdeBuildOutputDir.toFile());
    }

    /**
     * getLocation(false) keeps paths unresolved, which is why placeholders such as ${eclipse_home}
     * reach run as literal text.
     */
    private List<String> loadRuntimeTargetPlatform() throws CoreException {
        ITargetDefinition runtimeTarget = TargetPlatformUtil.getRuntimeTargetPlatform();

        ITargetLocation[] locations = runtimeTarget.getTargetLocations();

        ArrayList<String> pluginDirs = new ArrayList<String>();
        for (ITargetLocation location : locations) {
            String sLoc = location.getLocation(false);
            pluginDirs.add(sLoc);
        }

        // An empty list when the target has no locations.
        return pluginDirs;
    }

    /**
     * A missing design target is provisioned, then looked up again before its locations are read.
     */
    private List<String> loadDesigntimeTargetPlatform() throws CoreException {
        ITargetDefinition designtimeTarget = TargetPlatformUtil.getDesignTargetPlatform();
        if (designtimeTarget == null) {
            TargetPlatformUtil.provisionDesignTargetPlatform();
            designtimeTarget = TargetPlatformUtil.getDesignTargetPlatform();
        }

        ITargetLocation[] locations = designtimeTarget.getTargetLocations();
        ArrayList<String> pluginDirs = new ArrayList<String>();

        for (ITargetLocation location : locations) {
            String sLoc = location.getLocation(false);
            pluginDirs.add(sLoc);
        }

        return pluginDirs;
    }

    @Override
    public boolean isEnabled(ToolsContext context) {
        return true;
    }
}
