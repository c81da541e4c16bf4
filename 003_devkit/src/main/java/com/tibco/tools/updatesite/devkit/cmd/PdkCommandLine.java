/*
 * Parses the command line and runs one of two flows: -ri installs a palette runtime from a p2
 * installer directory into a TIBCO home, and -ru uninstalls a named palette. Before either flow,
 * init replaces the TibcoHomeDescriptor and SetupUtils singletons, which the status lines and
 * DevkitPackager calls then read. -help prints usage and exits before any other option is checked.
 * Errors thrown after parsing are printed line by line and end the process with status 1, while a
 * missing required option prints a message and returns from main.
 */
package com.tibco.tools.updatesite.devkit.cmd;

import com.tibco.tools.updatesite.devkit.actions.DevkitPackager;
import com.tibco.tools.updatesite.devkit.model.GenerateSiteConfig;
import com.tibco.tools.updatesite.devkit.p2.actions.helper.ConsoleSetupUtils;
import com.tibco.tools.updatesite.devkit.p2.actions.helper.EclipseSetupUtils;
import com.tibco.tools.updatesite.devkit.p2.actions.helper.SetupUtils;
import com.tibco.tools.updatesite.devkit.p2.actions.helper.TibcoHomeDescriptor;
import com.tibco.tools.updatesite.devkit.p2.actions.helper.TibcoHomeDescriptorCommandLineFactory;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

/**
 * Command line to use the PDK
 */
public class PdkCommandLine {
	/**
	 * Creates a new PDK command line
	 */
	public PdkCommandLine() {

	}

	/**
	 * Entry point: installs or uninstalls a palette runtime
	 * 
	 * @param args the arguments
	 */
	public static void main(String args[]) throws Exception {
		CommandLineParser parser = new GnuParser();

		Options options = new Options();

		// OptionBuilder keeps these settings in static state until create builds the option and
		// resets them, so each option's calls must stay grouped before its own create.
		OptionBuilder.withArgName("Runtime installation");
		OptionBuilder.withDescription("Runtime installation");
		// Without hasArg, -ri takes no value and acts as a flag; the same holds for -ru and -help.
		Option rinstall = OptionBuilder.create("ri");
		options.addOption(rinstall);

		OptionBuilder.withArgName("Runtime uninstallation");
		OptionBuilder.withDescription("Runtime uninstallation");
		Option runinstall = OptionBuilder.create("ru");
		options.addOption(runinstall);

		OptionBuilder.withArgName("Tibco home");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("Tibco home that runtime will be installed in.");
		Option tibcoHome = OptionBuilder.create("th");
		options.addOption(tibcoHome);

		OptionBuilder.withArgName("P2 Installer Location");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("The location of the P2 installer");
		Option p2Location = OptionBuilder.create("p2");
		options.addOption(p2Location);

		OptionBuilder.withArgName("BusinessWork Plugin Name");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("The name of the BusinessWorks Plugin");
		Option pName = OptionBuilder.create("pname");
		options.addOption(pName);

		OptionBuilder.withArgName("Help");
		OptionBuilder.withDescription("Command Help");
		Option help = OptionBuilder.create("help");
		options.addOption(help);

		try {

			// parse the command line arguments
			CommandLine line = parser.parse(options, args);
			// Read once here for both flows; null when -th is absent.
			String tibcoHomeVal = line.getOptionValue("th");
			if (line.hasOption("help")) {
				String jarName = "com.tibco.eclipse.p2.Example.payload_{version}.jar";
				System.out.print(
						"PDK Runtime Installation Tool" + "\n" + "Usage: " + "\n"

								+ "   Install a palette runtime:\n"
								+ "       java -jar "+jarName+" -ri -th {TIBCO_HOME} -p2 {P2 installer directory}\n"
								 + "   Example:\n"
								+ "       java -jar "+jarName+" -ri -th /var/my-tibco-home -p2 /johnsmith/workspace/MyPalette/p2Installer\n"
								
								+ "   Uninstall a palette runtime:\n"
								+ "       java -jar "+jarName+" -ru -th {TIBCO_HOME} -pname {Palette Name}\n"
								 + "   Example:\n"
								+ "       java -jar "+jarName+" -ru -th /var/my-tibco-home -pname MyPalette\n"
								
								+ "   Display this help:\n"
								+ "       java -jar "+jarName+" -help"
								
				);
				System.exit(0);
			}
			GenerateSiteConfig config = new GenerateSiteConfig();

			// -ri is tested first, so when both -ri and -ru are given only the install runs.
			if (line.hasOption("ri")) {
				String p2LocationVal = line.getOptionValue("p2");

				// Returning from main skips the System.exit(0) at the end, so the process ends
				// normally after printing the message.
				if (checkNull(tibcoHomeVal, "Tibco home must be specified using -th"))
					return;

				if (checkNull(p2LocationVal, "P2 Installer location must be specified using -p2"))
					return;

				// Must come before the status line, which reads the new descriptor.
				init(tibcoHomeVal);

				// The installer location reaches DevkitPackager as the config's site output
				// directory.
				config.setSiteOutputDir(p2LocationVal);

				System.out.println("Installing runtime. P2 Installer Location: \"" + p2LocationVal + "\", "+ "Tibco Home: \""+TibcoHomeDescriptor.getInstance().getTibcoHome()+"\", "
						+"BusinessWorks Location \""+TibcoHomeDescriptor.getInstance().getBwHome()+"\"");
				DevkitPackager.installRunitme(config);

				System.out.println("Success");

			} else if (line.hasOption("ru")) {
				String pNameVal = line.getOptionValue("pname");

				if(checkNull(pNameVal, "Plugin Name must be specified using -pname"))
					return;


				init(tibcoHomeVal);
			
				System.out.println("Installing runtime. Product Name: \"" + pNameVal + "\", "+ "Tibco Home: \""+TibcoHomeDescriptor.getInstance().getTibcoHome()+"\", "
						+"BusinessWorks Location \""+TibcoHomeDescriptor.getInstance().getBwHome()+"\"");
				
				EclipseSetupUtils.getInstance().setPluginFolderName(pNameVal);
				
				DevkitPackager.uninstallRuntime();
				
				System.out.println("Success");
				

			} else {
				System.out.println("An action must be specified: -ri or -ru");
			}
		} catch (Exception e) {
			// Some exceptions carry no message; toString then still gives the class name.
			String message = e.getMessage();
			if (message == null) {
				message = e.toString();
			}
			
			// Each line of a multi-line message is printed indented by four spaces, followed by
			// Failed.
			String[] lines = message.split(System.lineSeparator());
			
			for (String line : lines)
			{
				
				System.out.println("    " + line);
			}
			
			System.out.println("Failed");

			System.exit(1);
		}
		// Reached after a successful flow or when no action was given; both exit with status 0.
		System.exit(0);
	}

	/**
	 * Replaces both singletons, so later getInstance calls see the TIBCO home given here and a
	 * ConsoleSetupUtils.
	 */
	private static void init(String tibcoHomeVal) {
		TibcoHomeDescriptor.setInstance(TibcoHomeDescriptorCommandLineFactory.create(tibcoHomeVal));
		SetupUtils.setInstance(new ConsoleSetupUtils());
	}

	/**
	 * Prints msg and returns true only when str is null; an empty string passes.
	 */
	private static boolean checkNull(String str, String msg) {
		if (str == null) {
			System.out.println(msg);
			return true;
		}
		
		return false;
	}

}
