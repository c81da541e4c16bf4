/*
 * Edits a p2 profile and the framework bundle state during provisioning, using the profile and
 * manipulator supplied in the action parameters. The constructor caches the profile registry and a
 * validated working copy of the profile, and the public methods modify that copy. installProfile
 * copies every unit and its properties from the newest stored snapshot into the working profile,
 * can tie listed feature groups under a product payload feature, then deletes the snapshot file.
 * uninstallProfile drops units that the snapshot lacks, undoArrangeProductIUs reverses the payload
 * arrangement and saves the profile, and updateBundles rebuilds the manipulator's bundle list from
 * the simpleconfigurator bundles.info.
 */
package com.tibco.tools.updatesite.devkit.p2.actions;

import com.tibco.tools.updatesite.devkit.p2.actions.helper.EclipseSetupUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.URIUtil;
import org.eclipse.equinox.frameworkadmin.BundleInfo;
import org.eclipse.equinox.internal.frameworkadmin.equinox.ParserUtils;
import org.eclipse.equinox.internal.frameworkadmin.utils.Utils;
import org.eclipse.equinox.internal.p2.engine.Profile;
import org.eclipse.equinox.internal.p2.engine.ProfileLock;
import org.eclipse.equinox.internal.p2.engine.SimpleProfileRegistry;
import org.eclipse.equinox.internal.p2.metadata.IRequiredCapability;
import org.eclipse.equinox.internal.p2.metadata.InstallableUnit;
import org.eclipse.equinox.internal.p2.metadata.OmniVersion;
import org.eclipse.equinox.internal.provisional.frameworkadmin.BundlesState;
import org.eclipse.equinox.internal.provisional.frameworkadmin.Manipulator;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.IRequirement;
import org.eclipse.equinox.p2.metadata.MetadataFactory;
import org.eclipse.equinox.p2.metadata.VersionRange;
import org.osgi.framework.Constants;

@SuppressWarnings({ "unchecked", "restriction" })
public class ProvisioningHelper {

	// Read from the merged JVM and config properties in updateBundles; a missing value counts as
	// false, and "true" makes every current bundle not listed in bundles.info an uninstall
	// candidate.
	private static final String PROP_KEY_EXCLUSIVE_INSTALLATION = "org.eclipse.equinox.simpleconfigurator.exclusiveInstallation"; //$NON-NLS-1$

	private static final String PROP_KEY_USE_REFERENCE = "org.eclipse.equinox.advancedconfigurator.useReference"; //$NON-NLS-1$

	private static final String PROP_KEY_CONFIGURL = "org.eclipse.equinox.advancedconfigurator.configUrl"; //$NON-NLS-1$

	private static final String POLICY_LIST = "policy.info"; //$NON-NLS-1$

	private static final String DEFAULT_POLICY_KEY = "defaultPolicy"; //$NON-NLS-1$

	// File name of the bundle list that getConfigFile places inside the simpleconfigurator folder.
	private static final String CONFIG_LIST = "bundles.info"; //$NON-NLS-1$

	private static final String CONFIGURATOR_FOLDER = "org.eclipse.equinox.advancedconfigurator"; //$NON-NLS-1$

	// Serves both as the folder that holds bundles.info and as the symbolic name that
	// isTargetConfiguratorBundle looks for.
	private static final String SIMPLE_CONFIGURATOR_FOLDER = "org.eclipse.equinox.simpleconfigurator"; //$NON-NLS-1$

	private static final String PROP_SIMPLE_KEY_CONFIGURL = "org.eclipse.equinox.simpleconfigurator.configUrl"; //$NON-NLS-1$

	private static final String TARGET_CONFIGURATOR_NAME = "org.eclipse.equinox.advancedconfigurator";//$NON-NLS-1$

	private static final String SOURCE_INFO = "source.info"; //$NON-NLS-1$

	private static final String SOURCE_INFO_PATH = "org.eclipse.equinox.source/" + SOURCE_INFO; //$NON-NLS-1$

