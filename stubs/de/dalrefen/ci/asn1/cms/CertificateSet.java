/*
 * Stand-in for the maker's ASN.1 parser (not available from any registry): the certificates of
 * a CMS SignedData; hands the work to BouncyCastle.
 */
package de.dalrefen.ci.asn1.cms;

import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.ci.asn1.x509.FlatCertificate;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.util.Store;

/**
 * The certificates included in a CMS SignedData.
 */
public class CertificateSet {

	private final Store<X509CertificateHolder> store;

	/**
	 * @param store the certificates
	 */
	public CertificateSet(Store<X509CertificateHolder> store) {
		this.store = store;
	}

	/**
	 * @param signerIdentifier a signer identifier, as given by
	 *            {@link SignerInfo#getSignerIdentifier()}
	 * @return the certificates matching the identifier (by issuer and serial number or by
	 *         subject key identifier), each a {@link Certificate}
	 */
	public List<FlatCertificate> getMatchingCertificates(SignerId signerIdentifier) {
		List<FlatCertificate> matching = new ArrayList<>();
		for (X509CertificateHolder holder : store.getMatches(null)) {
			if (signerIdentifier.match(holder)) {
				matching.add(new Certificate(holder));
			}
		}
		return matching;
	}
}
