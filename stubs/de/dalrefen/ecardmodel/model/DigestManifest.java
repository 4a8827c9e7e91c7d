/*
 * Stand-in for the maker's sign request data model (not available from any registry): a
 * precomputed digest to be signed through a ds:Manifest.
 */
package de.dalrefen.ecardmodel.model;

/**
 * A precomputed digest to be signed through a ds:Manifest.
 */
public class DigestManifest {

	private final String digestAlgorithm;

	private final byte[] digest;

	/**
	 * Creates a digest manifest.
	 *
	 * @param digestAlgorithm the JCA name of the digest algorithm, e.g. "SHA-256"
	 * @param digest the digest value
	 */
	public DigestManifest(final String digestAlgorithm, final byte[] digest) {
		this.digestAlgorithm = digestAlgorithm;
		this.digest = digest;
	}

	/**
	 * Gets the JCA name of the digest algorithm.
	 *
	 * @return the digest algorithm name, e.g. "SHA-256"
	 */
	public String getDigestAlgorithm() {
		return digestAlgorithm;
	}

	/**
	 * Gets the digest value.
	 *
	 * @return the digest
	 */
	public byte[] getDigest() {
		return digest;
	}
}
