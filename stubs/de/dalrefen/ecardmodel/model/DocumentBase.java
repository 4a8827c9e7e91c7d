/*
 * Stand-in for the maker's sign request data model (not available from any registry): a
 * document to be signed, with its id, reference URI and reference type.
 */
package de.dalrefen.ecardmodel.model;

/**
 * A document to be signed.
 */
public abstract class DocumentBase {

	private final String id;

	private final String refURI;

	private final String refType;

	/**
	 * Creates a document.
	 *
	 * @param id the id other request parts name the document by
	 * @param refURI the URI the signature references the document by, may be null
	 * @param refType the type of the reference, may be null
	 */
	protected DocumentBase(final String id, final String refURI, final String refType) {
		this.id = id;
		this.refURI = refURI;
		this.refType = refType;
	}

	/**
	 * Gets the id of the document.
	 *
	 * @return the id
	 */
	public String getID() {
		return id;
	}

	/**
	 * Gets the URI the signature references the document by.
	 *
	 * @return the reference URI, may be null
	 */
	public String getRefURI() {
		return refURI;
	}

	/**
	 * Gets the type of the reference.
	 *
	 * @return the reference type, may be null
	 */
	public String getRefType() {
		return refType;
	}
}
