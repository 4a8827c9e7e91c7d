/*
 * Stand-in for the maker's ASN.1 parser (not available from any registry): the TSTInfo of a
 * time-stamp token; hands the work to BouncyCastle.
 */
package de.dalrefen.ci.asn1.tsp;

import de.dalrefen.ci.asn1.GeneralizedTime;
import de.dalrefen.ci.asn1.ParseException;

import org.bouncycastle.asn1.ASN1GeneralizedTime;

/**
 * The TSTInfo structure of a time-stamp token.
 */
public class TSTInfo {

	private final GeneralizedTime genTime;

	/**
	 * Parses a TSTInfo.
	 *
	 * @param encoded the DER encoding of the TSTInfo
	 * @throws ParseException if the bytes are not a TSTInfo
	 */
	public TSTInfo(byte[] encoded) throws ParseException {
		try {
			ASN1GeneralizedTime time = org.bouncycastle.asn1.tsp.TSTInfo.getInstance(encoded).getGenTime();
			genTime = time == null ? null : new GeneralizedTime(time.getDate());
		} catch (java.text.ParseException | RuntimeException e) {
			throw new ParseException("Not a TSTInfo: " + e.getMessage(), e);
		}
	}

	/**
	 * @return the generation time of the token, or null if absent
	 */
	public GeneralizedTime getGenTime() {
		return genTime;
	}
}
