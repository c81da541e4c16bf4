/*
 * Runs a command-line tool that reads options with Apache Commons CLI and, depending on the -ri
 * value, builds an update site, installs a runtime or uninstalls one, each through DevkitPackager.
 * Option values are copied into one GenerateSiteConfig, and each mode checks its own required
 * options first, logging a message and returning if one is missing. A file log appender is
 * attached only in site-generation mode, after validation passes. Any exception is logged with its
 * class and message and then rethrown to the caller.
 */
package com.tibco.tools.updatesite.devkit.cmd;

import com.tibco.tools.updatesite.devkit.actions.DevkitPackager;
import com.tibco.tools.updatesite.devkit.model.GenerateSiteConfig;
import com.tibco.tools.updatesite.devkit.p2.actions.helper.ConsoleSetupUtils;
import com.tibco.tools.updatesite.devkit.p2.actions.helper.SetupUtils;

import java.io.File;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * The enterance program for command line usage.
 */
public class Program {
	/**
	 * Shared by main and checkNull; once addFileAppender runs, its messages also reach the log
	 * file through the root logger.
	 */
	private static Logger logger = Logger.getLogger(Program.class);
	/**
	 * Start method
	 * @param args Arguments to start.
	 */
	public static void main(String[] args) throws Exception {
		// GnuParser throws a ParseException for an unrecognized option, which lands in the catch
		// block below.
		CommandLineParser parser = new GnuParser();

		Options options = new Options();
		// OptionBuilder keeps its settings in static state and create() resets them, so each group
		// of with/has calls must come directly before its own create() call.
		OptionBuilder.withDescription("print this message.");
		Option help = OptionBuilder.create("help");
		
		OptionBuilder.withArgName("Eclipse Home Directory");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("Eclipse home, this can also be tibco studio home");
		Option eclipseHome = OptionBuilder.create("e");
		
		OptionBuilder.withArgName("Product Full Name");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("Product Full Name of plugin.");
		Option productFullName = OptionBuilder.create("pf");

		OptionBuilder.withArgName("Product Name of plugin");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("Product name of plugin.");
		Option productName = OptionBuilder.create("p");

		OptionBuilder.withArgName("Product Version");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("Product version of plugin.");
		Option productVersion = OptionBuilder.create("v");
		

		OptionBuilder.withArgName("RUs");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("The product RUs file location.");
		Option input = OptionBuilder.create("i");

		OptionBuilder.withArgName("Output Directory");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("Write output of updatesite to this directory");
		Option output = OptionBuilder.create("o");
		
		OptionBuilder.withArgName("log file");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("The log file for writing out console output.");
		Option logFile = OptionBuilder.create("l");
		
		OptionBuilder.withArgName("Runtime installation");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("The runtime will be installed only.");
		Option rinstall = OptionBuilder.create("ri");
		
		OptionBuilder.withArgName("Tibco home");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("Tibco home that runtime will be installed in.");
		Option tibcohome = OptionBuilder.create("th");

		options.addOption(help);
		options.addOption(eclipseHome);
		options.addOption(productFullName);
		options.addOption(productName);
		options.addOption(productVersion);

		options.addOption(input);
		options.addOption(output);
		options.addOption(logFile);
		options.addOption(rinstall);
		options.addOption(tibcohome);

        HelpFormatter formatter = new HelpFormatter();
        String cmdLine = "createups [OPTIONS] -i input -o output\n";
        String desc = "Create an update site at a file system DESTINATION from a provided INPUT location. The INPUT" +
        		"can be a file system folder containing platform specific installation images of the product." +
        		"The tool can also download the images dynamically from remote locations specified in the" +
        		"install.properties file present at the location specified by INPUT. All the downloaded images" +
        		"or the image links must belong to the same product, otherwise the tool fails by throwing" +
        		"error messages on the the console.";
        try {
        	CommandLine line = parser.parse( options, args );
            
	        // Help is printed when -help is given or when no known option was parsed at all, such
	        // as with an empty argument list.
	        if (line.hasOption("help") ||  line.getOptions().length == 0) {
	        	formatter.printHelp(cmdLine,desc, options, "");
	            return;
	        }
	        String _eclipseHome = line.getOptionValue("e");
	        String _productFullName = line.getOptionValue("pf");
	        String _productName = line.getOptionValue("p");
	        String _productVersion = line.getOptionValue("v");		
	        String _input = line.getOptionValue("i");	
	        String _output = line.getOptionValue("o");
	        String _logFile = line.getOptionValue("l");
	        String _rinstall = line.getOptionValue("ri");
	        String _tibcohome = line.getOptionValue("th");
		
	        GenerateSiteConfig config = new GenerateSiteConfig();
	        // The ant runner of the install and uninstall logs through the shared SetupUtils.
	        SetupUtils.setInstance(new ConsoleSetupUtils());
	        
	        // An absent -ri selects site generation; "install" or "true" selects runtime
	        // installation, "uninstall" selects removal, and any other value only logs a message.
	        if (_rinstall==null)
	        {
	        	//generate update site
	        	if (checkNull(_input,"Product RUs directory"))
	        		return;
	        	// Together with input, the output, full name, name and version are required in
	        	// this mode; -e may be absent and reaches the config as null.
	        	if (checkNull(_output,"Output directory"))
	        		return;
	        	if (checkNull(_productFullName,"Product full name"))
	        		return;
	        	if (checkNull(_productName,"Product name"))
	        		return;
	        	if (checkNull(_productVersion,"Product version"))
	        		return;
			
		        // Added only after validation, so messages about missing options go to the
		        // existing appenders and not to the file.
		        File f = null;
		        if (_logFile != null) {
		            f = new File(_logFile);
		            addFileAppender(f);
		        }
		        
		        String cmd_line = "";
		        // Each argument is followed by a space, so {"-i", "in"} is logged as "-i in " with
		        // a trailing space.
		        for ( String arg : args){
		        	cmd_line += arg + " " ;
		        }
		        logger.info("Start program with parameters " + cmd_line);
					        
		        config.setProductFullName(_productFullName);
		        config.setProductName(_productName);
		        config.setProductVersion(_productVersion);
		        config.setInputDir(_input);
		        config.setOutputDir(_output);
		        config.setEclipseHome(_eclipseHome);
		        
		        // Success is logged only if run returns; a thrown exception skips this and goes to
		        // the catch block.
		        DevkitPackager.run(config);
		        logger.info("The update site is generated successfully at " + _output);
	        }
	        else if ("install".equals(_rinstall) || "true".equals(_rinstall))
	        {
	        	//install runtime
	        	if (checkNull(_tibcohome,"Tibco home"))
	        		return;
	        	// Install needs only Tibco home and input; product name and version are not read
	        	// in this branch.
	        	if (checkNull(_input,"Input directory"))
	        		return;
	        	config.setTibcoHome(_tibcohome);
	        	config.setInputDir(_input);
		        
	        	DevkitPackager.installRunitme(config);
	        }
	        else if ("uninstall".equals(_rinstall))
	        {
	        	//uninstall runtime
	        	if (checkNull(_tibcohome, "Tibco home"))
	        		return; 
	        	// Uninstall needs Tibco home, product name and version, and does not use the input
	        	// directory.
	        	if (checkNull(_productName, "Product name"))
	        		return; 
	        	if (checkNull(_productVersion, "Product version"))
	        		return; 
	        	config.setTibcoHome(_tibcohome);
	        	config.setProductName(_productName);
	        	config.setProductVersion(_productVersion);
	        	DevkitPackager.uninstallRuntime(config);
	        }
	        else
	        {
	        	logger.info("The -ri parameter value is incorrect.");
	        }
        }
        catch (Exception exp)
        {
        	// Rethrown after logging, so main ends abnormally and the caller still sees the
        	// failure.
        	logger.error("Package site failed.  Reason: " + exp.getClass().getName() + ":" + exp.getMessage());
        	throw exp;
        }

	}
	/**
	 * Attaches a file appender to the root logger, so messages at DEBUG or above from every logger
	 * are also written to the given file.
	 */
	static private void addFileAppender(File f) { 

        DailyRollingFileAppender fa = new DailyRollingFileAppender(); 

        fa.setName("FileLogger"); 

        fa.setFile(f.getAbsolutePath()); 

        fa.setLayout(new PatternLayout("%d [%t] %-5p %c{2} %x - %m%n")); 

        fa.setThreshold(Level.DEBUG); 

        fa.setAppend(true); 

        // Rolls the file once a day, renaming the previous file with a suffix made of a dot and
        // the year-month-day.
        fa.setDatePattern("'.'yyyy-MM-dd");

        // activateOptions opens the file with the settings above, so it must come after them and
        // before the appender is added.
        fa.activateOptions(); 

        Logger.getRootLogger().addAppender(fa); 

    } 
	/**
	 * Returns true, after logging that the named value must not be empty, when str is null; an
	 * empty string counts as present.
	 */
	static private boolean checkNull( String str, String name){
		if (str==null){
            logger.info(name + " must not be empty.");
            return true;
		}    		
		return false;
	}
}
