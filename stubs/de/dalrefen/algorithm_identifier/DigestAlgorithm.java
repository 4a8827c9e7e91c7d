/*
 * Stand-in for the maker's algorithm registry (not available from any registry): the digest
 * algorithms with their names, JCA names and XML-DSig URIs.
 */
package de.dalrefen.algorithm_identifier;

/**
 * Digest algorithm known to the registry.
 */
public enum DigestAlgorithm {
	/** SHA-1. */
	SHA1("SHA1", "SHA-1", "http://www.w3.org/2000/09/xmldsig#sha1"),
	/** SHA-256. */
	SHA256("SHA256", "SHA-256", "http://www.w3.org/2001/04/xmlenc#sha256"),
	/** SHA-384. */
	SHA384("SHA384", "SHA-384", "http://www.w3.org/2001/04/xmldsig-more#sha384"),
	/** SHA-512. */
	SHA512("SHA512", "SHA-512", "http://www.w3.org/2001/04/xmlenc#sha512");

	private final String name;

	private final String jcaName;

	private final String uri;

	DigestAlgorithm(final String name, final String jcaName, final String uri) {
		this.name = name;
		this.jcaName = jcaName;
		this.uri = uri;
	}

	/**
	 * Gets the short name, as used in front of "withRSA" in JCA signature names.
	 *
	 * @return the name, e.g. "SHA256"
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the name under which the JCA knows this digest.
	 *
	 * @return the JCA name, e.g. "SHA-256"
	 */
	public String getJCAName() {
		return jcaName;
	}

	/**
	 * Gets the XML-DSig algorithm URI.
	 *
	 * @return the URI, e.g. "http://www.w3.org/2001/04/xmlenc#sha256"
	 */
	public String getURI() {
		return uri;
	}
}
