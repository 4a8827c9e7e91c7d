/*
 * Stand-in for the maker's sign request data model (not available from any registry): a
 * request to include a document into the signature as a ds:Object.
 */
package de.dalrefen.ecardmodel.model;

/**
 * Asks to include a document into the signature as a ds:Object.
 */
public class IncludeObject {

	private final String whichDocument;

	private final boolean createReference;

	/**
	 * Creates an include request.
	 *
	 * @param whichDocument the id of the document to include
	 * @param createReference whether the signature also references the included object
	 */
	public IncludeObject(final String whichDocument, final boolean createReference) {
		this.whichDocument = whichDocument;
		this.createReference = createReference;
	}

	/**
	 * Gets the id of the document to include.
	 *
	 * @return the document id
	 */
	public String getWhichDocument() {
		return whichDocument;
	}

	/**
	 * Tells whether the signature also references the included object.
	 *
	 * @return true if a reference is to be created
	 */
	public boolean getcreateReference() {
		return createReference;
	}
}