	// Profile property that marks a unit as a root; arrangeProductIUs sets it to "false" on
	// grouped feature units and "true" on the payload, and undoArrangeProductIUs sets "true"
	// again.
	private static final String PROP_ROOT_IUS = "org.eclipse.equinox.p2.type.root"; //$NON-NLS-1$

	private static final String PAYLOAD_GROUP_MATCHER = "payload.feature.feature.group"; //$NON-NLS-1$

	// Must contain an IProfile under "profile" and a Manipulator under "manipulator"; init reads
	// both at construction time.
	private Map<String, Object> parameters;

	// Held as the implementation class because snapshot timestamps, validate, lock and unlock are
	// called on it.
	private SimpleProfileRegistry profileRegistry;

	private IProvisioningAgent agent;

	private Manipulator manipulator;

	private String profileId;

	// Working profile that every install, arrange, undo and uninstall edit is applied to;
	// lockOrUnlock also keys its lock lookup on this profile's id.
	private Profile currentProfile;

	public ProvisioningHelper(Map<String, Object> parameters) {
		this.parameters = parameters;
		init();
	}

	private void init() {
		IProfile iprofile = (IProfile) parameters.get("profile"); //$NON-NLS-1$
		agent = iprofile.getProvisioningAgent();
		profileRegistry = (SimpleProfileRegistry) agent.getService(IProfileRegistry.SERVICE_NAME);
		manipulator = (Manipulator) parameters.get("manipulator"); //$NON-NLS-1$
		profileId = iprofile.getProfileId();
		// validate yields the registry's own Profile object, which exposes the mutating calls used
		// later.
		currentProfile = profileRegistry.validate(iprofile);

	}

	// Takes the last entry of the timestamp array as the newest snapshot, e.g. timestamps [100,
	// 250] load snapshot 250; returns null when the registry lists no timestamps for the id.
	private Profile getLastProfile() {
		long[] pTimestamps = profileRegistry.listProfileTimestamps(profileId);
		if (pTimestamps != null && pTimestamps.length > 0) {
			IProfile newIProfile = profileRegistry.getProfile(profileId, pTimestamps[pTimestamps.length - 1]);
			return profileRegistry.validate(newIProfile);
		}
		return null;
	}

	// Locks and unlocks act on the newest snapshot, not on the working profile.
	public void lockProfile() {
		Profile profile = getLastProfile();
		profileRegistry.lockProfile(profile);
	}

	public void unlockProfile() {
		Profile profile = getLastProfile();
		profileRegistry.unlockProfile(profile);
	}

