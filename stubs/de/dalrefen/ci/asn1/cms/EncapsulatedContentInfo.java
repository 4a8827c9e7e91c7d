/*
 * Stand-in for the maker's ASN.1 parser (not available from any registry): the
 * EncapsulatedContentInfo of a CMS SignedData; hands the work to BouncyCastle.
 */
package de.dalrefen.ci.asn1.cms;

import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ci.asn1.tsp.TSTInfo;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * The signed content of a CMS SignedData together with its content type.
 */
public class EncapsulatedContentInfo {

	private final ASN1ObjectIdentifier contentType;

	private final byte[] content;

	private final TSTInfo tstInfo;

	/**
	 * @param encapContentInfo the parsed EncapsulatedContentInfo
	 * @throws ParseException if the content is not an OCTET STRING, or is time-stamp content
	 *             that is not a TSTInfo
	 */
	public EncapsulatedContentInfo(ContentInfo encapContentInfo) throws ParseException {
		contentType = encapContentInfo.getContentType();
		try {
			content = encapContentInfo.getContent() == null ? null
					: ASN1OctetString.getInstance(encapContentInfo.getContent()).getOctets();
		} catch (IllegalArgumentException e) {
			throw new ParseException("Encapsulated content is no OCTET STRING", e);
		}
		tstInfo = content != null && PKCSObjectIdentifiers.id_ct_TSTInfo.equals(contentType)
				? new TSTInfo(content) : null;
	}

	/**
	 * @return the content: a {@link TSTInfo} for time-stamp content, a copy of the content
	 *         octets otherwise, or null when the content is not encapsulated
	 */
	public Object getContent() {
		if (tstInfo != null) {
			return tstInfo;
		}
		return content == null ? null : content.clone();
	}

	ASN1ObjectIdentifier getContentType() {
		return contentType;
	}

	byte[] getContentOctets() {
		return content;
	}
}
