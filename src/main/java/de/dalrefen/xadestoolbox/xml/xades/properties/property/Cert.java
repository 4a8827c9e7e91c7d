/*
 * Wraps one xades:Cert entry of the signing certificate: the digest of a certificate and, where
 * present, its issuer and serial number, which are XML-DSig elements.
 */
package de.dalrefen.xadestoolbox.xml.xades.properties.property;

import de.dalrefen.xadestoolbox.xml.xades.XAdESElement;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A xades:Cert entry.
 */
public class Cert extends XAdESElement {

	/**
	 * Wrap a parsed xades:Cert element.
	 *
	 * @param elem
	 *            the element to wrap
	 */
	public Cert(final Element elem) {
		super(elem);
	}

	/**
	 * @return the URI attribute, or null if there is none
	 */
	public String getCertUri() {
		return this.element.hasAttribute(_ATT_URI) ? this.element.getAttribute(_ATT_URI) : null;
	}

	/**
	 * @return the Base64 text of the ds:DigestValue, or null if there is not exactly one
	 */
	public String getDigestValue() {
		return getDSChildValue(_TAG_DIGESTVALUE);
	}

	/**
	 * @return the text of the ds:X509IssuerName, or null if there is not exactly one
	 */
	public String getX509IssuerName() {
		return getDSChildValue(_TAG_X509ISSUERNAME);
	}

	/**
	 * @return the text of the ds:X509SerialNumber, or null if there is not exactly one
	 */
	public String getX509SerialNumber() {
		return getDSChildValue(_TAG_X509SERIALNUMBER);
	}

	private String getDSChildValue(final String tagName) {
		final NodeList nodeList = this.element.getElementsByTagNameNS(_NS_XMLDSIG, tagName);
		return nodeList.getLength() == 1 ? nodeList.item(0).getTextContent() : null;
	}
}
