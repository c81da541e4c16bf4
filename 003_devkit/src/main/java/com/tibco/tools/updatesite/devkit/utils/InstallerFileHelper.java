/*
 * Helpers for building and packaging installer update sites: they locate files in folder trees,
 * recognise universal installer zip archives by their top-level entries, and run external Java
 * tools as child processes. The two publisher methods and the headless PDE build each assemble an
 * argument list from TibcoHomeDescriptor locations and hand it to execCmd. execCmd logs the
 * command and every output line through EclipseSetupUtils and turns a non-zero exit code into an
 * exception. After a PDE build succeeds, each plugin's '@dot.log' is scanned so that javac errors
 * fail the build even when the process exits with 0.
 */
package com.tibco.tools.updatesite.devkit.utils;

import com.tibco.tools.updatesite.devkit.actions.HeadlessBuildJavacException;
import com.tibco.tools.updatesite.devkit.messages.Messages;
import com.tibco.tools.updatesite.devkit.model.PluginDescriptor;
import com.tibco.tools.updatesite.devkit.model.ReleaseUnit;
import com.tibco.tools.updatesite.devkit.p2.actions.helper.EclipseSetupUtils;
import com.tibco.tools.updatesite.devkit.p2.actions.helper.TibcoHomeDescriptor;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.Executor;
import org.apache.commons.exec.LogOutputStream;
import org.apache.commons.exec.PumpStreamHandler;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.RegexFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.io.filefilter.WildcardFileFilter;

public class InstallerFileHelper {
    public static final String EXPORTED_FEATURES = "exportedFeatures";
    /**
     * Used both as the PDE buildLabel and as the folder name in the zip path that
     * execHeadlessPDEBuild returns, so the two uses must keep the same value.
     */
    private final static String BUILD_OUTPUT_DIR = "build_output";

    /**
     * Looks only directly inside dir, not in subfolders, and returns the first match in listing
     * order, or null when no name matches.
     */
    public static File findProductFeatureConfig(File dir) {
        FileFilter fileFilter = new WildcardFileFilter("product_*_FeatureConfig*.xml");
        File[] files = dir.listFiles(fileFilter);
        if (files.length > 0) {
            return files[0];
        } else {
            return null;
        }
    }

    public static File findFile(File dir, String pattern) {
        // Searches the whole tree below dir and returns the first matching file, or null when
        // there is none.
        Collection<File> fs =
                FileUtils.listFiles(dir, new WildcardFileFilter(pattern), TrueFileFilter.INSTANCE);
        if (fs.size() == 0) {
            return null;
        } else {
            return fs.iterator().next();
        }
    }

    /*
     * This method finds files by using regular expression
     */
    public static List<File> findFileRegex(File dir, String pattern) {
        // RegexFileFilter tests each file name, not its full path, against the pattern across the
        // whole tree below dir; the result is an empty list when nothing matches.
        Collection<File> fs =
                FileUtils.listFiles(dir, new RegexFileFilter(pattern), TrueFileFilter.INSTANCE);
        return new ArrayList<File>(fs);
    }


