/*
 * Switches the Eclipse PDE target platform between the target definitions named "bw-design" and
 * "bw-runtime", and opens or closes workspace projects to match. Target lookups search every
 * target known to the PDE target platform service by exact name, and the is* queries compare only
 * the workspace's active target. Project syncing runs on the given Display's UI thread. It briefly
 * opens closed projects, sorts plug-in and feature projects into design and runtime sets by
 * reading plugin.xml, MANIFEST.MF and feature.xml, and closes those projects again. It then closes
 * the other set after a save prompt and opens the chosen set with its referenced projects.
 */
package com.tibco.tools.updatesite.devkit.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.pde.core.target.ITargetDefinition;
import org.eclipse.pde.core.target.ITargetHandle;
import org.eclipse.pde.core.target.ITargetPlatformService;
import org.eclipse.pde.core.target.LoadTargetDefinitionJob;
import org.eclipse.pde.internal.core.PDECore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ide.IDE;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TargetPlatformUtil {

	/**
	 * Target definitions are matched against these names with exact, case-sensitive equality.
	 */
	public static final String DESIGNTIME_TARGETNAME="bw-design";
	public static final String RUNTIME_TARGETNAME="bw-runtime";

	public static void changeTargetPlatformToDesignTime() throws CoreException  {
		changeTargetPlatform(DESIGNTIME_TARGETNAME);
	}

	public static void changeTargetPlatformToRunTime() throws CoreException {
		changeTargetPlatform(RUNTIME_TARGETNAME);
	}

	/**
	 * Returns the first definition, in handle order, whose name equals the given one. Returns null
	 * when the service is unavailable or nothing matches, so with duplicate names the earlier
	 * handle wins.
	 */
	private static ITargetDefinition getTargetPlatform(String name) throws CoreException {
		ITargetPlatformService service= PDECore.getDefault().acquireService(ITargetPlatformService.class);
		if (service != null) {
			ITargetHandle[] handles= service.getTargets(null);
			for (int i= 0; i < handles.length; i++) {
				ITargetDefinition definition= handles[i].getTargetDefinition();
				if (name.equals(definition.getName())) {
					return definition;
				}
			}
			return null;
		}
		return null;
	}	

	/**
	 * A missing target is silently ignored, so neither public switch method reports whether
	 * anything was loaded.
	 */
	private static void changeTargetPlatform(String name) throws CoreException {
		ITargetDefinition definition = getTargetPlatform(name);
		if (definition!=null) {
			LoadTargetDefinitionJob.load(definition);
		}
	}

	/**
	 * Each call creates and saves a fresh default definition named bw-design. If several exist,
	 * name lookups return whichever comes first among the service's handles.
	 */
	public static void provisionDesignTargetPlatform() {
		ITargetPlatformService service= PDECore.getDefault().acquireService(ITargetPlatformService.class);
		if (service != null) {
			ITargetDefinition tdef= service.newDefaultTarget();
			tdef.setName(DESIGNTIME_TARGETNAME);
			try {
				service.saveTargetDefinition(tdef);
			} catch (CoreException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static ITargetDefinition getRuntimeTargetPlatform() throws CoreException {
		return getTargetPlatform(RUNTIME_TARGETNAME);
	}

	public static ITargetDefinition getDesignTargetPlatform() throws CoreException {
		return getTargetPlatform(DESIGNTIME_TARGETNAME);
	}

	public static boolean isRuntimeTargetPlatform() throws CoreException {
		return isTargetPlatform(RUNTIME_TARGETNAME);
	}

	public static boolean isDesignTargetPlatform() throws CoreException {
		return isTargetPlatform(DESIGNTIME_TARGETNAME);
	}
	
	/**
	 * Looks only at the workspace's active target, not at all saved ones. Returns false when there
	 * is no service or no active target handle.
	 */
	public static boolean isTargetPlatform(String name) throws CoreException {
		ITargetPlatformService service = PDECore
				.getDefault().acquireService(ITargetPlatformService.class);
		if (service != null) {
			ITargetHandle handle = service.getWorkspaceTargetHandle();
			if (handle != null) {
				ITargetDefinition definition = handle.getTargetDefinition();
				if (name.equals(definition.getName()))
					return true;
			}
		}
		return false;
	}

	/**
	 * syncExec blocks until the runnable has finished on the UI thread, so result[0] is set before
	 * it is read. The one-element array lets the anonymous Runnable write a value back through a
	 * final local.
	 */
	private static boolean syncProjectsToTarget(final boolean design,
			Display display) {
		final boolean[] result = new boolean[1];
		display.syncExec(new Runnable() {
			@Override
			public void run() {
				result[0] = syncProjectsToTargetImpl(design);
			}
		});
		return result[0];
	}

	/**
	 * Returns false only when the user cancels the save prompt. In that case nothing of the chosen
	 * kind is opened.
	 */
	private static boolean syncProjectsToTargetImpl(final boolean design) {
		final IProject[] projects = ResourcesPlugin.getWorkspace().getRoot()
				.getProjects();
		final ArrayList<IProject> designProjects = new ArrayList<IProject>();
		final ArrayList<IProject> runtimeProjects = new ArrayList<IProject>();

		// open all closed projects
		HashSet<IProject> openedProjectsToClose = new HashSet<IProject>();
		// Closed projects must be open before their members can be visited or read. The set
		// records them so they can be closed again afterwards.
		for (IProject p : projects) {
			try {
				if (!p.isOpen()) {
					openedProjectsToClose.add(p);
					p.open(null);
				}
			} catch (CoreException e) {
				throw new RuntimeException(e);
			}
		}
		// find projects whose plugin.xml contributes to the design palette
		for (IProject p : projects) {
			try {
				// Containers return true so the visit descends. As a result, a plugin.xml at any
				// depth in the project counts, not only at its root.
				p.accept(new IResourceVisitor() {
					@Override
					public boolean visit(IResource resource)
							throws CoreException {
						if (!(resource instanceof IFile)) {
							return true;
						}
						IFile file = (IFile) resource;
						IProject project = file.getProject();
						String name = resource.getName();
						if (name.equals("plugin.xml")) { //$NON-NLS-1$
							{
								if (hasExtension(file,
										"com.tibco.bw.design.Palette")) { //$NON-NLS-1$
									designProjects.add(project);
								}
							}
						}
						return false;
					}
				});
			} catch (CoreException e) {
				throw new RuntimeException(e);
			}
		}

		// find design/runtime plugins
		final Set<String> designPluginIds = new HashSet<String>();
		final Set<String> runtimePluginIds = new HashSet<String>();
		for (IProject p : projects) {
			IFolder metaInfFolder = p.getFolder("META-INF"); //$NON-NLS-1$
			if (!metaInfFolder.exists()) {
				continue;
			}
			IFile manifestFile = metaInfFolder.getFile("MANIFEST.MF"); //$NON-NLS-1$
			if (!manifestFile.exists()) {
				continue;
			}
			boolean runtime = false;
			// Because of short-circuit evaluation, isRuntimeManifest is skipped for
			// palette-contributing projects, so runtime stays false and they count as design. A
			// null id from getPluginId is still added to the set.
			if (designProjects.contains(p) || (runtime = isRuntimeManifest(manifestFile))) {
				String id = getPluginId(manifestFile);
				if (runtime) {
					runtimeProjects.add(p);
					runtimePluginIds.add(id);
				} else {
					designPluginIds.add(id);
				}
			}
		}
		// find design/runtime features
		for (IProject p : projects) {
			// feature.xml is read only from the project root. If it is missing, getContents fails
			// and hasPlugins returns false. Design ids are checked first, so a feature listing
			// both kinds is treated as design.
			IFile featureXmlFile = p.getFile("feature.xml"); //$NON-NLS-1$
			if (hasPlugins(featureXmlFile, designPluginIds)) {
				designProjects.add(p);
			} else if (hasPlugins(featureXmlFile, runtimePluginIds)) {
				runtimeProjects.add(p);
			}
		}

		// close (back) previously closed projects
		for (IProject p : openedProjectsToClose) {
			try {
				p.close(null);
			} catch (CoreException e) {
				throw new RuntimeException(e);
			}
		}

		try {
			// The opposite set is closed first, and the chosen set is opened only if the save
			// prompt was not cancelled. Projects that fall into neither set keep their current
			// state.
			if (design) {
				if (closeProjectsWithDirtyPrompts(runtimeProjects)) {
					// open design projects only
					for (IProject p : designProjects) {
						openProjectWithReferences(p);
					}
					return true;
				}
				return false;
			} else {
				if (closeProjectsWithDirtyPrompts(designProjects)) {
					// open runtime projects only
					for (IProject p : runtimeProjects) {
						openProjectWithReferences(p);
					}
					return true;
				}
				return false;
			}
		} catch (CoreException e) {
			throw new RuntimeException();
		}
	}

	/**
	 * Opens only the project's direct references, not references of references.
	 */
	private static void openProjectWithReferences(IProject p)
			throws CoreException {
		p.open(null);
		for (IProject ref : p.getReferencedProjects()) {
			ref.open(null);
		}
	}

	/**
	 * IDE.saveAllEditors with confirm set to true prompts the user about dirty editors of these
	 * projects. A false return means the user cancelled, and then no project is closed.
	 */
	private static boolean closeProjectsWithDirtyPrompts(List<IProject> projects) {
		if (!IDE.saveAllEditors(projects.toArray(new IProject[0]), true)) {
			return false;
		}
		for (IProject p : projects) {
			try {
				p.close(null);
			} catch (CoreException e) {
				throw new RuntimeException(e);
			}
		}
		return true;
	}

	public static boolean syncProjectsToRuntime(Display display) {
		return syncProjectsToTarget(false, display);
	}

	public static boolean syncProjectsToDesign(Display display) {
		return syncProjectsToTarget(true, display);
	}

	/**
	 * Performs a plain-text search of the manifest file at its file-system location for the
	 * capability header. Any IOException is treated as "not runtime".
	 */
	protected static boolean isRuntimeManifest(IFile manifestResource) {
		try {
			return FileUtil.findText(
					manifestResource.getRawLocation().toOSString(),
					"Provide-Capability: com.tibco.bw.palette;"); //$NON-NLS-1$
		} catch (IOException e) {
			// ignore
		}
		return false;
	}

	/**
	 * Reads raw lines and takes the text after "Bundle-SymbolicName: " up to the first ';'. For
	 * example, "Bundle-SymbolicName: com.example.a;singleton:=true" yields "com.example.a". Only
	 * the first matching line is used, and manifest continuation lines are not joined. Returns
	 * null on a missing header or an IOException.
	 */
	protected static String getPluginId(IFile manifestResource) {
		try {
			{
				try (BufferedReader reader = new BufferedReader(new FileReader(
						manifestResource.getRawLocation().toOSString()))) {
					String line;
					while ((line = reader.readLine()) != null) {
						if (!line.startsWith("Bundle-SymbolicName: ")) //$NON-NLS-1$
							continue;
						StringBuilder sb = new StringBuilder();
						for (int i = "Bundle-SymbolicName: ".length(); i < line //$NON-NLS-1$
								.length(); i++) {
							char ch = line.charAt(i);
							if (ch == ';')
								break;
							sb.append(ch);
						}
						return sb.toString().trim();
					}
				}
			}
		} catch (IOException e) {
			// ignore
		}
		return null;
	}

	/**
	 * Each factory is newly created per parse. If the parser rejects a feature, the remaining
	 * settings still apply.
	 */
	private static DocumentBuilderFactory newSecureFactory() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs of workspace XML files
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		} catch (ParserConfigurationException e) {
			// parser does not support these features
		}
		dbf.setExpandEntityReferences(false);
		return dbf;
	}

	/**
	 * Only direct extension children of the root plugin element are examined. Any parse, XPath or
	 * cast failure, such as a different root element, yields false.
	 */
	private static boolean hasExtension(IFile pluginXmlResource,
			String extensionPointName) {
		DocumentBuilderFactory dbf = newSecureFactory();
		try {
			try (InputStream stream = pluginXmlResource.getContents()) {
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(stream);
				XPathFactory xPathfactory = XPathFactory.newInstance();
				XPath xpath = xPathfactory.newXPath();
				XPathExpression expr = xpath.compile("/plugin"); //$NON-NLS-1$
				Node extensionNode = (Node) expr
						.evaluate(doc, XPathConstants.NODE);
				NodeList nodelist = ((Element) extensionNode).getChildNodes();
				// Child nodes include text and comments, so anything not named "extension" is
				// skipped.
				for (int i = 0; nodelist != null && i < nodelist.getLength(); i++) {
					Node node = nodelist.item(i);
					if (!"extension".equals(node.getNodeName())) { //$NON-NLS-1$
						continue;
					}
					NamedNodeMap attributes = node.getAttributes();
					if (attributes == null) {
						continue;
					}
					Node pointNode = attributes.getNamedItem("point"); //$NON-NLS-1$
					if (pointNode == null) {
						continue;
					}
					String value = pointNode.getNodeValue();
					if (extensionPointName.equals(value)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			// ignore
		}
		return false;
	}

	/**
	 * Mirrors hasExtension for the root feature element: returns true as soon as one direct plugin
	 * child's id is in the set. An empty set, a missing file or a parse failure yields false.
	 */
	private static boolean hasPlugins(IFile featureXmlResource,
			Set<String> pluginIds) {
		DocumentBuilderFactory dbf = newSecureFactory();
		try {
			try (InputStream stream = featureXmlResource.getContents()) {
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(stream);
				XPathFactory xPathfactory = XPathFactory.newInstance();
				XPath xpath = xPathfactory.newXPath();
				XPathExpression expr = xpath.compile("/feature"); //$NON-NLS-1$
				Node featureNode = (Node) expr
						.evaluate(doc, XPathConstants.NODE);
				NodeList nodelist = ((Element) featureNode).getChildNodes();
				for (int i = 0; nodelist != null && i < nodelist.getLength(); i++) {
					Node node = nodelist.item(i);
					if (!"plugin".equals(node.getNodeName())) { //$NON-NLS-1$
						continue;
					}
					NamedNodeMap attributes = node.getAttributes();
					if (attributes == null) {
						continue;
					}
					Node idNode = attributes.getNamedItem("id"); //$NON-NLS-1$
					if (idNode == null) {
						continue;
					}
					String value = idNode.getNodeValue();
					if (pluginIds.contains(value)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			// ignore
		}
		return false;
	}

}
