/*
 * Stand-in for the maker's ASN.1 parser (not available from any registry): the TSTInfo of a
 * time-stamp token; hands the work to BouncyCastle.
 */
package de.dalrefen.ci.asn1.tsp;

import de.dalrefen.ci.asn1.GeneralizedTime;
import de.dalrefen.ci.asn1.ParseException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.tsp.MessageImprint;

/**
 * The TSTInfo structure of a time-stamp token.
 */
public class TSTInfo {

	private final GeneralizedTime genTime;

	private final MessageImprint messageImprint;

	/**
	 * Parses a TSTInfo.
	 *
	 * @param encoded the DER encoding of the TSTInfo
	 * @throws ParseException if the bytes are not a TSTInfo
	 */
	public TSTInfo(byte[] encoded) throws ParseException {
		try {
			org.bouncycastle.asn1.tsp.TSTInfo tstInfo = org.bouncycastle.asn1.tsp.TSTInfo.getInstance(encoded);
			messageImprint = tstInfo.getMessageImprint();
			ASN1GeneralizedTime time = tstInfo.getGenTime();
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

	/**
	 * Tells whether the message imprint of the token is the digest of the given data, made with
	 * the hash algorithm the imprint names.
	 *
	 * @param data the data the token should cover
	 * @return true if the digest of the data is the hashed message of the imprint
	 * @throws NoSuchAlgorithmException if the imprint's hash algorithm is unknown
	 */
	public boolean isMessageImprintOf(byte[] data) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance(messageImprint.getHashAlgorithm().getAlgorithm().getId());
		return MessageDigest.isEqual(digest.digest(data), messageImprint.getHashedMessage());
	}
}
