/*
 * Finds files in installer and update-site directories and runs the Eclipse p2 publisher over an
 * output directory. The find methods are independent lookups by wildcard, regex or zip contents,
 * and findZipFiles walks a tree keeping only archives that isUniveralInstallerFilePFI accepts.
 * Both exec methods follow one sequence: locate a launcher jar, copy it into a plugins directory
 * derived from the given location, delete old repository index jars, run the publisher through
 * execCmd, then delete the copied jar.
 */
package com.tibco.tools.updatesite.devkit.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.RegexFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.log4j.Logger;

public class InstallerFileHelper {
	
	/**
	 * Used by execCmd, which logs each command and every line of process output at info level.
	 */
	private static Logger logger = Logger.getLogger(InstallerFileHelper.class);
	
	public static File findProductFeatureConfig(File dir) {
		// Searches only the directory itself, not subdirectories; with several matches the first
		// in listing order is returned, and File.listFiles does not fix that order.
		FileFilter fileFilter = new WildcardFileFilter("product_*_FeatureConfig*.xml"); 
		File[] files = dir.listFiles(fileFilter);
		
		if (files.length > 0)
			return files[0];
		else return null;
	}
	
	public static File findFile(File dir, String pattern) {
		// TrueFileFilter as the directory filter makes the search descend into every subdirectory;
		// with several matches the first one the collection yields is returned.
		Collection<File> fs = FileUtils.listFiles(dir, new WildcardFileFilter(pattern), TrueFileFilter.INSTANCE);
		
		if (fs.size() == 0)
			return null;
		else
			return fs.iterator().next();
	}

	public static List<File> findFileRegex(File dir, String pattern) {
		// RegexFileFilter matches the whole file name, not the path, so ".*\.(a|c)" accepts "x.a"
		// but not "x.ab".
		Collection<File> fs = FileUtils.listFiles(dir, new RegexFileFilter(pattern), TrueFileFilter.INSTANCE);
		
		return new ArrayList<>(fs);
	}

