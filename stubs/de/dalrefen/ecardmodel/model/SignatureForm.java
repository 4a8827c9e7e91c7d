/*
 * Stand-in for the maker's sign request data model (not available from any registry): the
 * XAdES form of the signature to create.
 */
package de.dalrefen.ecardmodel.model;

/**
 * The XAdES form of the signature to create. Callers compare ordinals, so the constants are
 * declared in ascending order.
 */
public enum SignatureForm {
	/** XAdES-BES: signed properties. */
	BES,
	/** XAdES-T: BES plus a signature timestamp. */
	T
}
