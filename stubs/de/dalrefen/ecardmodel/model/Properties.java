/*
 * Stand-in for the maker's sign request data model (not available from any registry): the
 * signature properties of the request.
 */
package de.dalrefen.ecardmodel.model;

import java.util.Collections;
import java.util.List;

/**
 * The signature properties of the request.
 */
public class Properties {

	private final List<Property> signedProperties;

	/**
	 * Creates the properties.
	 *
	 * @param signedProperties the properties to be signed; null means none
	 */
	public Properties(final List<Property> signedProperties) {
		this.signedProperties = signedProperties != null ? signedProperties : Collections.emptyList();
	}

	/**
	 * Gets the properties to be signed.
	 *
	 * @return the properties, never null
	 */
	public List<Property> getSignedProperties() {
		return signedProperties;
	}
}