    /**
     * list all universal installer file
     */
    public static List<File> findZipFiles(Path inputDir) throws Exception {
        List<File> result = new ArrayList<>();
        // Walks the whole tree and opens each file whose name ends in ".zip" to inspect its
        // entries; an IOException while reading an archive stops the walk and propagates to the
        // caller.
        Files.walkFileTree(inputDir, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                if (file.toString().endsWith(".zip") && isUniveralInstallerFilePFI(file.toFile())) {
                    result.add(file.toFile());
                }
                return FileVisitResult.CONTINUE;
            }
        });
        return result;
    }

    /**
     * Returns true only when the archive's top level holds an "assemblies" directory and a
     * ".silent" file but no ".exe", ".bin" or ".command" file. For example, entries "assemblies/",
     * "x.silent" and "assemblies/a.jar" give true, while adding "setup.exe" at the root gives
     * false.
     */
    public static boolean isUniveralInstallerFilePFI(File zipFile) throws IOException {
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
            boolean findAsms = false;
            boolean findSilentFile = false;
            boolean findBin = false;
            ZipEntry ze = zis.getNextEntry();
            while (ze != null) {
                String fileName = ze.getName();
                if (fileName.endsWith("/")) {
                    // Directory entries end in '/', so "assemblies/" becomes "assemblies" and
                    // passes the top-level test below, while deeper entries such as
                    // "assemblies/a.jar" still contain '/' and are skipped.
                    fileName = fileName.substring(0, fileName.length() - 1);
                }
                //we only expect individual files, not recurse into sub folders
                if (!fileName.contains("/")) {
                    if (fileName.endsWith("assemblies") && ze.isDirectory()) {
                        findAsms = true;
                    }
                    if (fileName.endsWith(".silent")) {
                        findSilentFile = true;
                    }
                    if (fileName.endsWith(".exe") || fileName.endsWith(".bin") || fileName.endsWith(".command")) {
                        findBin = true;
                    }
                }
                ze = zis.getNextEntry();
            }
            if (findAsms && findSilentFile && !findBin) {
                return true;
            } else {
                return false;
            }
        }
    }

    /*
     * Find the bin file from the root of a installer PFI folder
     * return null if not found
     */
    public static String getBinFileName(File inputDir) {
        // Returns the bare name of the first matching root entry, not a path, in whatever order
        // File.list gives; subfolders are not searched.
        for (String name : inputDir.list()) {
            if (name.endsWith(".exe") || name.endsWith(".bin") || name.endsWith(".command")) {
                return name;
            }
        }
        return null;
    }

    public static void main(String[] args) {
        // Prints the names of files below the folder whose whole name ends in ".a" or ".c".
        List<File> f = InstallerFileHelper.findFileRegex(new File("E:\\test"), ".*\\.(a|c)");
        for (File ff : f) {
            System.out.println(ff.getName());
        }
    }

    public static void execCategoryPublisher(String _output) throws Exception {
        // CategoryPublisher reads category.xml from the output folder, so it must already exist
        // there; it is deleted only after a successful run, because execCmd throws on failure
        // before the delete is reached.
        String categoryFile = _output + File.separator + "category.xml";
        //execute CategoryPublisher
        List<String> command = new ArrayList<String>();
        command.add(TibcoHomeDescriptor.getInstance().getJavaCommand());
        command.add("-jar");
        command.add(TibcoHomeDescriptor.getInstance().getP2DirectorEquinoxLocation());
        command.add("-application");
        command.add("org.eclipse.equinox.p2.publisher.CategoryPublisher");
        command.add("-metadataRepository");
        // The repository and the category file are passed as file URIs, while execCmd passes every
        // argument unquoted.
        command.add(new File(_output).toURI().toString());
        command.add("-categoryDefinition");
        command.add(new File(categoryFile).toURI().toString());
        command.add("-console");
        command.add("-consoleLog");
        execCmd("CategoryPublisher", command, _output);
        //delete category.xml
        FileUtils.deleteQuietly(new File(categoryFile));
    }

    public static void execFeaturesAndBundlesPublisher(String _output) throws Exception {
        //clean
        FileUtils.deleteQuietly(new File(_output, "content.jar"));
        FileUtils.deleteQuietly(new File(_output, "artifacts.jar"));
        List<String> command = new ArrayList<String>();
        command.add(TibcoHomeDescriptor.getInstance().getJavaCommand());
        command.add("-jar");
        command.add(TibcoHomeDescriptor.getInstance().getP2DirectorEquinoxLocation());
        command.add("-application");
        command.add("org.eclipse.equinox.p2.publisher.FeaturesAndBundlesPublisher");
        command.add("-metadataRepository");
        // The same folder serves as metadata repository, artifact repository and publishing
        // source.
        command.add(new File(_output).toURI().toString());
        command.add("-artifactRepository");
        command.add(new File(_output).toURI().toString());
        command.add("-source");
        command.add(_output);
        command.add("-compress");
        command.add("-publishArtifacts");
        command.add("-console");
        command.add("-consoleLog");
        execCmd("FeaturesAndBundlesPublisher", command, _output);
    }

    //Launch Headless PDE Build.
    public static Path execHeadlessPDEBuild(Path buildDir, String archivePrefix, ReleaseUnit ru,
                                            String qualifierReplacement, List<String> pluginPath) throws Exception {
        //this workspace is empty, only used by the headless PDE build
        Path wsPath = buildDir.resolve("buildWorkspace");
        String wsPathStr = wsPath.toString();
        // The workspace is deleted and recreated on every call, so no state from an earlier build
        // carries over.
        FileUtil.deleteFile(wsPathStr);
        FileUtil.createDirectory(wsPath.toString());

        List<String> command = new ArrayList<String>();
        command.add(TibcoHomeDescriptor.getInstance().getJavaCommand());
        command.add("-jar");
        command.add(TibcoHomeDescriptor.getInstance().getStudioEquinoxLocation());
        command.add("-application");
        command.add("org.eclipse.ant.core.antRunner");

        command.add("-data");
        command.add(wsPath.toString());
        command.add("-install");
        command.add(TibcoHomeDescriptor.getInstance().getStudioEclipseLocation());
        command.add("-buildfile");
        command.add(TibcoHomeDescriptor.getInstance().getPdeBuildBundleLocation() + File.separator + "scripts" +
                File.separator + "build.xml");
        command.add("-DbuildDirectory=" + buildDir.toString());
        command.add("-DbaseLocation=" + TibcoHomeDescriptor.getInstance().getStudioEclipseLocation());
        command.add("-DjavacSource=1.8");
        command.add("-DjavacTarget=1.8");
        command.add("-DbuildLabel=" + BUILD_OUTPUT_DIR);
        command.add("-DarchivePrefix=" + archivePrefix);
        command.add("-DbuildId=build");
        command.add("-DforceContextQualifier=" + qualifierReplacement);
        command.add("-Dresolution.devMode=true");
        command.add("-DallowBinaryCycles=true");
        command.add("-DskipBase=true");
        command.add("-DskipFetch=true");
        command.add("-DskipMaps=true");
        command.add("-consoleLog");
        // Only entries that exist as directories are joined with the platform path separator, and
        // the trailing separator is then removed. For example, ["/a", "/missing", "/b"] on Unix
        // gives "-DpluginPath=/a:/b"; if none exist, the property is passed empty.
        if (pluginPath != null) {
            StringBuilder sb = new StringBuilder();
            for (String path : pluginPath) {
                File file = new File(path);
                if (file.exists() && file.isDirectory()) {
                    sb.append(path);
                    sb.append(File.pathSeparator);
                }
            }
            int len = sb.length();
            if (len > 0) {
                sb.delete(len - File.pathSeparator.length(), len);
            }
            command.add("-DpluginPath=" + sb.toString());
        }
        command.add("-DtopLevelElementType=feature");

        String featureId = ru.getFeatureName();
        command.add("-DtopLevelElementId=" + featureId);

        String opBanner = Messages.HEADLESS_BUILD_FOR_FEATURE + " \"" + featureId + "\"";
        EclipseSetupUtils.getInstance().logOpStart(opBanner);
        try {
            // A null header keeps execCmd from logging a second start or end banner inside the one
            // logged here.
            execCmd(null,command, null);
            //check each bundle's '@dot.log' for errors
            Path path = buildDir.resolve("plugins");
            // Each plugin of the release unit is checked under buildDir/plugins/<id>, so a javac
            // error in any of them raises HeadlessBuildJavacException even when the build process
            // exited with 0.
            for (PluginDescriptor pd : ru.getPlugins()) {
                Path logPath = path.resolve(pd.getId()).resolve("@dot.log");
                checkDotLog(logPath);
            }
        } catch (Exception e) {
            EclipseSetupUtils.getInstance().logOpFailure(opBanner);
            // Failures from the process or from the log checks are logged against the banner and
            // rethrown unchanged.
            throw e;
        }
        EclipseSetupUtils.getInstance().logOpSuccess(opBanner);
        // The zip path is built from the label and the feature id, for example
        // build_output/myFeature-build.zip, without checking that the file exists.
        return buildDir.resolve(BUILD_OUTPUT_DIR).resolve(featureId + "-build.zip");
    }

    /**
     * Determines if the '@dot.log' file exists and, if it does, checks its last line for errors
     * reported by javac.
     *
     * @param logPath the path of the bundle's '@dot.log' file
     * @throws IOException if the log cannot be read
     * @throws HeadlessBuildJavacException if errors are found in '@dot.log'
     */
    private static void checkDotLog(Path logPath) throws IOException, HeadlessBuildJavacException {
        File logFile = logPath.toFile();
        if (logFile.exists() && !logFile.isDirectory()) {
            //warnings are ignored
            //errors are captured by a throw
            String text = FileUtil.readFileAsText(logPath.toString());
            text = text.trim();
            // The substring taken below starts at the final newline, so only the text after it is
            // searched; a log with no newline gives -1 and is not searched for "error".
            int lastLineStart = text.lastIndexOf('\n');
            if (lastLineStart > 0) {
                String lastLine = text.substring(lastLineStart);
                if (lastLine.contains("error")) {
                    throw new HeadlessBuildJavacException(text);
                }
            }
        }
    }

    /*
     * Execute commands
     */
    private static int execCmd(String headerMessage, List<String> command, String dir) throws Exception {
        if (headerMessage != null) {
            EclipseSetupUtils.getInstance().logOpStart(headerMessage);
        }

        // The space-joined string is used only for the log message; the process itself is started
        // from the separate arguments below.
        StringBuilder sb = new StringBuilder();
        for (String s : command) {
            sb.append(s).append(" ");
        }
        sb.delete(sb.length()-1,sb.length());
        String commandLine = sb.toString();

        EclipseSetupUtils.getInstance().logOp(Messages.EXECUTING_COMMAND + System.lineSeparator() + commandLine);

        Executor exec = new DefaultExecutor();
        // Every exit value is returned, so a failure is logged and reported below.
        exec.setExitValues(null);
        // Standard output and error are both pumped line by line into the operation log while the
        // process runs.
        PumpStreamHandler streamHandler = new PumpStreamHandler(new LogOutputStream() {
            @Override
            protected void processLine(String line, int level) {
                EclipseSetupUtils.getInstance().logOp(line);
            }
        });
        exec.setStreamHandler(streamHandler);

        CommandLine cl = new CommandLine(command.get(0));
        // each command parameter is a single token, so it is added
        // to the command line without quoting
        for (int i = 1; i < command.size(); i++) {
            cl.addArgument(command.get(i), false);
        }
        // execute blocks until the child process ends and, with exit values unrestricted, returns
        // its code instead of throwing.
        int exitValue = exec.execute(cl);
        EclipseSetupUtils.getInstance().logOp(Messages.EXIT_VALUE + " " + exitValue + "\n");

        if (exitValue == 0) {
            if (headerMessage != null) {
                EclipseSetupUtils.getInstance().logOpSuccess(headerMessage);
            }
            return exitValue;
        } else {
            if (headerMessage != null) {
                EclipseSetupUtils.getInstance().logOpFailure(headerMessage);
            }
            // The message is the header followed by Messages.FAILED, or just Messages.FAILED when
            // there is no header.
            throw new Exception((headerMessage == null ? "" : headerMessage) + Messages.FAILED);
        }
    }

}
