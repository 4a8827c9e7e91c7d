/*
 * Wraps the xades:SignedSignatureProperties element: signing time, signing certificate, policy,
 * production place and signer role, kept in the order of the XAdES content model whatever order
 * they are added in.
 */
package de.dalrefen.xadestoolbox.xml.xades.properties;

import de.dalrefen.xadestoolbox.xml.signature.exception.XMLSignatureException;
import de.dalrefen.xadestoolbox.xml.xades.XAdESElement;
import de.dalrefen.xadestoolbox.xml.xades.properties.property.SignaturePolicyIdentifier;
import de.dalrefen.xadestoolbox.xml.xades.properties.property.SignatureProductionPlace;
import de.dalrefen.xadestoolbox.xml.xades.properties.property.SignerRole;
import de.dalrefen.xadestoolbox.xml.xades.properties.property.SigningCertificate;
import de.dalrefen.xadestoolbox.xml.xades.properties.property.SigningTime;

import java.text.ParseException;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The xades:SignedSignatureProperties element of a signature.
 */
public class SignedSignatureProperties extends XAdESElement {

	private static final List<String> TAG_ORDER = Arrays.asList(_TAG_SIGNINGTIME,
			_TAG_SIGNING_CERTIFICATE, _TAG_SIGNATURE_POLICY_IDENTIFIER,
			_TAG_SIGNATURE_PRODUCTION_PLACE, _TAG_SIGNER_ROLE);

	/**
	 * Wrap a parsed xades:SignedSignatureProperties element.
	 *
	 * @param elem
	 *            the element to wrap
	 */
	public SignedSignatureProperties(final Element elem) {
		super(elem);
	}

	/**
	 * Create new signed signature properties; null parts are left out.
	 *
	 * @param doc
	 *            the document that owns the new element
	 * @param signingTime
	 *            the signing time, may be null
	 * @param signingCertificate
	 *            the signing certificate reference, may be null
	 * @param signaturePolicyIdentifier
	 *            the signature policy, may be null
	 * @param signatureProductionPlace
	 *            the production place, may be null
	 * @throws XMLSignatureException
	 *             if a child cannot be inserted
	 */
	public SignedSignatureProperties(final Document doc, final SigningTime signingTime,
			final SigningCertificate signingCertificate,
			final SignaturePolicyIdentifier signaturePolicyIdentifier,
			final SignatureProductionPlace signatureProductionPlace) throws XMLSignatureException {
		super(createXAdESElement(doc, _TAG_SIGNED_SIGNATURE_PROPERTIES));
		for (final XAdESElement child : Arrays.asList(signingTime, signingCertificate,
				signaturePolicyIdentifier, signatureProductionPlace)) {
			if (child != null) {
				addChildElement(child);
			}
		}
	}

	@Override
	protected List<String> getTagOrder() {
		return TAG_ORDER;
	}

	/**
	 * Add the signing time at its place in the content model.
	 *
	 * @param signingTime
	 *            the signing time to add
	 * @throws XMLSignatureException
	 *             if the child cannot be inserted
	 */
	public void addSigningTime(final SigningTime signingTime) throws XMLSignatureException {
		addChildElement(signingTime);
	}

	/**
	 * Add the production place at its place in the content model.
	 *
	 * @param signatureProductionPlace
	 *            the production place to add
	 * @throws XMLSignatureException
	 *             if the child cannot be inserted
	 */
	public void addSignatureProductionPlace(final SignatureProductionPlace signatureProductionPlace)
			throws XMLSignatureException {
		addChildElement(signatureProductionPlace);
	}

	/**
	 * @return the signing time, or null if there is none
	 * @throws ParseException
	 *             if the signing time is no valid xsd:dateTime
	 */
	public SigningTime getSigningTime() throws ParseException {
		final Element child = getSingleChild(_TAG_SIGNINGTIME);
		return child == null ? null : new SigningTime(child);
	}

	/**
	 * @return the signing certificate reference, or null if there is none
	 */
	public SigningCertificate getSigningCertificate() {
		final Element child = getSingleChild(_TAG_SIGNING_CERTIFICATE);
		return child == null ? null : new SigningCertificate(child);
	}

	/**
	 * @return the signature policy, or null if there is none
	 */
	public SignaturePolicyIdentifier getSignaturePolicyIdentifier() {
		final Element child = getSingleChild(_TAG_SIGNATURE_POLICY_IDENTIFIER);
		return child == null ? null : new SignaturePolicyIdentifier(child);
	}

	/**
	 * @return the production place, or null if there is none
	 */
	public SignatureProductionPlace getSignatureProductionPlace() {
		final Element child = getSingleChild(_TAG_SIGNATURE_PRODUCTION_PLACE);
		return child == null ? null : new SignatureProductionPlace(child);
	}

	/**
	 * @return the signer role, or null if there is none
	 */
	public SignerRole getSignerRole() {
		final Element child = getSingleChild(_TAG_SIGNER_ROLE);
		return child == null ? null : new SignerRole(child);
	}
}
