/*
 * Wraps the xades:SigningCertificate element. A new one holds a single xades:Cert with the
 * SHA-256 digest of the signer's certificate and no IssuerSerial, as compliance level B asks.
 */
package de.dalrefen.xadestoolbox.xml.xades.properties.property;

import de.dalrefen.xadestoolbox.xml.xades.XAdESElement;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The xades:SigningCertificate property.
 */
public class SigningCertificate extends XAdESElement {

	/**
	 * Wrap a parsed xades:SigningCertificate element.
	 *
	 * @param elem
	 *            the element to wrap
	 */
	public SigningCertificate(final Element elem) {
		super(elem);
	}

	/**
	 * Create a new signing certificate reference to the given certificate.
	 *
	 * @param doc
	 *            the document that owns the new element
	 * @param certificate
	 *            the signer's certificate
	 * @throws CertificateEncodingException
	 *             if the certificate cannot be encoded
	 * @throws NoSuchAlgorithmException
	 *             if SHA-256 is not available
	 */
	public SigningCertificate(final Document doc, final X509Certificate certificate)
			throws CertificateEncodingException, NoSuchAlgorithmException {
		super(createXAdESElement(doc, _TAG_SIGNING_CERTIFICATE));
		final Element digestMethod = createDSElement(doc, _TAG_DIGEST_METHOD);
		digestMethod.setAttribute(_ATT_ALGORITHM, _ALGO_URI_SHA256);
		final Element digestValue = createDSElement(doc, _TAG_DIGEST_VALUE);
		digestValue.setTextContent(DatatypeConverter.printBase64Binary(
				MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded())));
		final Element certDigest = createXAdESElement(doc, _TAG_CERT_DIGEST);
		certDigest.appendChild(digestMethod);
		certDigest.appendChild(digestValue);
		final Element cert = createXAdESElement(doc, _TAG_CERT);
		cert.appendChild(certDigest);
		appendChild(cert);
	}

	/**
	 * @return the xades:Cert entries, maybe empty, never null
	 */
	public List<Cert> getCerts() {
		final List<Cert> result = new ArrayList<>();
		for (final Element child : getChildren(_TAG_CERT)) {
			result.add(new Cert(child));
		}
		return result;
	}
}
