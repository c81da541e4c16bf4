/*
 * Shared singleton helpers for command-line setup: locating the plugin in the payload and palettes
 * folders, normalizing paths, writing operation logs and collecting feature group ids. The plugin
 * folder name is found from the payload once and cached. It feeds getPluginLocation, which in turn
 * feeds the feature group scan. Logging lazily opens a stream over standard output; logOpSuccess
 * or logOpFailure writes the closing line and closes the stream, and the next log call reopens it.
 */
package com.tibco.tools.updatesite.devkit.p2.actions.helper;

import com.tibco.tools.updatesite.devkit.messages.Messages;
import com.tibco.tools.updatesite.devkit.model.ReleaseUnit;

import java.io.File;
import java.io.FilenameFilter;
import java.io.PrintStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.output.CloseShieldOutputStream;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;

public class CommandLineSetupUtils {

	public static final String PAKAGED_VERSION_PREFIX = "v";

	private static final String OP_START_BANNER_PREFIX = ">>> ";
	public static final String OP_END_BANNER_PREFIX = "<<< ";

	/**
	 * Uses the default locale's short date and time pattern.
	 */
	private static final DateFormat OP_DATE_FORMAT = new SimpleDateFormat();

	private String payloadPath;
	private String bwPluginFolderName;
	private static final CommandLineSetupUtils instance = new CommandLineSetupUtils();
	/**
	 * Null until the first log call, and again after each close.
	 */
	private PrintStream[] logOpStreams;

	public static CommandLineSetupUtils getInstance() {
		return instance;
	}

	/**
	 * Resolves palettes home plus folder name and returns its first listed child, so palettes/P/c
	 * gives that child's path. Returns null when the folder is missing or empty.
	 */
	public String getPluginLocation() {
		Path path = Paths.get(TibcoHomeDescriptor.getInstance().getPalettesHome());
		path = path.resolve(getPluginFolderName());
		final File file = path.toFile();
		if (!file.exists()) {
			return null;
		}
		Path location = null;
		final String[] children = file.list();
		if (children.length != 0) {
			location = path.resolve(children[0]);
		}
		return normalizePath(location);
	}

	public String getPayloadPath() {
		return payloadPath;
	}

	public void setPayloadPath(final Path path) {
		payloadPath = normalizePath(path);
	}

	public String findPluginPathFromPayload() throws Exception {
		final Path payloadPath = Paths.get(getPayloadPath());
		final Path pluginPath = payloadPath.resolve(getPluginFolderName());
		return normalizePath(pluginPath);
	}

	/**
	 * The name is cached only once a subdirectory is found, so while the payload has none, each
	 * call scans again and returns null.
	 */
	public String getPluginFolderName() {
		if (bwPluginFolderName != null) {
			return bwPluginFolderName;
		}

		final File payloadFile = new File(getPayloadPath());
		if (payloadFile.exists() && payloadFile.isDirectory()) {
			for (final File entry : payloadFile.listFiles()) {
				if (entry.isDirectory()) {
					bwPluginFolderName = entry.getName();
					break;
				}
			}
		}
		return bwPluginFolderName;
	}

	public void setPluginFolderName(final String productId) {
		bwPluginFolderName = productId;
	}

	public static String normalizePath(final Path path) {
		if (path == null) {
			return null;
		}
		return normalizePath(path.toString());
	}

	/**
	 * Trims, maps blank input to null and turns both slash kinds into the platform separator: on
	 * Linux a\b/c becomes a/b/c, and on Windows a/b becomes a\b.
	 */
	public static String normalizePath(String path) {
		if (path == null) {
			return null;
		}
		path = path.trim();
		if (path.isEmpty()) {
			return null;
		}

		if (!File.separator.equals("\\")) {
			path = path.replace("\\", File.separator);
		}
		if (!File.separator.equals("/")) {
			path = path.replace("/", File.separator);
		}
		return path.isEmpty() ? null : path;
	}

	public void logOpStart(final Object opBanner) {
		logOp("");
		logOp(OP_START_BANNER_PREFIX);
		logOp(OP_START_BANNER_PREFIX + opBanner + " (" + getOpTimestamp() + ")");
		logOp(OP_START_BANNER_PREFIX);
		logOp("");
	}

