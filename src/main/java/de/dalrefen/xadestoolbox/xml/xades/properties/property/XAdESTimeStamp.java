/*
 * Wraps a XAdES time-stamp element; the signature worker creates it as xades:SignatureTimeStamp
 * holding one encapsulated token.
 */
package de.dalrefen.xadestoolbox.xml.xades.properties.property;

import de.dalrefen.xadestoolbox.xml.xades.XAdESElement;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A xades:SignatureTimeStamp.
 */
public class XAdESTimeStamp extends XAdESElement {

	/**
	 * Wrap a parsed time-stamp element.
	 *
	 * @param elem
	 *            the element to wrap
	 */
	public XAdESTimeStamp(final Element elem) {
		super(elem);
	}

	/**
	 * Create a new xades:SignatureTimeStamp holding the given token.
	 *
	 * @param doc
	 *            the document that owns the new element
	 * @param encapsulatedTimeStamp
	 *            the encapsulated token
	 */
	public XAdESTimeStamp(final Document doc, final EncapsulatedTimeStamp encapsulatedTimeStamp) {
		super(createXAdESElement(doc, _TAG_SIGNATURE_TIMESTAMP));
		appendChild(encapsulatedTimeStamp.getElement());
	}

	/**
	 * @return the encapsulated tokens, maybe empty, never null
	 */
	public List<EncapsulatedTimeStamp> getEncapsulatedTimeStamp() {
		final List<EncapsulatedTimeStamp> result = new ArrayList<>();
		for (final Element child : getChildren(_TAG_ENCAPSULATED_TIMESTAMP)) {
			result.add(new EncapsulatedTimeStamp(child));
		}
		return result;
	}

	/**
	 * @return the XML time-stamps, maybe empty, never null
	 */
	public List<XMLTimeStamp> getXMLTimeStamps() {
		final List<XMLTimeStamp> result = new ArrayList<>();
		for (final Element child : getChildren(_TAG_XML_TIMESTAMP)) {
			result.add(new XMLTimeStamp(child));
		}
		return result;
	}
}
