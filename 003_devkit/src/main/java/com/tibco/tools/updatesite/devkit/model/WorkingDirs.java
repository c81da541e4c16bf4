/*
 * Plain holder for the paths that one generation run works with. Every field starts null and
 * changes only through its setter, so a reader gets null until some earlier step has set that
 * folder. In P2InstallerGenerationTest the folders are set before the actions run, and then put
 * into the shared context.
 */
package com.tibco.tools.updatesite.devkit.model;

import java.nio.file.Path;

/**
 * The folders of one generation run, shared by its actions through the ToolsContext.
 */
public class WorkingDirs {

	/**
	 * Root of the run's build tree; in P2InstallerGenerationTest the template folder is resolved
	 * below it.
	 */
	private Path workingDir;
	private Path templateDir;
	/**
	 * Where the generated site lands; the tests expect plugins, features and category.xml below
	 * it.
	 */
	private Path outputDir;
	private Path paletteDir;
	/**
	 * Exported features sorted by type, as design/features and runtime/features subfolders in the
	 * tests.
	 */
	private Path exportedFeaturesDir;
	private Path pdeBuildResultDir;

	public Path getWorkingDir() {
		return workingDir;
	}

	public void setWorkingDir(Path workingDir) {
		this.workingDir = workingDir;
	}

	public Path getTemplateDir() {
		return templateDir;
	}

	public void setTemplateDir(Path templateDir) {
		this.templateDir = templateDir;
	}

	public Path getOutputDir() {
		return outputDir;
	}

	public void setOutputDir(Path outputDir) {
		this.outputDir = outputDir;
	}

	public Path getPaletteDir() {
		return paletteDir;
	}

	public void setPaletteDir(Path paletteDir) {
		this.paletteDir = paletteDir;
	}

	public Path getExportedFeaturesDir() {
		return exportedFeaturesDir;
	}

	public void setExportedFeaturesDir(Path exportedFeaturesDir) {
		this.exportedFeaturesDir = exportedFeaturesDir;
	}

	public Path getPdeBuildResultDir() {
		return pdeBuildResultDir;
	}

	public void setPdeBuildResultDir(Path pdeBuildResultDir) {
		this.pdeBuildResultDir = pdeBuildResultDir;
	}
}
