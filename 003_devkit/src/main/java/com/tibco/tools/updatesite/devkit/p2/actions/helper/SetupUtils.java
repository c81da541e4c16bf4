/*
 * Finds a plugin's payload folder and its installed palette folder, collects the plugin's
 * feature-group ids, and writes operation logs. A subclass supplies the log streams through
 * initLogStreams, and one instance is registered process-wide with setInstance. Plugin locations
 * are resolved under the palettes home of the registered TibcoHomeDescriptor, so that descriptor
 * must be set before getPluginLocation or calcFeatureGroupList runs. Log streams open on the first
 * logOp or setupAntLoggers call and are closed by logOpSuccess or logOpFailure; the next log call
 * after that opens a fresh set.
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

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;

public  abstract class SetupUtils {

	


	public static final String PAKAGED_VERSION_PREFIX = "v";
	private static final String OP_START_BANNER_PREFIX = ">>> ";
	public static final String OP_END_BANNER_PREFIX = "<<< ";


    /**
     * Uses SimpleDateFormat's default pattern and locale and is shared by every instance for
     * banner timestamps.
     */
    private static final DateFormat OP_DATE_FORMAT = new SimpleDateFormat();


	private String payloadPath = null;

	private String bwPluginFolderName = null;
 
	
	private  static SetupUtils instance = null;
	
	/**
	 * Null means the streams are not yet opened or are already closed; initLogOpStreamsInternal
	 * refills this array from initLogStreams.
	 */
	private PrintStream[] logOpStreams = null;

	public static void setInstance(SetupUtils instance) {
		SetupUtils.instance = instance;
	}

	public static SetupUtils getInstance() {
		return instance;
	}
	
	/**
	 * Resolves palettesHome/<plugin folder> and returns the first entry File.list reports inside
	 * it, whatever its name is. Returns null when that folder is absent or empty.
	 */
	public  String getPluginLocation() {
		Path path = Paths.get(TibcoHomeDescriptor.getInstance().getPalettesHome());
		path = path.resolve(getPluginFolderName());
		File file = path.toFile();
		if(!file.exists()) {
			return null;
		}
		
		Path location = null;
		String[] names = file.list();
		if(names.length!=0) {  // there should be only a single child dir disconsider the name.
			location = path.resolve(names[0]);
		}
		return normalizePath(location);
	}

	public String getPayloadPath() {
		return payloadPath;
	}

	public void setPayloadPath(Path path) {
		this.payloadPath = normalizePath(path);
	}
	
	public  String findPluginPathFromPayload()  throws Exception {
		Path payloadPath = Paths.get(getPayloadPath());
		Path pluginPath = payloadPath.resolve(getPluginFolderName());
		return normalizePath(pluginPath);
	}

	/**
	 * Takes the first subdirectory of the payload in listFiles order and keeps it for later calls.
	 * Returns null, and caches nothing, when the payload is missing, is not a directory or has no
	 * subdirectory.
	 */
	public  String getPluginFolderName() {
		if(bwPluginFolderName != null) {
			return bwPluginFolderName;
		}
		File payloadFile = new File(getPayloadPath());
		 
		if(payloadFile.exists()  && payloadFile.isDirectory() ) {
			for(File f: payloadFile.listFiles()) {
				if(f.isDirectory()) {
					bwPluginFolderName = f.getName();
					break;
				}
			}
		}
		
	   return bwPluginFolderName;
	}
	
	public void setPluginFolderName(String productId) {
			 this.bwPluginFolderName = productId;
	}
	
	
	public static String normalizePath(Path path) {
		if(path == null) {
			return null;
		}
		return normalizePath(path.toString());
	}
	
	/**
	 * Trims the path and maps null or blank input to null. Then it turns both kinds of slash into
	 * the platform separator, so C:\a/b becomes C:/a/b on Unix and C:\a\b on Windows.
	 */
	public static String normalizePath(String path) {
		if(path == null) {
			return null;
		}
		path = path.trim();
		if(path.isEmpty()) {
			return null;
		}
		if(!File.separator.equals("\\")) {
			path = path.replace("\\",  File.separator);
		}
		if(!File.separator.equals("/")) {
			path = path.replace("/",  File.separator);
		}
		return path.isEmpty()? null: path;
	}

	/**
	 * Writes a five-line start banner: a blank line, the prefix alone, the prefix with the banner
	 * and timestamp, the prefix alone again, and another blank line.
	 */
	public  void logOpStart(Object opBanner) {
		logOp("");
		logOp(OP_START_BANNER_PREFIX);
		logOp(OP_START_BANNER_PREFIX + opBanner + " (" + getOpTimestamp()  + ")");
		logOp(OP_START_BANNER_PREFIX);
		logOp("");
	}

	/**
	 * Writing this closing line ends the operation, so the streams are closed right after it.
	 */
	public  void logOpSuccess(Object opBanner) {
		logOp("");
		logOp(OP_END_BANNER_PREFIX + opBanner + " " + Messages.COMPLETED_SUCCESSFULLY+ " (" + getOpTimestamp() + ")");
		closeLogOpStreams();
	}

	public void logOpFailure(Object opBanner) {
		logOp("");
		logOp(OP_END_BANNER_PREFIX + opBanner +  " "  + Messages.FAILED  + " (" + getOpTimestamp()+ ")");
		closeLogOpStreams();
	}
	
	private  String getOpTimestamp() {
	    Date d = new Date();
	    return OP_DATE_FORMAT.format(d);
	}

	/**
	 * Opens the streams if needed and prints to each non-null one. The message must not be null,
	 * because toString is called on it.
	 */
	public void logOp(Object message) {
		initLogOpStreamsInternal();
		String s = message.toString();
		for(PrintStream stream: logOpStreams) {
			if(stream != null) {
				stream.println(s);
			}
		}
	}

	public void logOp(Throwable t) {
		initLogOpStreamsInternal();
		for(PrintStream stream: logOpStreams) {
			if(stream != null) {
				t.printStackTrace(stream);
			}
		}
	}

	private void initLogOpStreamsInternal() {
		if(this.logOpStreams == null) {
			logOpStreams = initLogStreams();
		}
		
	}

	protected abstract PrintStream[] initLogStreams();

	private void closeLogOpStreams() {
	   if(logOpStreams != null) {
		   for(PrintStream stream: logOpStreams) {
			   if(stream != null) {
				   stream.close();
			   }
		   }
		   logOpStreams = null;
	   }
		
	}
	
	
	/**
	 * Adds one DefaultLogger per log stream and sends both Ant output and Ant errors at info level
	 * to that stream, so build messages interleave with logOp lines.
	 */
	public void setupAntLoggers(Project antProject) {
		initLogOpStreamsInternal();
		for(PrintStream stream: logOpStreams) {
			DefaultLogger logger = new DefaultLogger();
			logger.setErrorPrintStream(stream);
			logger.setOutputPrintStream(stream);
			logger.setMessageOutputLevel(Project.MSG_INFO );
			antProject.addBuildListener(logger);	
		}
	}
	
	/**
	 * Reads the registered singleton rather than this object, then walks the design folder under
	 * the plugin location. Returns null when there is no plugin location.
	 */
	public List<String> calcFeatureGroupList() {

		 String location = SetupUtils.getInstance().getPluginLocation();
		 if(location == null) {
			  return null;
		 }
		 File designFeatureDir = Paths.get(location).resolve("design").toFile();
		 final ArrayList<String> list = new ArrayList<String>();
		 calcFeatureGroups(list, designFeatureDir);		 
		 return list;
	}
	
	/**
	 * Comma-joined list, e.g. ["a.feature.group", "b.feature.group"] gives
	 * "a.feature.group,b.feature.group"; "" when there is no plugin location.
	 */
	public  String calcFeatureGroups ()   {
		
		List<String> list = calcFeatureGroupList();
		if(list == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for(Iterator<String> it = list.iterator(); it.hasNext();) {
			String s = it.next();
			sb.append(s);
			if(it.hasNext()) {
				sb.append(',');
			}
		}
		
		return sb.toString();
		
	}
	
	
	
	/**
	 * Uses the filter only as a visitor and returns false, so the listing itself stays empty. It
	 * recurses into each subdirectory, and for each feature.xml it builds a ReleaseUnit from the
	 * containing folder's canonical path and adds that unit's feature name plus ".feature.group".
	 * Order follows File.list, which has no set order, and any exception is rethrown wrapped in a
	 * RuntimeException.
	 */
	private void calcFeatureGroups(final ArrayList<String> list, File dir)  {
		
		dir.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				File child = dir.toPath().resolve(name).toFile();
				try {
				if(child.isDirectory()) {
					calcFeatureGroups(list, child);
				}
				else {
					if(name.equals("feature.xml")) {
						ReleaseUnit ru = new ReleaseUnit(dir.getCanonicalPath());
						list.add(ru.getFeatureName()+".feature.group");
					}
				}
				return false;
				}
				catch(Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
        
		
	}

	
	
}
