/*
 * Reports the toolbox's version, revision and name through static getters backed by one shared
 * ComponentInfo built from the xadestoolbox.version file name.
 */
package de.dalrefen.xadestoolbox.xml.signature.util;

import de.governikus.CompInfo.ComponentInfo;

/**
 * The Class VersionInfo.<br>
 * A simple Class for easy access to version-data of this toolbox.
 */
public class VersionInfo {
	/** component file name. */
	private static final String componentFileName = "xadestoolbox.version";

	/** component info. */
	private static ComponentInfo ci = new ComponentInfo(componentFileName);

	/**
	 * Gets the version number of the component if a version is set.
	 * 
	 * @return the component version as String
	 */
	public static String getComponentVersion() {
		String version = ci.getComponentVersion();
		// A null version becomes a fixed placeholder, and revision does the same below, so neither
		// getter returns null. getComponentName has no such fallback.
		return version != null ? version : "Untagged Version";
	}

	/**
	 * Gets the revision.
	 * 
	 * @return the revision as String
	 */
	public static String getRevision() {
		String rev = ci.getComponentRevision();
		return rev != null ? rev : "No revision available";
	}

	/**
	 * Gets the component name.
	 * 
	 * @return the component name as String
	 */
	public static String getComponentName() {
		return ci.getComponentName();
	}
}
