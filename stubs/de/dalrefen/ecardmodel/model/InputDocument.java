/*
 * Stand-in for the maker's sign request data model (not available from any registry): a
 * document to be signed that is read from a file.
 */
package de.dalrefen.ecardmodel.model;

import java.io.File;

/**
 * A document to be signed, held in a file.
 */
public class InputDocument extends DocumentBase {

	private final File file;

	/**
	 * Creates a file document.
	 *
	 * @param id the id other request parts name the document by
	 * @param refURI the URI the signature references the document by, may be null
	 * @param refType the type of the reference, may be null
	 * @param file the file holding the document
	 */
	public InputDocument(final String id, final String refURI, final String refType, final File file) {
		super(id, refURI, refType);
		this.file = file;
	}

	/**
	 * Gets the file holding the document.
	 *
	 * @return the file
	 */
	public File getFile() {
		return file;
	}
}