	public void logOpSuccess(final Object opBanner) {
		logOp("");
		logOp(OP_END_BANNER_PREFIX + opBanner + " " + Messages.COMPLETED_SUCCESSFULLY + " (" + getOpTimestamp() + ")");
		// Ends the operation's log; a later logOp opens a new stream.
		closeLogOpStreams();
	}

	public void logOpFailure(final Object opBanner) {
		logOp("");
		logOp(OP_END_BANNER_PREFIX + opBanner + " " + Messages.FAILED + " (" + getOpTimestamp() + ")");
		closeLogOpStreams();
	}

	private String getOpTimestamp() {
		return OP_DATE_FORMAT.format(new Date());
	}

	public void logOp(final Object message) {
		initLogOpStreams();

		final String s = message.toString();
		for (final PrintStream stream : logOpStreams) {
			if (stream != null) {
				stream.println(s);
			}
		}
	}

	public void logOp(final Throwable t) {
		initLogOpStreams();

		for (final PrintStream stream : logOpStreams) {
			if (stream != null) {
				t.printStackTrace(stream);
			}
		}
	}

	private void initLogOpStreams() {
		if (logOpStreams == null) {
			// Closing the log stream after an operation must leave standard output open.
			logOpStreams = new PrintStream[] { new PrintStream(CloseShieldOutputStream.wrap(System.out), true) };
		}
	}

	private void closeLogOpStreams() {
		if (logOpStreams != null) {
			for (final PrintStream stream : logOpStreams) {
				if (stream != null) {
					stream.close();
				}
			}
			// Reset to null so initLogOpStreams builds a new stream next time.
			logOpStreams = null;
		}
	}

	/**
	 * Adds one DefaultLogger per log stream at the INFO level.
	 */
	public void setupAntLoggers(final Project antProject) {
		initLogOpStreams();
		for (final PrintStream stream : logOpStreams) {
			final DefaultLogger logger = new DefaultLogger();
			logger.setErrorPrintStream(stream);
			logger.setOutputPrintStream(stream);
			logger.setMessageOutputLevel(Project.MSG_INFO);
			antProject.addBuildListener(logger);
		}
	}

	public List<String> calcFeatureGroupList() {

		// Returns null rather than an empty list when there is no plugin location;
		// calcFeatureGroups relies on that check.
		final String location = getInstance().getPluginLocation();
		if (location == null) {
			return null;
		}

		final File designFeatureDir = Paths.get(location).resolve("design").toFile();
		final ArrayList<String> list = new ArrayList<String>();

		calcFeatureGroups(list, designFeatureDir);
		return list;
	}

	/**
	 * Joins the ids with commas, for example "a.feature.group,b.feature.group". Gives "" when
	 * there are none or no plugin location.
	 */
	public String calcFeatureGroups() {
		final List<String> list = calcFeatureGroupList();
		// Both a missing location and an empty list yield the empty string.
		if (list == null) {
			return "";
		}
		final StringBuilder sb = new StringBuilder();
		for (final Iterator<String> it = list.iterator(); it.hasNext();) {
			sb.append(it.next());
			if (it.hasNext()) {
				sb.append(',');
			}
		}
		return sb.toString();

	}

	private void calcFeatureGroups(final ArrayList<String> list, final File dir) {
		// The filter is used only for its side effects: accept always returns false, so the array
		// dir.list returns is empty and ignored. A missing design folder makes dir.list return
		// null, and nothing is added. Subdirectories are walked depth first, and each folder
		// holding feature.xml adds its feature name plus .feature.group. Any error aborts the scan
		// as a RuntimeException.
		dir.list(new FilenameFilter() {
			@Override
			public boolean accept(final File dir, final String name) {
				final File child = dir.toPath().resolve(name).toFile();
				try {
					if (child.isDirectory()) {
						calcFeatureGroups(list, child);
					} else if (name.equals("feature.xml")) {
						final ReleaseUnit ru = new ReleaseUnit(dir.getCanonicalPath());
						list.add(ru.getFeatureName() + ".feature.group");
					}
				} catch (final Exception e) {
					throw new RuntimeException(e);
				}
				return false;
			}

		});

	}
}
