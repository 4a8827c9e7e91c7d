/*
 * Stand-in for the maker's algorithm registry (not available from any registry): the base
 * (cipher) algorithm a signature algorithm is built on.
 */
package de.dalrefen.algorithm_identifier.gen;

/**
 * Base algorithm of a signature algorithm; callers read its {@link #name()}.
 */
public enum SignatureAlgorithmBase {
	/** RSA, with PKCS#1 v1.5 or PSS padding. */
	RSA,
	/** Elliptic curve DSA. */
	ECDSA
}
