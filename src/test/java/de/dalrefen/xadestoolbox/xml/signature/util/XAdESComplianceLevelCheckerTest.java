/*
 * Tests XAdESComplianceLevelChecker on signatures made by TestSigner.signedOrder. It covers the
 * level reported for forms T, BES and none, one failure for each level-B rule after a targeted DOM
 * edit, the one-token rule of level T, and two signatures in one document that each keep their own
 * level. A broken signature is made by parsing good output and editing it before the verifier
 * builds the facade. The canonicalization rule, which such an edit cannot reach, is broken through
 * proxies instead.
 */
package de.dalrefen.xadestoolbox.xml.signature.util;

import static de.dalrefen.xadestoolbox.xml.signature.TestSigner.parse;
import static de.dalrefen.xadestoolbox.xml.signature.TestSigner.signedOrder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalrefen.xadestoolbox.xml.signature.ComplianceLevel;
import de.dalrefen.xadestoolbox.xml.signature.ComplianceLevelException;
import de.dalrefen.xadestoolbox.xml.signature.SignatureForm;
import de.dalrefen.xadestoolbox.xml.signature.TestSigner;
import de.dalrefen.xadestoolbox.xml.signature.verification.XMLVerifyResult;
import de.dalrefen.xadestoolbox.xml.signature.verification.XMLVerifyWorker;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.function.Consumer;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class XAdESComplianceLevelCheckerTest {

	private static final String XADES = "http://uri.etsi.org/01903/v1.3.2#";
	private static final String DS = "http://www.w3.org/2000/09/xmldsig#";

	private static Element first(final Document document, final String namespace, final String localName) {
		return (Element) document.getElementsByTagNameNS(namespace, localName).item(0);
	}

	/**
	 * The facade comes from verifying the document as form BES. The checker is then called on it
	 * directly.
	 */
	private static XMLSignatureFacade facade(final Document document) throws Exception {
		return new XMLVerifyWorker().verifyXMLSignatureDocument(document, SignatureForm.BES).getSignatureFacade();
	}

	/** Asserts that the signed order, changed as given, fails level B at the given rule. */
	private static void assertBreaks(final String rule, final String signed, final Consumer<Document> change)
			throws Exception {
		final Document document = parse(signed);
		change.accept(document);
		final XMLSignatureFacade facade = facade(document);
		final String message = assertThrows(ComplianceLevelException.class,
				() -> XAdESComplianceLevelChecker.isComplianceLevel_B(facade)).getMessage();
		// Both the prefix and a trailing space are checked. For rule "6.3.1" the message must
		// begin "ComplianceLevel_B 6.3.1 ", so a rule such as 6.3.10 would not pass for it.
		assertTrue(message.startsWith("ComplianceLevel_B " + rule + " "), message);
		// A failed level-B check leaves the facade at level NONE.
		assertEquals(ComplianceLevel.NONE, facade.getComplianceLevel());
	}

	@SuppressWarnings("unchecked")
	private static <T> T replacing(final Class<T> type, final T target, final String method, final Object value) {
		// Calls to the method with the given name return value, and every other call goes to
		// target. Matching is by name only, so all overloads of that name are replaced.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, called, args) -> called.getName().equals(method) ? value : called.invoke(target, args));
	}

	@Test
	void levelFollowsTheSignatureForm() throws Exception {
		final XMLVerifyResult t = new XMLVerifyWorker().verifyXMLSignatureDocument(
				parse(signedOrder(de.dalrefen.ecardmodel.model.SignatureForm.T)), SignatureForm.T);
		assertEquals(ComplianceLevel.T, t.getComplianceLevel());
		assertEquals(ComplianceLevel.T, t.getSignatureFacade().getComplianceLevel());
		final XMLSignatureFacade bes = facade(parse(signedOrder(de.dalrefen.ecardmodel.model.SignatureForm.BES)));
		assertEquals(ComplianceLevel.B, bes.getComplianceLevel());
		assertEquals(ComplianceLevel.NONE, facade(parse(signedOrder(null))).getComplianceLevel());
	}

	@Test
	void eachRuleOfLevelBFailsOnASignatureThatBreaksIt() throws Exception {
		final String signed = signedOrder(de.dalrefen.ecardmodel.model.SignatureForm.BES);
		// A plain signature has no XAdES properties and fails rule 6.1 without any edit.
		assertBreaks("6.1", signedOrder(null), document -> { });
		assertBreaks("6.2.1", signed, document -> {
			final Element certificate = first(document, DS, "X509Certificate");
			certificate.getParentNode().removeChild(certificate);
		});
		assertBreaks("6.2.3", signed, document -> {
			// item(1) is the second ds:Reference in document order. Removing it breaks rule 6.2.3.
			final Element reference = (Element) document.getElementsByTagNameNS(DS, "Reference").item(1);
			reference.getParentNode().removeChild(reference);
		});
		// Rule 6.3.1 is broken three ways: a URI on xades:Cert, an issuer name under it, and a
		// CertDigest without its last child. That last child is DigestValue, since the
		// SigningCertificate constructor appends DigestMethod first.
		assertBreaks("6.3.1", signed, document -> first(document, XADES, "Cert").setAttribute("URI", "cert.der"));
		assertBreaks("6.3.1", signed, document -> first(document, XADES, "Cert")
				.appendChild(document.createElementNS(DS, "X509IssuerName")).setTextContent("CN=Test CA"));
		assertBreaks("6.3.1", signed, document -> {
			first(document, XADES, "CertDigest").removeChild(first(document, XADES, "CertDigest").getLastChild());
		});
		// A dateTime without a time zone and text that is no date both break rule 6.3.2.
		assertBreaks("6.3.2", signed, document -> first(document, XADES, "SigningTime").setTextContent("2026-12-18T10:00:00"));
		assertBreaks("6.3.2", signed, document -> first(document, XADES, "SigningTime").setTextContent("yesterday"));
		// A DataObjectFormat without ObjectReference, or without MimeType, breaks rule 6.3.3.
		assertBreaks("6.3.3", signed, document -> first(document, XADES, "DataObjectFormat").removeAttribute("ObjectReference"));
		assertBreaks("6.3.3", signed, document -> {
			final Element mimeType = first(document, XADES, "MimeType");
			mimeType.getParentNode().removeChild(mimeType);
		});

		final XMLSignatureFacade good = facade(parse(signed));
		final XMLSignature signature = good.getXMLSignature();
		final SignedInfo signedInfo = signature.getSignedInfo();
		// The good signature is wrapped in three proxies. getSignedInfo yields a SignedInfo whose
		// canonicalization method reports "urn:unknown", and the facade built on it must fail rule
		// 6.2.2.
		final CanonicalizationMethod unknown = replacing(CanonicalizationMethod.class,
				signedInfo.getCanonicalizationMethod(), "getAlgorithm", "urn:unknown");
		final XMLSignatureFacade unknownC14N = new XMLSignatureFacade(replacing(XMLSignature.class, signature,
				"getSignedInfo", replacing(SignedInfo.class, signedInfo, "getCanonicalizationMethod", unknown)),
				null, parse(signed));
		assertTrue(assertThrows(ComplianceLevelException.class,
				() -> XAdESComplianceLevelChecker.isComplianceLevel_B(unknownC14N)).getMessage().contains("6.2.2"));
	}

	@Test
	void levelTNeedsExactlyOneTokenPerTimeStamp() throws Exception {
		final Document document = parse(signedOrder(de.dalrefen.ecardmodel.model.SignatureForm.T));
		final Element token = first(document, XADES, "EncapsulatedTimeStamp");
		// The token is cloned into the same time-stamp, so that time-stamp holds two. Level T then
		// fails rule 7, while the facade keeps level B.
		token.getParentNode().appendChild(token.cloneNode(true));
		final XMLSignatureFacade facade = facade(document);
		assertTrue(assertThrows(ComplianceLevelException.class,
				() -> XAdESComplianceLevelChecker.isComplianceLevel_T(facade)).getMessage().contains(" 7 "));
		assertEquals(ComplianceLevel.B, facade.getComplianceLevel());
	}

	@Test
	void eachOfTwoSignaturesInOneDocumentHasItsOwnProperties() throws Exception {
		final Document document = parse(signedOrder(de.dalrefen.ecardmodel.model.SignatureForm.BES));
		// A BES document receives a copy of a form T signature. Each ds:Signature is unmarshalled
		// on its own with the signer's public key, and the levels must come out as B and then T,
		// so the checker reads each signature's own properties.
		document.getDocumentElement().appendChild(document.importNode(
				first(parse(signedOrder(de.dalrefen.ecardmodel.model.SignatureForm.T)), DS, "Signature"), true));
		final NodeList signatures = document.getElementsByTagNameNS(DS, "Signature");
		final ComplianceLevel[] levels = new ComplianceLevel[2];
		for (int i = 0; i < 2; i++) {
			levels[i] = new XMLSignatureFacade(XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(
					new DOMValidateContext(TestSigner.KEYS.getPublic(), signatures.item(i))), null, document)
							.getComplianceLevel();
		}
		assertEquals(List.of(ComplianceLevel.B, ComplianceLevel.T), List.of(levels));
	}
}
