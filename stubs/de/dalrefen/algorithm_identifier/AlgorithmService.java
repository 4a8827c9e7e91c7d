/*
 * Stand-in for the maker's algorithm registry (not available from any registry): looks up
 * signature and digest algorithms by XML-DSig URI or JCA name.
 */
package de.dalrefen.algorithm_identifier;

/**
 * Looks up the known {@link SignatureAlgorithm}s and {@link DigestAlgorithm}s. URIs are matched
 * exactly, JCA names ignoring case. Every lookup gives null for an unknown or null key.
 */
public final class AlgorithmService {

	private AlgorithmService() {
	}

	/**
	 * Finds a signature algorithm by its XML-DSig URI.
	 *
	 * @param uri the signature method URI
	 * @return the algorithm, or null if unknown
	 */
	public static SignatureAlgorithm getSignatureForURI(final String uri) {
		for (final SignatureAlgorithm algorithm : SignatureAlgorithm.values()) {
			if (algorithm.getURI().equals(uri)) {
				return algorithm;
			}
		}
		return null;
	}

	/**
	 * Finds a signature algorithm by its JCA name, ignoring case.
	 *
	 * @param jcaName the JCA signature name, e.g. "SHA256withRSA"
	 * @return the algorithm, or null if unknown
	 */
	public static SignatureAlgorithm getSignatureForJCAName(final String jcaName) {
		for (final SignatureAlgorithm algorithm : SignatureAlgorithm.values()) {
			if (algorithm.getName().equalsIgnoreCase(jcaName)) {
				return algorithm;
			}
		}
		return null;
	}

	/**
	 * Finds a digest algorithm by its XML-DSig URI.
	 *
	 * @param uri the digest method URI
	 * @return the algorithm, or null if unknown
	 */
	public static DigestAlgorithm getDigestForURI(final String uri) {
		for (final DigestAlgorithm algorithm : DigestAlgorithm.values()) {
			if (algorithm.getURI().equals(uri)) {
				return algorithm;
			}
		}
		return null;
	}

	/**
	 * Finds a digest algorithm by its JCA name, ignoring case.
	 *
	 * @param jcaName the JCA digest name, e.g. "SHA-256"
	 * @return the algorithm, or null if unknown
	 */
	public static DigestAlgorithm getDigestForJCAName(final String jcaName) {
		for (final DigestAlgorithm algorithm : DigestAlgorithm.values()) {
			if (algorithm.getJCAName().equalsIgnoreCase(jcaName)) {
				return algorithm;
			}
		}
		return null;
	}
}
