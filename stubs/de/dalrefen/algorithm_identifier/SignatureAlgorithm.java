/*
 * Stand-in for the maker's algorithm registry (not available from any registry): the signature
 * algorithms (RSA PKCS#1 v1.5, RSA-PSS and ECDSA with SHA-1/-256/-384/-512) with their JCA names,
 * XML-DSig URIs and parts.
 */
package de.dalrefen.algorithm_identifier;

import de.dalrefen.algorithm_identifier.gen.SignatureAlgorithmBase;

/**
 * Signature algorithm known to the registry. Its name is also its JCA name.
 */
public enum SignatureAlgorithm {
	/** RSA PKCS#1 v1.5 with SHA-1. */
	SHA1_RSA("SHA1withRSA", "http://www.w3.org/2000/09/xmldsig#rsa-sha1",
			DigestAlgorithm.SHA1, PaddingAlgorithm.PKCS1, SignatureAlgorithmBase.RSA),
	/** RSA PKCS#1 v1.5 with SHA-256. */
	SHA256_RSA("SHA256withRSA", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256",
			DigestAlgorithm.SHA256, PaddingAlgorithm.PKCS1, SignatureAlgorithmBase.RSA),
	/** RSA PKCS#1 v1.5 with SHA-384. */
	SHA384_RSA("SHA384withRSA", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384",
			DigestAlgorithm.SHA384, PaddingAlgorithm.PKCS1, SignatureAlgorithmBase.RSA),
	/** RSA PKCS#1 v1.5 with SHA-512. */
	SHA512_RSA("SHA512withRSA", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512",
			DigestAlgorithm.SHA512, PaddingAlgorithm.PKCS1, SignatureAlgorithmBase.RSA),
	/** RSA-PSS (MGF1) with SHA-1. */
	SHA1_RSA_PSS("SHA1withRSAandMGF1", "http://www.w3.org/2007/05/xmldsig-more#sha1-rsa-MGF1",
			DigestAlgorithm.SHA1, PaddingAlgorithm.PSS, SignatureAlgorithmBase.RSA),
	/** RSA-PSS (MGF1) with SHA-256. */
	SHA256_RSA_PSS("SHA256withRSAandMGF1", "http://www.w3.org/2007/05/xmldsig-more#sha256-rsa-MGF1",
			DigestAlgorithm.SHA256, PaddingAlgorithm.PSS, SignatureAlgorithmBase.RSA),
	/** RSA-PSS (MGF1) with SHA-384. */
	SHA384_RSA_PSS("SHA384withRSAandMGF1", "http://www.w3.org/2007/05/xmldsig-more#sha384-rsa-MGF1",
			DigestAlgorithm.SHA384, PaddingAlgorithm.PSS, SignatureAlgorithmBase.RSA),
	/** RSA-PSS (MGF1) with SHA-512. */
	SHA512_RSA_PSS("SHA512withRSAandMGF1", "http://www.w3.org/2007/05/xmldsig-more#sha512-rsa-MGF1",
			DigestAlgorithm.SHA512, PaddingAlgorithm.PSS, SignatureAlgorithmBase.RSA),
	/** ECDSA with SHA-1. */
	SHA1_ECDSA("SHA1withECDSA", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1",
			DigestAlgorithm.SHA1, null, SignatureAlgorithmBase.ECDSA),
	/** ECDSA with SHA-256. */
	SHA256_ECDSA("SHA256withECDSA", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256",
			DigestAlgorithm.SHA256, null, SignatureAlgorithmBase.ECDSA),
	/** ECDSA with SHA-384. */
	SHA384_ECDSA("SHA384withECDSA", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384",
			DigestAlgorithm.SHA384, null, SignatureAlgorithmBase.ECDSA),
	/** ECDSA with SHA-512. */
	SHA512_ECDSA("SHA512withECDSA", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512",
			DigestAlgorithm.SHA512, null, SignatureAlgorithmBase.ECDSA);

	private final String name;

	private final String uri;

	private final DigestAlgorithm digestAlgorithm;

	private final PaddingAlgorithm paddingAlgorithm;

	private final SignatureAlgorithmBase baseAlgorithm;

	SignatureAlgorithm(final String name, final String uri, final DigestAlgorithm digestAlgorithm,
			final PaddingAlgorithm paddingAlgorithm, final SignatureAlgorithmBase baseAlgorithm) {
		this.name = name;
		this.uri = uri;
		this.digestAlgorithm = digestAlgorithm;
		this.paddingAlgorithm = paddingAlgorithm;
		this.baseAlgorithm = baseAlgorithm;
	}

	/**
	 * Gets the name, which is also the JCA signature name.
	 *
	 * @return the name, e.g. "SHA256withRSA"
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the XML-DSig signature method URI.
	 *
	 * @return the URI, e.g. "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256"
	 */
	public String getURI() {
		return uri;
	}

	/**
	 * Gets the digest algorithm the signature is computed over.
	 *
	 * @return the digest algorithm
	 */
	public DigestAlgorithm getDigestAlgorithm() {
		return digestAlgorithm;
	}

	/**
	 * Gets the padding scheme.
	 *
	 * @return the padding, or null for ECDSA
	 */
	public PaddingAlgorithm getPaddingAlgorithm() {
		return paddingAlgorithm;
	}

	/**
	 * Gets the base (cipher) algorithm.
	 *
	 * @return the base algorithm, e.g. RSA or ECDSA
	 */
	public SignatureAlgorithmBase getBaseAlgorithm() {
		return baseAlgorithm;
	}
}
