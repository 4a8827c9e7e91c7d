/*
 * Wraps xades:XMLTimeStamp, a time-stamp given as XML rather than as an encapsulated token.
 */
package de.dalrefen.xadestoolbox.xml.xades.properties.property;

import de.dalrefen.xadestoolbox.xml.xades.XAdESElement;

import org.w3c.dom.Element;

/**
 * A xades:XMLTimeStamp.
 */
public class XMLTimeStamp extends XAdESElement {

	/**
	 * Wrap a parsed element.
	 *
	 * @param elem
	 *            the element to wrap
	 */
	public XMLTimeStamp(final Element elem) {
		super(elem);
	}
}
