/*
 * Stand-in for the maker's component version info (not available from any registry): reads a
 * component's version, revision and name from a properties resource on the classpath.
 */
package de.governikus.CompInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Version information of a component, read from a properties resource at the classpath root
 * with the keys component.version, component.revision and component.name.
 */
public class ComponentInfo {

	private static final Logger LOGGER = Logger.getLogger(ComponentInfo.class.getName());

	private final String componentVersion;

	private final String componentRevision;

	private final String componentName;

	/**
	 * Reads the component information. A missing or unreadable resource is logged and leaves
	 * every value null.
	 *
	 * @param resourceName the name of the resource at the classpath root, e.g.
	 *            "xadestoolbox.version"
	 */
	public ComponentInfo(final String resourceName) {
		final Properties properties = new Properties();
		try (InputStream in = ComponentInfo.class.getClassLoader().getResourceAsStream(resourceName)) {
			if (in == null) {
				LOGGER.warning("Component info resource not found: " + resourceName);
			} else {
				properties.load(in);
			}
		} catch (final IOException e) {
			LOGGER.log(Level.WARNING, "Could not read component info resource: " + resourceName, e);
			properties.clear();
		}
		componentVersion = properties.getProperty("component.version");
		componentRevision = properties.getProperty("component.revision");
		componentName = properties.getProperty("component.name");
	}

	/**
	 * Gets the component version.
	 *
	 * @return the value of component.version, or null if there is none
	 */
	public String getComponentVersion() {
		return componentVersion;
	}

	/**
	 * Gets the component revision.
	 *
	 * @return the value of component.revision, or null if there is none
	 */
	public String getComponentRevision() {
		return componentRevision;
	}

	/**
	 * Gets the component name.
	 *
	 * @return the value of component.name, or null if there is none
	 */
	public String getComponentName() {
		return componentName;
	}
}