	// Reaches the registry's private profileLocks map by reflection and locks or unlocks the entry
	// for the working profile's id; reflection errors are only printed, so the caller is not told
	// of a failure.
	private void lockOrUnlock(boolean lockflag) {
		try {

			Field field = profileRegistry.getClass().getDeclaredField("profileLocks");
			field.setAccessible(true);
			Map<String, ProfileLock> profileLocks = (Map<String, ProfileLock>) field.get(profileRegistry);
			ProfileLock profileLock = profileLocks.get(currentProfile.getProfileId());
			if (lockflag) {
				profileLock.lock();
			} else {
				profileLock.unlock();
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public void installProfile(String productID) {
		Profile lastProfile = getLastProfile();

		// Each unit is copied together with its property map so flags such as the root marker
		// carry over.
		Iterator<IInstallableUnit> queryResultIt = lastProfile.everything();
		while (queryResultIt.hasNext()) {
			IInstallableUnit iu = queryResultIt.next();
			currentProfile.addInstallableUnit(iu);
			Map<String, String> iuProperties = lastProfile.getInstallableUnitProperties(iu);
			if (iuProperties != null) {
				// add the properties to the profile
				currentProfile.addInstallableUnitProperties(iu, iuProperties);
			}
		}
		// Feature group ids come from the shared EclipseSetupUtils singleton, so they must be
		// computed there before this call.
		List<String> ius = EclipseSetupUtils.getInstance().calcFeatureGroupList();

		// The payload arrangement is skipped when no product id is given or the id list is empty.
		if (productID != null && ius != null && ius.size() > 0) {
			arrangeProductIUs(ius, productID);
		}

		// After the merge, the newest snapshot's file is deleted.
		removeLastProfile();

	}

	// One scan of the working profile finds the payload unit and collects the listed units; for
	// productID "abc" the payload id is "com.tibco.eclipse.p2.abc.payload.feature.feature.group".
	// Nothing changes when that payload is absent or not an InstallableUnit.
	public void arrangeProductIUs(List<String> ius, String productID) {
		List<InstallableUnit> units = new ArrayList<InstallableUnit>();
		EclipseSetupUtils.getInstance().getPluginFolderName();
		String payloadIUId = getPayloadIUId(productID);
		IInstallableUnit prodPayloadIU = null;

		Iterator<IInstallableUnit> qs = currentProfile.everything();
		while (qs.hasNext()) {

			IInstallableUnit iu = qs.next();
			// If several units share the payload id, the last one seen is used.
			if (iu.getId().equals(payloadIUId)) {
				prodPayloadIU = iu;
			}

			if (ius != null && ius.contains(iu.getId()) && iu instanceof InstallableUnit) {
				InstallableUnit profileIU = (InstallableUnit) iu;
				units.add(profileIU);
			}
		}

		if (prodPayloadIU != null && prodPayloadIU instanceof InstallableUnit) {
			InstallableUnit payloadIU = (InstallableUnit) prodPayloadIU;
			List<IRequirement> reqs = new ArrayList<IRequirement>();
			reqs.addAll(payloadIU.getRequirements());
			for (InstallableUnit unit : units) {
				// The range runs from the minimum version up to and including the unit's installed
				// version; the flags make the requirement optional and not multiple.
				VersionRange range = new VersionRange(OmniVersion.createMinVersion(), true, unit.getVersion(), true);
				IRequirement req = MetadataFactory.createRequirement(IInstallableUnit.NAMESPACE_IU_ID, unit.getId(),
						range, null, true, false);
				reqs.add(req);
				// Listed units stop being roots, so they are kept in the profile through the
				// payload's requirements.
				currentProfile.setInstallableUnitProperty(unit, PROP_ROOT_IUS, Boolean.FALSE.toString());
			}
			// Existing payload requirements stay first and the new ones follow, copied into the
			// array form that setRequiredCapabilities takes.
			IRequirement[] capabilities = new IRequirement[reqs.size()];
			for (int i = 0; i < reqs.size(); i++) {
				capabilities[i] = reqs.get(i);
			}
			payloadIU.setRequiredCapabilities(capabilities);
			String propRootIU = currentProfile.getInstallableUnitProperty(payloadIU, PROP_ROOT_IUS);
			// The root flag is only written when it is not already "true".
			if (!Boolean.TRUE.toString().equals(propRootIU)) {
				currentProfile.setInstallableUnitProperty(payloadIU, PROP_ROOT_IUS, Boolean.TRUE.toString());
			}
		}

	}

	private static String getPayloadIUId(String productID) {
		return getPayloadIUIdPrefix(productID) + ".feature.feature.group";
	}

	// Also serves as the payload bundle's symbolic name in updateBundles and as an id prefix in
	// undoArrangeProductIUs.
	private static String getPayloadIUIdPrefix(String productID) {
		return "com.tibco.eclipse.p2." + productID + ".payload";
	}

	// Returns without changes when there is no bundle state or when no current bundle is the
	// simpleconfigurator; otherwise it installs the bundles from bundles.info and may uninstall
	// others before saving the result into the config data.
	public void updateBundles(String productID) {
		BundlesState bundleState = manipulator.getBundlesState();
		if (bundleState == null) {
			return;
		}
		if (bundleState.isFullySupported()) {
			bundleState.resolve(true);
		}

		BundleInfo[] currentBInfos = bundleState.getExpectedState();
		if (!isTargetConfiguratorBundle(currentBInfos)) {
			return;
		}
		Properties properties = new Properties();
		String[] jvmArgs = manipulator.getLauncherData().getJvmArgs();
		for (int i = 0; i < jvmArgs.length; i++) {
			if (jvmArgs[i].startsWith("-D")) { //$NON-NLS-1$
				// Only "-Dkey=value" arguments are kept, e.g. "-Dfoo=bar" stores foo -> bar;
				// arguments without "=" are skipped.
				int index = jvmArgs[i].indexOf("="); //$NON-NLS-1$
				if (index > 0 && jvmArgs[i].length() > 2) {
					String key = jvmArgs[i].substring(2, index);
					String value = jvmArgs[i].substring(index + 1);
					properties.setProperty(key, value);
				}
			}

		}
		// Config data properties are merged into the JVM-derived set before the exclusive flag is
		// read.
		Utils.appendProperties(properties,
				manipulator.getConfigData().getProperties());

		boolean exclusiveInstallation = Boolean
				.valueOf(properties.getProperty(PROP_KEY_EXCLUSIVE_INSTALLATION)).booleanValue();

		File configFile = getConfigFile();

		// The install area serves as the base URI when bundles.info entries are read.
		File installArea = ParserUtils.getOSGiInstallArea(
				Arrays.asList(manipulator.getLauncherData().getProgramArgs()),
				manipulator.getConfigData().getProperties(), manipulator.getLauncherData());
		// Get the list of simple bundles from the configuration file
		BundleInfo[] toInstall = null;
		try {
			// A missing or unreadable file yields an empty list; with exclusive installation that
			// puts every current bundle on the uninstall list.
			toInstall = loadConfiguration(new FileInputStream(configFile), installArea.toURI());
		} catch (FileNotFoundException e) {
			toInstall = new BundleInfo[0];
		} catch (IOException e) {
			toInstall = new BundleInfo[0];
		}
		// Uninstall candidates are found by comparing location URIs against the new list, before
		// any install happens.
		List toUninstall = new LinkedList();
		if (exclusiveInstallation) {
			for (int i = 0; i < currentBInfos.length; i++) {
				boolean install = false;
				for (int j = 0; j < toInstall.length; j++) {
					if (currentBInfos[i].getLocation().equals(toInstall[j].getLocation())) {
						install = true;
						break;
					}
				}
				if (!install) {
					toUninstall.add(currentBInfos[i]);
				}
			}
		}

		String payloadBundleId = getPayloadIUIdPrefix(productID);
		for (int i = 0; i < toInstall.length; i++) {
			BundleInfo info = toInstall[i];
			// The bundle named after the payload prefix is never installed, and a RuntimeException
			// from one install does not stop the others.
			if (!info.getSymbolicName().equals(payloadBundleId)) {
				try {
					bundleState.installBundle(toInstall[i]);
				} catch (RuntimeException e) {
					// ignore
				}
			}
		}
		if (exclusiveInstallation) {
			Iterator ite = toUninstall.iterator();
			while (ite.hasNext()) {
				BundleInfo bInfo = (BundleInfo) ite.next();
				bundleState.uninstallBundle(bInfo);
			}
		}
		// Resolving again and writing the expected state back leaves the manipulator's config data
		// holding the reconciled bundle list.
		bundleState.resolve(true);
		manipulator.getConfigData().setBundles(bundleState.getExpectedState());
	}

	// True when any bundle's manifest symbolic name is the simpleconfigurator's; an empty array
	// gives false.
	private boolean isTargetConfiguratorBundle(BundleInfo[] bInfos) {
		for (int i = 0; i < bInfos.length; i++) {
			BundleInfo bundleInfo = bInfos[i];
			if (isTargetConfiguratorBundle(bundleInfo.getLocation())) {
				return true;
			}
		}
		return false;
	}

	// Reads Bundle-SymbolicName from the manifest at the location; getPathFromClause keeps the
	// name part of the header clause for comparison.
	private static boolean isTargetConfiguratorBundle(URI location) {
		String symbolic = Utils
				.getPathFromClause(Utils.getManifestMainAttributes(location, Constants.BUNDLE_SYMBOLICNAME));
		return SIMPLE_CONFIGURATOR_FOLDER.equals(symbolic);
	}

	/*
	 * Get the target location of the configuration file, if not reachable, return
	 * null.
	 */
	private File getConfigFile() throws IllegalStateException {
		// The base directory is the existing config directory, the parent of an existing file or
		// of a missing ".ini", the missing path itself otherwise, and with no config location the
		// home or the launcher's parent; all unset throws. E.g. an existing /opt/x/config.ini
		// gives /opt/x/org.eclipse.equinox.simpleconfigurator/bundles.info.
		File fwConfigLoc = manipulator.getLauncherData().getFwConfigLocation();
		File baseDir = null;
		if (fwConfigLoc == null) {
			baseDir = manipulator.getLauncherData().getHome();
			if (baseDir == null) {
				if (manipulator.getLauncherData().getLauncher() == null) {
					throw new IllegalStateException("All of fwConfigFile, home, launcher are not set."); //$NON-NLS-1$
				}
				baseDir = manipulator.getLauncherData().getLauncher().getParentFile();
			}
		} else if (fwConfigLoc.exists()) {
			if (fwConfigLoc.isDirectory()) {
				baseDir = fwConfigLoc;
			} else {
				baseDir = fwConfigLoc.getParentFile();
			}
		} else if (fwConfigLoc.getName().endsWith(".ini")) { //$NON-NLS-1$
			baseDir = fwConfigLoc.getParentFile();
		} else {
			/** fwConfigLoc doesn't exist, treat it as a dir */
			baseDir = fwConfigLoc;
		}
		File configuratorFolder = new File(baseDir, SIMPLE_CONFIGURATOR_FOLDER);
		File targetFile = new File(configuratorFolder, CONFIG_LIST);
		if (!Utils.createParentDir(targetFile)) {
			return null;
		} else {
			return targetFile;
		}
	}

	/**
	 * Reads the list of bundles to be installed, with their start levels, from
	 * the given configuration stream.
	 * 
	 * @throws IOException
	 */
	private BundleInfo[] loadConfiguration(InputStream stream, URI installArea) throws IOException {
		// A null stream yields an empty array rather than an exception.
		if (stream == null)
			// Return empty bundle info
			return new BundleInfo[0];
		List simpleBundles = EclipseSetupUtils.readConfiguration(stream, installArea);
		BundleInfo[] result = new BundleInfo[simpleBundles.size()];
		int i = 0;
		for (Iterator iterator = simpleBundles.iterator(); iterator.hasNext();) {
			com.tibco.tools.updatesite.devkit.p2.actions.helper.BundleInfo simpleInfo = (com.tibco.tools.updatesite.devkit.p2.actions.helper.BundleInfo) iterator
					.next();
			URI location = simpleInfo.getLocation();
			// Relative locations are made absolute against the entry's base location when one is
			// present; absolute locations and entries with no base are kept as read.
			if (!location.isAbsolute() && simpleInfo.getBaseLocation() != null) {
				location = URIUtil.makeAbsolute(location, simpleInfo.getBaseLocation());
			}
			BundleInfo bundleInfo = new BundleInfo(simpleInfo.getSymbolicName(), simpleInfo.getVersion(), location,
					simpleInfo.getStartLevel(), simpleInfo.isMarkedAsStarted());
			bundleInfo.setBaseLocation(simpleInfo.getBaseLocation());
			result[i++] = bundleInfo;
		}

		return result;
	}

	// Makes the listed units roots again, strips requirements on listed ids from every unit whose
	// id starts with the payload prefix, removes those payload units and their properties, then
	// saves the profile; any failure is printed and rethrown as a RuntimeException. The id list
	// must not be null.
	public void undoArrangeProductIUs(List<String> ius, String productID) {

		ArrayList<IInstallableUnit> iuToRemove = new ArrayList<>();
		try {
			String payloadPrefix = getPayloadIUIdPrefix(productID);

			Iterator<IInstallableUnit> qs = currentProfile.everything();
			while (qs.hasNext()) {

				IInstallableUnit iu = qs.next();

				if (ius.contains(iu.getId()) && iu instanceof InstallableUnit) {
					InstallableUnit profileIU = (InstallableUnit) iu;
					currentProfile.setInstallableUnitProperty(profileIU, PROP_ROOT_IUS, Boolean.TRUE.toString());

				}

				// Matching is by prefix, so any InstallableUnit whose id begins with the payload
				// prefix is stripped and removed.
				if (iu instanceof InstallableUnit && iu.getId().startsWith(payloadPrefix)) {
					iuToRemove.add(iu);
					Collection<IRequirement> reqs = iu.getRequirements();
					List<IRequirement> removedList = new ArrayList<IRequirement>();
					// Requirements that are not IRequiredCapability, or that name an id outside
					// the list, are kept.
					for (IRequirement req : reqs) {
						boolean remove = false;
						if (req instanceof IRequiredCapability) {
							IRequiredCapability cap = (IRequiredCapability) req;
							if (ius.contains(cap.getName())) {
								remove = true;
							}
						}
						if (!remove) {
							removedList.add(req);
						}
					}
					IRequirement[] capabilities = new IRequirement[removedList.size()];
					for (int i = 0; i < removedList.size(); i++) {
						capabilities[i] = removedList.get(i);
					}
					((InstallableUnit) iu).setRequiredCapabilities(capabilities);
				}
			}

			// Removal waits until the scan ends, so the profile is not changed while its iterator
			// is in use.
			for (IInstallableUnit iu : iuToRemove) {
				currentProfile.removeInstallableUnit(iu);
				currentProfile.clearInstallableUnitProperties(iu);
			}
			// Persists the edited working profile through the registry.
			profileRegistry.updateProfile(currentProfile);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	// Removes from the working profile, together with its properties, each unit that has no equal
	// unit in the newest snapshot; the snapshot's file is deleted afterward.
	public void uninstallProfile(List<String> ius) {
		Profile newProfile = getLastProfile();
		ArrayList<IInstallableUnit> uninstallIuList = new ArrayList<IInstallableUnit>();
		Iterator<IInstallableUnit> query = currentProfile.everything();
		while (query.hasNext()) {
			IInstallableUnit iu = query.next();
			boolean existFlag = false;
			Iterator<IInstallableUnit> newQuery = newProfile.everything();
			while (newQuery.hasNext()) {
				IInstallableUnit newIu = newQuery.next();
				if (iu.equals(newIu)) {
					existFlag = true;
					break;
				}
			}
			if (!existFlag) {
				uninstallIuList.add(iu);
			}
		}
		for (IInstallableUnit iu : uninstallIuList) {
			currentProfile.removeInstallableUnit(iu);
			currentProfile.clearInstallableUnitProperties(iu);
		}

		removeLastProfile();
	}

	// Deletes the first file in the parent of the profile data directory whose name starts with
	// the newest snapshot's timestamp; at most one file is removed.
	public void removeLastProfile() {
		Profile newProfile = getLastProfile();
		File pFile = profileRegistry.getProfileDataDirectory(newProfile.getProfileId());
		for (File file : pFile.getParentFile().listFiles()) {
			if (file.getName().startsWith(String.valueOf(newProfile.getTimestamp()))) {
				file.delete();
				break;
			}
		}
	}

}
