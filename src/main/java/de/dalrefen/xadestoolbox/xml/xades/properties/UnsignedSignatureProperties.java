/*
 * Wraps the xades:UnsignedSignatureProperties element; of its children only the signature
 * time-stamps are created and read.
 */
package de.dalrefen.xadestoolbox.xml.xades.properties;

import de.dalrefen.xadestoolbox.xml.xades.XAdESElement;
import de.dalrefen.xadestoolbox.xml.xades.properties.property.XAdESTimeStamp;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The xades:UnsignedSignatureProperties element of a signature.
 */
public class UnsignedSignatureProperties extends XAdESElement {

	/**
	 * Wrap a parsed xades:UnsignedSignatureProperties element.
	 *
	 * @param elem
	 *            the element to wrap
	 */
	public UnsignedSignatureProperties(final Element elem) {
		super(elem);
	}

	/**
	 * Create new unsigned signature properties holding one signature time-stamp.
	 *
	 * @param doc
	 *            the document that owns the new element
	 * @param signatureTimeStamp
	 *            the xades:SignatureTimeStamp to hold
	 */
	public UnsignedSignatureProperties(final Document doc, final XAdESTimeStamp signatureTimeStamp) {
		super(createXAdESElement(doc, _TAG_UNSIGNED_SIGNATURE_PROPERTIES));
		appendChild(signatureTimeStamp.getElement());
	}

	/**
	 * @return the xades:SignatureTimeStamp elements, maybe empty, never null
	 */
	public List<XAdESTimeStamp> getTimeStamp() {
		final List<XAdESTimeStamp> result = new ArrayList<>();
		for (final Element child : getChildren(_TAG_SIGNATURE_TIMESTAMP)) {
			result.add(new XAdESTimeStamp(child));
		}
		return result;
	}
}
