/*
 * Wraps xades:SignerRole, the claimed or certified roles of the signer; the verifier reads it as
 * it is.
 */
package de.dalrefen.xadestoolbox.xml.xades.properties.property;

import de.dalrefen.xadestoolbox.xml.xades.XAdESElement;

import org.w3c.dom.Element;

/**
 * The xades:SignerRole property.
 */
public class SignerRole extends XAdESElement {

	/**
	 * Wrap a parsed element.
	 *
	 * @param elem
	 *            the element to wrap
	 */
	public SignerRole(final Element elem) {
		super(elem);
	}
}