	public static List<File> findZipFiles(Path inputDir) throws Exception {
		
		List<File> result = new ArrayList<>();
		Files.walkFileTree(inputDir, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
			    if (file.toString().endsWith(".zip")) {
			    	// Only paths ending in ".zip" (case-sensitive) are opened and inspected; an
			    	// unreadable archive raises an IOException that aborts the whole walk.
			    	if (InstallerFileHelper.isUniveralInstallerFilePFI(file.toFile())) {
			    		result.add(file.toFile());
			    	}
			    }
				return FileVisitResult.CONTINUE;
			}
		});
		
		return result;
	}
	
	/**
	 * Accepts an archive only when its top level holds a directory entry ending in assemblies and
	 * a file ending in .silent, and has no file ending in .exe, .bin or .command.
	 */
	public static boolean isUniveralInstallerFilePFI(File zipFile) throws IOException{
		
		try(ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))){
			boolean findAsms = false;
			boolean findSilentFile = false;
			boolean findBin = false;
			
	    	ZipEntry ze = zis.getNextEntry();
	    	
	    	while (ze != null) {
	    		String fileName = ze.getName();
	    		
	    		// handle directory entry
	    		if (fileName.endsWith("/")) {
	    			// Dropping the trailing slash lets a top-level directory such as "assemblies/"
	    			// pass the no-slash test below, while "assemblies/x.jar" still contains a
	    			// slash and is ignored.
	    			fileName = fileName.substring(0, fileName.length() - 1);
	    		}
	    		
	    		// only top-level entries are considered
	    		if (!fileName.contains("/")) {
	    			// Requires an explicit directory entry: an archive listing only
	    			// "assemblies/x.jar" without "assemblies/" never sets this flag.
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
	    	
	    	// Example: entries "assemblies/" and "install.silent" give true; adding a top-level
	    	// "setup.exe" gives false.
	    	return findAsms && findSilentFile && !findBin;
		}
	}
	
	public static String getBinFileName(File inputDir) {

		// Lists only direct children and returns the first name with an executable suffix in
		// listing order, or null when none has one.
		String[] names = inputDir.list();

		for (String name : names) {
			if (name.endsWith(".exe") || name.endsWith(".bin") || name.endsWith(".command")) {
				return name;
			}
		}
		
		return null;
	}
	
	public static void main(String[] args) {
		List<File> found = InstallerFileHelper.findFileRegex(new File("E:\\test"), ".*\\.(a|c)");
		for (File file : found) {
			System.out.println(file.getName());
		}
	}
	
	public static void execUpdateSitePublisher(String location, String outputDir) throws Exception {
		IOFileFilter fileFilter = new WildcardFileFilter("org.eclipse.equinox.launcher_*.jar"); 
		Path locationPath = Paths.get(location);
		// A null directory filter keeps the search to location itself; next() below throws
		// NoSuchElementException when no launcher jar is there.
		Collection<File> fs = FileUtils.listFiles(locationPath.toFile(), fileFilter, null);
		
		File launcherJar = fs.iterator().next();
		
		// The plugins directory is reached by climbing five levels from location; getCanonicalFile
		// removes the ".." segments from the copied jar's path.
		File targetDir =  locationPath.resolve("../../../../../studio/3.6/eclipse/plugins").toFile().getCanonicalFile();
		FileUtils.copyFileToDirectory(launcherJar, targetDir);
		File targetFile = new File(targetDir, launcherJar.getName());
		
		// Deleting these first means any content.jar or artifacts.jar found afterwards was written
		// by this run.
		FileUtils.deleteQuietly(new File(outputDir,"content.jar"));
		FileUtils.deleteQuietly(new File(outputDir,"artifacts.jar"));
		
		List<String> command = new ArrayList<>();
		command.add("java");
		command.add("-jar");
		command.add(targetFile.getAbsolutePath());
		command.add("-application");
		command.add("org.eclipse.equinox.p2.publisher.UpdateSitePublisher");
		command.add("-metadataRepository");
		// The repositories are given as file URIs, e.g. "/tmp/out" becomes "file:/tmp/out/".
		command.add(new File(outputDir).toURI().toString());
		command.add("-artifactRepository");
		command.add(new File(outputDir).toURI().toString());
		command.add("-source");
		command.add(outputDir);
		command.add("-compress");
		command.add("-categoryQualifier");
		command.add("-publishArtifacts");
		
		execCmd(command, outputDir);
		
		// The copied launcher is removed only after execCmd returns, once the publisher process
		// has exited.
		FileUtils.deleteQuietly(targetFile);
	}

	/**
	 * Same sequence as execUpdateSitePublisher; only the publisher application named below
	 * differs.
	 */
	public static void execFeaturesAndBundlesPublisher(String location, String outputDir) throws Exception {
		IOFileFilter fileFilter = new WildcardFileFilter("org.eclipse.equinox.launcher_*.jar"); 
		Path locationPath = Paths.get(location);
		Collection<File> fs = FileUtils.listFiles(locationPath.toFile(), fileFilter, null);
		
		File launcherJar = fs.iterator().next();
		
		File targetDir =  locationPath.resolve("../../../../../studio/3.6/eclipse/plugins").toFile().getCanonicalFile();
		FileUtils.copyFileToDirectory(launcherJar, targetDir);
		File targetFile = new File(targetDir, launcherJar.getName());
		
		FileUtils.deleteQuietly(new File(outputDir,"content.jar"));
		FileUtils.deleteQuietly(new File(outputDir,"artifacts.jar"));
		
		List<String> command = new ArrayList<>();
		command.add("java");
		command.add("-jar");
		command.add(targetFile.getAbsolutePath());
		command.add("-application");
		command.add("org.eclipse.equinox.p2.publisher.FeaturesAndBundlesPublisher");
		command.add("-metadataRepository");
		command.add(new File(outputDir).toURI().toString());
		command.add("-artifactRepository");
		command.add(new File(outputDir).toURI().toString());
		command.add("-source");
		command.add(outputDir);
		command.add("-compress");
		command.add("-categoryQualifier");
		command.add("-publishArtifacts");
		
		execCmd(command, outputDir);
		
		FileUtils.deleteQuietly(targetFile);
	}
	
	/**
	 * Logs the command joined by spaces, merges stderr into stdout, runs the command in dir, logs
	 * its output and blocks until it exits.
	 */
	private static void execCmd(List<String> command, String dir) throws Exception {
		// The joined string is only for the log; the process receives the list, so an argument
		// containing spaces stays one argument.
		String cmd = "";
		for (String s : command) {
			cmd += s + " ";
		}
		logger.info(cmd);
		ProcessBuilder builder = new ProcessBuilder().command(command.toArray(new String[0]))
				.redirectErrorStream(true)
				.directory(new File(dir));

        Process proc = builder.start();
        // The output is read to its end, so the process never blocks on a full pipe.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()))) {
        	String line;
        	while ((line = reader.readLine()) != null) {
        		logger.info(line);
        	}
        }
        proc.waitFor();
		
	}
	
}
