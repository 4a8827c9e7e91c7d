/*
 * Stand-in for the maker's eCard library (not available from any registry): the interface
 * through which a signing key, its certificate and its signature algorithm are supplied.
 */
package de.dalrefen.ecard;

import de.dalrefen.ecard.core.ECardException;

import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * Supplies a private signing key together with its certificate and signature algorithm.
 */
public interface KeySupplier {

	/**
	 * @return the JCA name of the signature algorithm to use with the key, such as
	 *         {@code SHA256withRSA}
	 * @throws ECardException if the algorithm cannot be determined
	 */
	String getSignatureAlgorithm() throws ECardException;

	/**
	 * @return the private signing key
	 * @throws ECardException if the key cannot be supplied
	 */
	PrivateKey getKey() throws ECardException;

	/**
	 * @return the certificate of the signing key
	 * @throws ECardException if the certificate cannot be supplied
	 */
	Certificate getCertificate() throws ECardException;
}
