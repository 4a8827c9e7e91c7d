/*
 * Stand-in for the maker's sign request data model (not available from any registry): a
 * signature placement directly after the node an XPath selects.
 */
package de.dalrefen.ecardmodel.model;

/**
 * Places the signature as the following sibling of the node an XPath selects.
 */
public class SignaturePlacementXPathAfter extends SignaturePlacement {

	private final String xPathAfter;

	/**
	 * Creates the placement.
	 *
	 * @param whichDocument the id of the document to place the signature in
	 * @param createEnvelopedSignature whether the signature envelopes that document
	 * @param xPathAfter the XPath of the node the signature is inserted after
	 */
	public SignaturePlacementXPathAfter(final String whichDocument,
			final boolean createEnvelopedSignature, final String xPathAfter) {
		super(whichDocument, createEnvelopedSignature);
		this.xPathAfter = xPathAfter;
	}

	/**
	 * Gets the XPath of the node the signature is inserted after.
	 *
	 * @return the XPath expression
	 */
	public String getXPathAfter() {
		return xPathAfter;
	}
}
