/*
 * Stand-in for the maker's ASN.1 parser (not available from any registry): the exception for
 * encodings that do not have the expected structure.
 */
package de.dalrefen.ci.asn1;

/**
 * Signals that an encoding is not of the expected structure.
 */
public class ParseException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message description of the problem
	 * @param cause the underlying failure
	 */
	public ParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
