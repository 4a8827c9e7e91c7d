/*
 * Wraps xades:SignaturePolicyIdentifier, the policy an EPES signature is made under; the verifier
 * hands it to its caller as it is.
 */
package de.dalrefen.xadestoolbox.xml.xades.properties.property;

import de.dalrefen.xadestoolbox.xml.xades.XAdESElement;

import org.w3c.dom.Element;

/**
 * The xades:SignaturePolicyIdentifier property.
 */
public class SignaturePolicyIdentifier extends XAdESElement {

	/**
	 * Wrap a parsed element.
	 *
	 * @param elem
	 *            the element to wrap
	 */
	public SignaturePolicyIdentifier(final Element elem) {
		super(elem);
	}
}
