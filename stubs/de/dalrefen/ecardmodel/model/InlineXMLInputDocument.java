/*
 * Stand-in for the maker's sign request data model (not available from any registry): an
 * XML document to be signed that is given as a DOM.
 */
package de.dalrefen.ecardmodel.model;

import org.w3c.dom.Document;

/**
 * An XML document to be signed, given as a DOM document.
 */
public class InlineXMLInputDocument extends DocumentBase {

	private final Document inlineXML;

	/**
	 * Creates an inline XML document.
	 *
	 * @param id the id other request parts name the document by
	 * @param refURI the URI the signature references the document by, may be null
	 * @param refType the type of the reference, may be null
	 * @param inlineXML the XML document
	 */
	public InlineXMLInputDocument(final String id, final String refURI, final String refType,
			final Document inlineXML) {
		super(id, refURI, refType);
		this.inlineXML = inlineXML;
	}

	/**
	 * Gets the XML document.
	 *
	 * @return the DOM document
	 */
	public Document getInlineXML() {
		return inlineXML;
	}
}
