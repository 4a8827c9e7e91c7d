/*
 * Wraps the xades:QualifyingProperties element, the container that a XAdES signature carries in a
 * ds:Object. It declares the xades prefix itself, so that the signed properties below it
 * canonicalize alike before they are written out and after they are parsed back.
 */
package de.dalrefen.xadestoolbox.xml.xades.properties;

import de.dalrefen.xadestoolbox.xml.signature.exception.XMLSignatureException;
import de.dalrefen.xadestoolbox.xml.xades.XAdESElement;

import java.util.Arrays;
import java.util.List;

import javax.xml.XMLConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The xades:QualifyingProperties element of a signature.
 */
public class QualifyingProperties extends XAdESElement {

	private static final List<String> TAG_ORDER = Arrays.asList(_TAG_SIGNED_PROPERTIES,
			_TAG_UNSIGNED_PROPERTIES);

	/**
	 * Wrap a parsed xades:QualifyingProperties element.
	 *
	 * @param elem
	 *            the element to wrap
	 */
	public QualifyingProperties(final Element elem) {
		super(elem);
	}

	/**
	 * Create new qualifying properties for the signature with the given Id.
	 *
	 * @param doc
	 *            the document that owns the new element
	 * @param signedProperties
	 *            the signed properties to hold
	 * @param signatureId
	 *            the Id of the ds:Signature these properties qualify
	 * @throws XMLSignatureException
	 *             if the child cannot be inserted
	 */
	public QualifyingProperties(final Document doc, final SignedProperties signedProperties,
			final String signatureId) throws XMLSignatureException {
		super(createXAdESElement(doc, _TAG_QUALIFYING_PROPERTIES));
		this.element.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI,
				XMLConstants.XMLNS_ATTRIBUTE + ":" + _PREFIX_XADES, _NS_XADES_1_3_2);
		this.element.setAttribute(_ATT_TARGET, "#" + signatureId);
		addChildElement(signedProperties);
	}

	@Override
	protected List<String> getTagOrder() {
		return TAG_ORDER;
	}

	/**
	 * @return the unsigned properties, or null if there are none
	 */
	public UnsignedProperties getUnsignedProperties() {
		final Element unsigned = getSingleChild(_TAG_UNSIGNED_PROPERTIES);
		return unsigned == null ? null : new UnsignedProperties(unsigned);
	}
}
