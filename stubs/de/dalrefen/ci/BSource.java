/*
 * Stand-in for the maker's ASN.1 parser (not available from any registry): the byte source
 * that encoded structures are parsed from.
 */
package de.dalrefen.ci;

/**
 * Holds the encoded bytes of a structure to be parsed.
 */
public class BSource {

	private final byte[] bytes;

	/**
	 * @param bytes the encoded bytes; they are copied
	 */
	public BSource(byte[] bytes) {
		this.bytes = bytes.clone();
	}

	/**
	 * @return a copy of the encoded bytes
	 */
	public byte[] getBytes() {
		return bytes.clone();
	}
}
