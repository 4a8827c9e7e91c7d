/*
 * Stand-in for the maker's ASN.1 parser (not available from any registry): the
 * SubjectPublicKeyInfo of an X.509 certificate; hands the work to BouncyCastle and the JCA.
 */
package de.dalrefen.ci.asn1.x509;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * The public key of a certificate subject with its algorithm.
 */
public class SubjectPublicKeyInfo {

	private final org.bouncycastle.asn1.x509.SubjectPublicKeyInfo info;

	/**
	 * @param info the parsed SubjectPublicKeyInfo
	 */
	public SubjectPublicKeyInfo(org.bouncycastle.asn1.x509.SubjectPublicKeyInfo info) {
		this.info = info;
	}

	/**
	 * @return the key as a JCA public key, made by the key factory registered for the key's
	 *         algorithm OID
	 * @throws IllegalStateException if no installed provider can convert the key
	 */
	public PublicKey getPublicKey() {
		try {
			return KeyFactory.getInstance(info.getAlgorithm().getAlgorithm().getId())
					.generatePublic(new X509EncodedKeySpec(info.getEncoded()));
		} catch (GeneralSecurityException | IOException e) {
			throw new IllegalStateException("Cannot convert the public key: " + e.getMessage(), e);
		}
	}
}
