/*
 * Stand-in for the maker's sign request data model (not available from any registry): a
 * signature property of the request, named by an identifier.
 */
package de.dalrefen.ecardmodel.model;

/**
 * A signature property of the request.
 */
public abstract class Property {

	/**
	 * Names the kind of a property.
	 */
	public enum Identifier {
		/** The xades:DataObjectFormat of the signed data. */
		DataObjectFormat,
		/** The xades:SigningTime. */
		SigningTime,
		/** The xades:SignatureProductionPlace. */
		SignatureProductionPlace
	}

	private final Identifier identifier;

	/**
	 * Creates a property.
	 *
	 * @param identifier the kind of the property
	 */
	protected Property(final Identifier identifier) {
		this.identifier = identifier;
	}

	/**
	 * Gets the kind of the property.
	 *
	 * @return the identifier
	 */
	public Identifier getIdentifier() {
		return identifier;
	}
}
