/*
 * Stand-in for the maker's ASN.1 parser (not available from any registry): the ASN.1
 * GeneralizedTime value.
 */
package de.dalrefen.ci.asn1;

import java.util.Date;

/**
 * An ASN.1 GeneralizedTime value.
 */
public class GeneralizedTime extends Time {

	/**
	 * @param date the point in time; it is copied
	 */
	public GeneralizedTime(Date date) {
		super(date);
	}
}
