/*
 * Stand-in for the maker's eCard library (not available from any registry): the checked
 * exception its key and time-stamp suppliers report failures with.
 */
package de.dalrefen.ecard.core;

/**
 * Checked exception signalling a failure of an eCard service such as a key supplier.
 */
public class ECardException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message description of the failure
	 */
	public ECardException(String message) {
		super(message);
	}

	/**
	 * @param message description of the failure
	 * @param cause the underlying failure
	 */
	public ECardException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param cause the underlying failure
	 */
	public ECardException(Throwable cause) {
		super(cause);
	}
}
