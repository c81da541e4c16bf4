package com.tibco.tools.updatesite.devkit.utils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class DirectoryCopyProcessor {

	/**
	 * Copy files and directories under the specified source directory to the directory
	 * with callback
	 * 
	 * @param srcDir       the source directory
	 * @param destDir      the destination directory
	 * @param handler      code to handle the result
	 * 
	 * @throws IOException Related to the IO operations
	 */
	public static void copyDir(File srcDir, File destDir, FileCopyHandler handler) throws IOException {
		// The destination is created only when srcDir is a directory. Otherwise it is left as it
		// is.
		if (srcDir.isDirectory() && !destDir.exists()) {
			destDir.mkdirs();
		}

	     File[] files = srcDir.listFiles();
	     for (File f : files)
	     {
	       if (f.isDirectory())
	       {
	    	   File newDir = null;
	    	   // A skipped directory is still recreated under destDir with its own name. Skip
	    	   // bypasses only the handler, not the copy.
	    	   if (handler.skip(f) != true)
	    		   newDir = handler.mkDir(f, destDir);
	    	   else {
	    		   newDir = new File(destDir, f.getName());
	    		   newDir.mkdir();
	    	   }
	    	   // The recursion follows the directory returned by mkDir, so the handler decides
	    	   // where the subtree lands.
	    	   copyDir(f, newDir, handler);
	       }
	       else
	       {
	    	 if(handler.skip(f) != true)
	    		 handler.copyFile(f, destDir);
	    	 else
	    		 FileUtils.copyFile(f, new File(destDir, f.getName()));
	       }
	     }
	}
}
