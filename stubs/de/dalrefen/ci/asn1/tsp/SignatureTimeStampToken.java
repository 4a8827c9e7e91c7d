/*
 * Stand-in for the maker's ASN.1 parser (not available from any registry): an RFC 3161
 * time-stamp token; hands the work to BouncyCastle.
 */
package de.dalrefen.ci.asn1.tsp;

import de.dalrefen.ci.BSource;
import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ci.asn1.cms.SignedData;

import java.io.IOException;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampToken;

/**
 * An RFC 3161 time-stamp token: a CMS SignedData over a TSTInfo.
 */
public class SignatureTimeStampToken {

	private final SignedData signedData;

	/**
	 * Parses a time-stamp token.
	 *
	 * @param source the DER encoding of the token
	 * @throws ParseException if the bytes are not a time-stamp token
	 */
	public SignatureTimeStampToken(BSource source) throws ParseException {
		try {
			CMSSignedData cms = new CMSSignedData(source.getBytes());
			// Rejects a CMS that is not a time-stamp token (content type, TSTInfo, signer).
			new TimeStampToken(cms);
			signedData = new SignedData(cms);
		} catch (CMSException | TSPException | IOException | RuntimeException e) {
			throw new ParseException("Not a time-stamp token: " + e.getMessage(), e);
		}
	}

	/**
	 * @return the SignedData of the token
	 */
	public SignedData getSignedData() {
		return signedData;
	}
}
