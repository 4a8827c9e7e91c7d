/*
 * Wraps xades:CommitmentTypeIndication, the commitment the signer makes; the verifier hands it to
 * its caller as it is.
 */
package de.dalrefen.xadestoolbox.xml.xades.properties.property;

import de.dalrefen.xadestoolbox.xml.xades.XAdESElement;

import org.w3c.dom.Element;

/**
 * The xades:CommitmentTypeIndication property.
 */
public class CommitmentTypeIndication extends XAdESElement {

	/**
	 * Wrap a parsed element.
	 *
	 * @param elem
	 *            the element to wrap
	 */
	public CommitmentTypeIndication(final Element elem) {
		super(elem);
	}
}
