/*
 * Stand-in for the maker's ASN.1 parser (not available from any registry): the to-be-signed
 * part of an X.509 certificate; hands the work to BouncyCastle.
 */
package de.dalrefen.ci.asn1.x509;

/**
 * The to-be-signed part of an X.509 certificate.
 */
public class TBSCertificate {

	private final org.bouncycastle.asn1.x509.TBSCertificate tbsCertificate;

	/**
	 * @param tbsCertificate the parsed to-be-signed part
	 */
	public TBSCertificate(org.bouncycastle.asn1.x509.TBSCertificate tbsCertificate) {
		this.tbsCertificate = tbsCertificate;
	}

	/**
	 * @return the subject's public key
	 */
	public SubjectPublicKeyInfo getSubjectPublicKeyInfo() {
		return new SubjectPublicKeyInfo(tbsCertificate.getSubjectPublicKeyInfo());
	}
}
