/*
 * Turns a template tree into an installer layout when passed to DirectoryCopyProcessor. In folder
 * names, the placeholders product_name, product_version and installer_version are replaced from
 * the parameters. Files ending in .REPLACE are rewritten line by line, with their %%KEY%% tokens
 * filled in and the suffix dropped. A created folder named payload also receives a copy of the
 * palette directory. skip returns false for exactly these cases, so that every other entry is
 * copied unchanged by the processor.
 */
package com.tibco.tools.updatesite.devkit.templates;

import com.tibco.tools.updatesite.devkit.utils.FileCopyHandler;
import com.tibco.tools.updatesite.devkit.utils.IParameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class PaletteFolderHandlerImpl implements FileCopyHandler {
	final public static String PALETTE_DIR = "PALETTE_DIR";
	final public static String INSTALLER_VERSION = "INSTALLER_VERSION";
	final public static String PRODUCT_NAME = "PRODUCT_NAME";
	/**
	 * Written by skip but not read anywhere else.
	 */
	private String currentFileName = null;
	private IParameter params;
	final private String DIR_PRODUCT_NAME = "product_name";
	final private String DIR_PRODUCT_VERSION = "product_version";
	final private String DIR_INSTALLER_VERSION = "installer_version";
	
	
	public PaletteFolderHandlerImpl(IParameter params){
		this.params = params;
	}

	@Override
	public File mkDir(File srcDir, File destParentDir) throws IOException{
		 String fileName = srcDir.getName();
		// The product name placeholder is filled from the PRODUCT_ID parameter. With PRODUCT_ID
		// "p", PRODUCT_VERSION "1.0" and PAYLOAD_TIMESTAMP "7", "product_name_product_version"
		// becomes "p_1.0.v7".
		fileName = replace(fileName, DIR_PRODUCT_NAME, params.get("PRODUCT_ID"));
		fileName = replace(fileName, DIR_PRODUCT_VERSION, getTimestampedVersion());
		fileName = replace(fileName, DIR_INSTALLER_VERSION, params.get(INSTALLER_VERSION));
		File f = new File(destParentDir, fileName);
		f.mkdir();
		// The palette directory is copied in as a subfolder of payload, except when the parent
		// folder is named custominstaller.
		if(fileName.equals("payload") && !"custominstaller".equals(destParentDir.getName())){
			String dir = params.get(PALETTE_DIR);
			FileUtils.copyDirectoryToDirectory(new File(dir), f);
		}
		return f;
	}
	
	private String getTimestampedVersion() {
		// Gives, for example, "1.0.v7" for version "1.0" and timestamp "7".
		return params.get("PRODUCT_VERSION") + ".v" + params.get("PAYLOAD_TIMESTAMP");
	}

	@Override
	public boolean skip(File input){
		currentFileName = input.getName();
		// These are substring matches, so a placeholder anywhere in the name routes the entry to
		// mkDir or copyFile.
		if(currentFileName.indexOf(this.DIR_PRODUCT_NAME)>=0){
			//skip copy but process the folder name
			return false;
		}
		if(currentFileName.indexOf(this.DIR_PRODUCT_VERSION)>=0){
			//skip copy but process the folder name
			return false;
		}
		if(currentFileName.indexOf(this.DIR_INSTALLER_VERSION)>=0){
			//skip copy but process the folder name
			return false;
		}
		if(currentFileName.endsWith(".REPLACE")){
			//skip copy but process the file content
			return false;
		}
		if(input.isDirectory() && input.getName().equals("payload")){
			//handled so that the palette directory can be copied into it
			return false;
		}
		return true;
	}
	
	
	
	@Override
	public File copyFile(File f, File outputDir)
			throws IOException {
		
		// Lines are always written with "\n", so the output ends with a newline and ignores the
		// platform separator.
		final String lineSeparator = "\n";
		String line = null;
		File newFile = new File(outputDir, f.getName().replace(".REPLACE", ""));
		try (BufferedReader reader = new BufferedReader(new FileReader(f));
				FileWriter writer = new FileWriter(newFile)) {
			while ((line = reader.readLine()) != null) {
				String newLine = updateFileVariables(line);
				writer.write(newLine + lineSeparator);
			}
		}
		return newFile;
	}
	
	private String updateFileVariables(String line){
		if(line == null || "".equals(line)){
			return line;
		}
		// Only tokens made of uppercase letters and underscores are matched; each occurrence of a
		// found token in the line is replaced.
		Pattern pattern = Pattern.compile("%%([A-Z_]+)%%");
		Matcher m = pattern.matcher(line); 
		while (m.find()) {
			String key = m.group(1);
			if(key != null){
				String value = "";
				// This key is computed from PRODUCT_VERSION and PAYLOAD_TIMESTAMP rather than
				// looked up directly.
				if("TIME_STAMPED_PRODUCT_VERSION".equals(key)){
					value = getTimestampedVersion();
				} else {
					value = params.get(key);
				}
				line = line.replace("%%"+key+"%%", value);
			}
		}
		return line;
	}

	 /**
	  * A null input, or one without the keyword, is returned unchanged.
	  */
	 private String replace(String input, String keyWord, String replacement){
		if(input != null && input.indexOf(keyWord)>=0){
			input = input.replace(keyWord, replacement);
		}
		return input;
	}
	
}
