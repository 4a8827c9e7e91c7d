/*
 * Wraps the xades:UnsignedProperties element, which the signature worker adds after signing to
 * hold the signature time-stamp of a XAdES-T signature.
 */
package de.dalrefen.xadestoolbox.xml.xades.properties;

import de.dalrefen.xadestoolbox.xml.xades.XAdESElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The xades:UnsignedProperties element of a signature.
 */
public class UnsignedProperties extends XAdESElement {

	/**
	 * Wrap a parsed xades:UnsignedProperties element.
	 *
	 * @param elem
	 *            the element to wrap
	 */
	public UnsignedProperties(final Element elem) {
		super(elem);
	}

	/**
	 * Create new unsigned properties holding the given unsigned signature properties.
	 *
	 * @param doc
	 *            the document that owns the new element
	 * @param unsignedSignatureProperties
	 *            the unsigned signature properties to hold
	 */
	public UnsignedProperties(final Document doc,
			final UnsignedSignatureProperties unsignedSignatureProperties) {
		super(createXAdESElement(doc, _TAG_UNSIGNED_PROPERTIES));
		appendChild(unsignedSignatureProperties.getElement());
	}

	/**
	 * @return the unsigned signature properties, or null if there are none
	 */
	public UnsignedSignatureProperties getUnsignedSignatureProperties() {
		final Element child = getSingleChild(_TAG_UNSIGNED_SIGNATURE_PROPERTIES);
		return child == null ? null : new UnsignedSignatureProperties(child);
	}
}
