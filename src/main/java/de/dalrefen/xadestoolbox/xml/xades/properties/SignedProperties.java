/*
 * Wraps the xades:SignedProperties element, the part of the qualifying properties that a
 * ds:Reference of the signature covers. Its Id is derived from the signature Id and flagged as
 * an ID attribute, so that the reference "#" + Id resolves while the signature is computed.
 */
package de.dalrefen.xadestoolbox.xml.xades.properties;

import de.dalrefen.xadestoolbox.xml.signature.exception.XMLSignatureException;
import de.dalrefen.xadestoolbox.xml.xades.XAdESElement;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The xades:SignedProperties element of a signature.
 */
public class SignedProperties extends XAdESElement {

	private static final List<String> TAG_ORDER = Arrays.asList(_TAG_SIGNED_SIGNATURE_PROPERTIES,
			_TAG_SIGNED_DATA_OBJECT_PROPERTIES);

	/**
	 * Wrap a parsed xades:SignedProperties element.
	 *
	 * @param elem
	 *            the element to wrap
	 */
	public SignedProperties(final Element elem) {
		super(elem);
	}

	/**
	 * Create new signed properties; null parts are left out.
	 *
	 * @param doc
	 *            the document that owns the new element
	 * @param signedSignatureProperties
	 *            the signed signature properties, may be null
	 * @param signedDataObjectProperties
	 *            the signed data object properties, may be null
	 * @param signatureId
	 *            the Id of the ds:Signature, from which the own Id is derived
	 * @throws XMLSignatureException
	 *             if a child cannot be inserted
	 */
	public SignedProperties(final Document doc,
			final SignedSignatureProperties signedSignatureProperties,
			final SignedDataObjectProperties signedDataObjectProperties, final String signatureId)
			throws XMLSignatureException {
		super(createXAdESElement(doc, _TAG_SIGNED_PROPERTIES));
		this.element.setAttribute(_ATT_ID, signatureId + "-" + _TAG_SIGNED_PROPERTIES);
		this.element.setIdAttribute(_ATT_ID, true);
		if (signedSignatureProperties != null) {
			addChildElement(signedSignatureProperties);
		}
		if (signedDataObjectProperties != null) {
			addChildElement(signedDataObjectProperties);
		}
	}

	@Override
	protected List<String> getTagOrder() {
		return TAG_ORDER;
	}

	/**
	 * @return the signed signature properties, or null if there are none
	 */
	public SignedSignatureProperties getSignedSignatureProperties() {
		final Element child = getSingleChild(_TAG_SIGNED_SIGNATURE_PROPERTIES);
		return child == null ? null : new SignedSignatureProperties(child);
	}

	/**
	 * @return the signed data object properties, or null if there are none
	 */
	public SignedDataObjectProperties getSignedDataObjectProperties() {
		final Element child = getSingleChild(_TAG_SIGNED_DATA_OBJECT_PROPERTIES);
		return child == null ? null : new SignedDataObjectProperties(child);
	}
}
