/*
 * Stand-in for the maker's algorithm registry (not available from any registry): the padding
 * schemes used by RSA signature algorithms.
 */
package de.dalrefen.algorithm_identifier;

/**
 * Padding scheme of an RSA signature algorithm.
 */
public enum PaddingAlgorithm {
	/** RSA PKCS#1 v1.5 padding. */
	PKCS1("PKCS1"),
	/** RSA probabilistic signature scheme (PSS) with MGF1. */
	PSS("PSS");

	private final String name;

	PaddingAlgorithm(final String name) {
		this.name = name;
	}

	/**
	 * Gets the human-readable name of the padding.
	 *
	 * @return the padding name, e.g. "PKCS1" or "PSS"
	 */
	public String getName() {
		return name;
	}
}
