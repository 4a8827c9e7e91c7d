/*
 * Wraps the xades:DataObjectFormat element, which gives the MIME type of the signed data object
 * that its ObjectReference attribute points at ("#" and the Id of a ds:Reference).
 */
package de.dalrefen.xadestoolbox.xml.xades.properties.property;

import de.dalrefen.xadestoolbox.xml.signature.verification.XMLVerifyDetail;
import de.dalrefen.xadestoolbox.xml.signature.verification.XMLVerifyResult;
import de.dalrefen.xadestoolbox.xml.xades.XAdESElement;
import de.dalrefen.xadestoolbox.xml.xades.XAdESValidationReason;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The xades:DataObjectFormat property.
 */
public class DataObjectFormat extends XAdESElement {

	/**
	 * Wrap a parsed xades:DataObjectFormat element.
	 *
	 * @param elem
	 *            the element to wrap
	 */
	public DataObjectFormat(final Element elem) {
		super(elem);
	}

	/**
	 * Create a new data object format.
	 *
	 * @param doc
	 *            the document that owns the new element
	 * @param referenceId
	 *            the Id of the ds:Reference of the described data object
	 * @param mimeType
	 *            the MIME type of the data object
	 */
	public DataObjectFormat(final Document doc, final String referenceId, final String mimeType) {
		super(createXAdESElement(doc, _TAG_DATA_OBJECT_FORMAT));
		this.element.setAttribute(_ATT_OBJECT_REFERENCE, "#" + referenceId);
		final Element mime = createXAdESElement(doc, _TAG_MIME_TYPE);
		mime.setTextContent(mimeType);
		appendChild(mime);
	}

	/**
	 * @return the MIME type, or null if there is none
	 */
	public String getMimeType() {
		return getSingleChildValue(_TAG_MIME_TYPE);
	}

	/**
	 * @return the ObjectReference attribute, or null if there is none
	 */
	public String getObjectReference() {
		return this.element.hasAttribute(_ATT_OBJECT_REFERENCE)
				? this.element.getAttribute(_ATT_OBJECT_REFERENCE)
				: null;
	}

	/**
	 * Check that the ObjectReference names a ds:Reference of the document; add an error detail to
	 * the result where it does not.
	 *
	 * @param document
	 *            the signed document
	 * @param result
	 *            the verification result receiving the detail
	 */
	public void check(final Document document, final XMLVerifyResult result) {
		final String objectReference = getObjectReference();
		final NodeList references = document.getElementsByTagNameNS(_NS_XMLDSIG, _TAG_REFERENCE);
		for (int i = 0; i < references.getLength(); i++) {
			final Element reference = (Element) references.item(i);
			if (reference.hasAttribute(_ATT_ID)
					&& ("#" + reference.getAttribute(_ATT_ID)).equals(objectReference)) {
				return;
			}
		}
		result.addVerificationDetail(new XMLVerifyDetail(XMLVerifyDetail.Type.ERROR,
				XAdESValidationReason.DATAOBJECTFORMAT_INVALID,
				"ObjectReference names no ds:Reference: " + objectReference));
	}
}
