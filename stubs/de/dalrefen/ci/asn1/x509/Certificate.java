/*
 * Stand-in for the maker's ASN.1 parser (not available from any registry): an X.509
 * certificate; hands the work to BouncyCastle.
 */
package de.dalrefen.ci.asn1.x509;

import org.bouncycastle.cert.X509CertificateHolder;

/**
 * An X.509 certificate.
 */
public class Certificate implements FlatCertificate {

	private final X509CertificateHolder holder;

	/**
	 * @param holder the parsed certificate
	 */
	public Certificate(X509CertificateHolder holder) {
		this.holder = holder;
	}

	/**
	 * @return the to-be-signed part of the certificate
	 */
	public TBSCertificate getTBSCertificate() {
		return new TBSCertificate(holder.toASN1Structure().getTBSCertificate());
	}
}
