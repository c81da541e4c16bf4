package com.tibco.tools.updatesite.devkit.p2.actions.helper;

import com.tibco.tools.updatesite.devkit.helper.PaletteFolderConfigModelUtil;
import com.tibco.tools.updatesite.devkit.model.PaletteFolderConfig;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.equinox.internal.simpleconfigurator.utils.SimpleConfiguratorUtils;

/**
 * The studio's variant, installed by the plug-in's Activator: the log goes to the studio's
 * standard output, shown in its console.
 */
@SuppressWarnings("restriction")
public class EclipseSetupUtils extends SetupUtils {

	/**
	 * Each operation closes its log streams when it ends, which must not close the studio's
	 * standard output: closing this stream only flushes it.
	 */
	@Override
	protected PrintStream[] initLogStreams() {
		return new PrintStream[] { new PrintStream(new FilterOutputStream(System.out) {
			@Override
			public void close() throws IOException {
				flush();
			}
		}, true) };
	}

	/**
	 * The palette id given as the p2 "productID" parameter, without surrounding blanks.
	 */
	public static String getProductID(String param) {
		return param.trim();
	}

	public static PaletteFolderConfig readPaletteFolderConfigXml(InputStream input) throws Exception {
		return PaletteFolderConfigModelUtil.readPaletteFolderConfigXml(input);
	}

	/**
	 * Reads the bundles of a simple configurator bundles.info; relative locations are resolved
	 * against the install area.
	 */
	public static List<BundleInfo> readConfiguration(InputStream stream, URI installArea) throws IOException {
		List<BundleInfo> bundles = new ArrayList<BundleInfo>();
		for (org.eclipse.equinox.internal.simpleconfigurator.utils.BundleInfo info : SimpleConfiguratorUtils
				.readConfiguration(stream, installArea)) {
			bundles.add(new BundleInfo(info));
		}
		return bundles;
	}
}
