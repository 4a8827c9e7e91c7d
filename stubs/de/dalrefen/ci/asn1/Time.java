/*
 * Stand-in for the maker's ASN.1 parser (not available from any registry): the common type of
 * ASN.1 time values.
 */
package de.dalrefen.ci.asn1;

import java.util.Date;

/**
 * An ASN.1 time value.
 */
public abstract class Time {

	private final Date date;

	/**
	 * @param date the point in time; it is copied
	 */
	protected Time(Date date) {
		this.date = new Date(date.getTime());
	}

	/**
	 * @return the point in time
	 */
	public Date getDate() {
		return new Date(date.getTime());
	}
}
