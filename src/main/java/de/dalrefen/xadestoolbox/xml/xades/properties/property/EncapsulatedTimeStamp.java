/*
 * Wraps the xades:EncapsulatedTimeStamp element, whose text is the Base64 form of a DER encoded
 * RFC 3161 time-stamp token.
 */
package de.dalrefen.xadestoolbox.xml.xades.properties.property;

import de.dalrefen.xadestoolbox.xml.xades.XAdESElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A xades:EncapsulatedTimeStamp.
 */
public class EncapsulatedTimeStamp extends XAdESElement {

	/**
	 * Wrap a parsed xades:EncapsulatedTimeStamp element.
	 *
	 * @param elem
	 *            the element to wrap
	 */
	public EncapsulatedTimeStamp(final Element elem) {
		super(elem);
	}

	/**
	 * Create a new encapsulated time-stamp.
	 *
	 * @param doc
	 *            the document that owns the new element
	 * @param base64
	 *            the Base64 encoded time-stamp token
	 */
	public EncapsulatedTimeStamp(final Document doc, final String base64) {
		super(createXAdESElement(doc, _TAG_ENCAPSULATED_TIMESTAMP));
		this.element.setTextContent(base64);
	}
}
