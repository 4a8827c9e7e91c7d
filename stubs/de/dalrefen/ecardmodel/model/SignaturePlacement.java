/*
 * Stand-in for the maker's sign request data model (not available from any registry): the
 * document the signature is placed in, and whether it envelopes that document.
 */
package de.dalrefen.ecardmodel.model;

/**
 * Where to place the signature; the subclasses give the XPath position.
 */
public abstract class SignaturePlacement {

	private final String whichDocument;

	private final boolean createEnvelopedSignature;

	/**
	 * Creates a placement.
	 *
	 * @param whichDocument the id of the document to place the signature in
	 * @param createEnvelopedSignature whether the signature envelopes that document
	 */
	protected SignaturePlacement(final String whichDocument, final boolean createEnvelopedSignature) {
		this.whichDocument = whichDocument;
		this.createEnvelopedSignature = createEnvelopedSignature;
	}

	/**
	 * Gets the id of the document to place the signature in.
	 *
	 * @return the document id
	 */
	public String getWhichDocument() {
		return whichDocument;
	}

	/**
	 * Tells whether the signature envelopes the document it is placed in.
	 *
	 * @return true for an enveloped signature
	 */
	public boolean getCreateEnvelopedSignature() {
		return createEnvelopedSignature;
	}
}
