/*
 * Stand-in for the maker's sign request data model (not available from any registry): a
 * signature property whose value is given as bytes.
 */
package de.dalrefen.ecardmodel.model;

/**
 * A signature property whose value is given as bytes.
 */
public class ByteProperty extends Property {

	private final byte[] value;

	/**
	 * Creates a byte property.
	 *
	 * @param identifier the kind of the property
	 * @param value the value bytes
	 */
	public ByteProperty(final Identifier identifier, final byte[] value) {
		super(identifier);
		this.value = value;
	}

	/**
	 * Gets the value bytes.
	 *
	 * @return the value
	 */
	public byte[] getValue() {
		return value;
	}
}
