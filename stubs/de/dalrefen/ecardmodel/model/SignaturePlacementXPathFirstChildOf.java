/*
 * Stand-in for the maker's sign request data model (not available from any registry): a
 * signature placement as the first child of the node an XPath selects.
 */
package de.dalrefen.ecardmodel.model;

/**
 * Places the signature as the first child of the node an XPath selects.
 */
public class SignaturePlacementXPathFirstChildOf extends SignaturePlacement {

	private final String xPathFirstChildOf;

	/**
	 * Creates the placement.
	 *
	 * @param whichDocument the id of the document to place the signature in
	 * @param createEnvelopedSignature whether the signature envelopes that document
	 * @param xPathFirstChildOf the XPath of the node the signature is put into as the first child
	 */
	public SignaturePlacementXPathFirstChildOf(final String whichDocument,
			final boolean createEnvelopedSignature, final String xPathFirstChildOf) {
		super(whichDocument, createEnvelopedSignature);
		this.xPathFirstChildOf = xPathFirstChildOf;
	}

	/**
	 * Gets the XPath of the node the signature is put into as the first child.
	 *
	 * @return the XPath expression
	 */
	public String getXPathFirstChildOf() {
		return xPathFirstChildOf;
	}
}
