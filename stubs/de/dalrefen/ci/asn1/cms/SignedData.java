/*
 * Stand-in for the maker's ASN.1 parser (not available from any registry): the CMS SignedData
 * structure; hands the work to BouncyCastle.
 */
package de.dalrefen.ci.asn1.cms;

import de.dalrefen.ci.asn1.ParseException;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.cms.CMSSignedData;

/**
 * A CMS SignedData structure.
 */
public class SignedData {

	private final EncapsulatedContentInfo encapsulatedContentInfo;

	private final List<SignerInfo> signerInfoList = new ArrayList<>();

	private final CertificateSet certificates;

	/**
	 * @param cms the parsed SignedData
	 * @throws ParseException if the encapsulated content cannot be parsed
	 */
	public SignedData(CMSSignedData cms) throws ParseException {
		encapsulatedContentInfo = new EncapsulatedContentInfo(org.bouncycastle.asn1.cms.SignedData
				.getInstance(cms.toASN1Structure().getContent()).getEncapContentInfo());
		for (int i = 0; i < cms.getSignerInfos().size(); i++) {
			signerInfoList.add(new SignerInfo(cms, i));
		}
		certificates = new CertificateSet(cms.getCertificates());
	}

	/**
	 * @return the signed content with its type
	 */
	public EncapsulatedContentInfo getEncapsulatedContentInfo() {
		return encapsulatedContentInfo;
	}

	/**
	 * @return the signers, in encoded order
	 */
	public List<SignerInfo> getSignerInfoList() {
		return new ArrayList<>(signerInfoList);
	}

	/**
	 * @return the certificates included in the SignedData
	 */
	public CertificateSet getCertificates() {
		return certificates;
	}
}
