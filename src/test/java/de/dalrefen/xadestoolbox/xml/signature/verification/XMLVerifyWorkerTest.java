/*
 * Tests XMLVerifyWorker on signatures from TestSigner, most of them altered through DOM edits
 * before verifying. It covers XAdES BES and T forms, plain XML-DSig against trusted certificates,
 * detached content through both resolver kinds, KeyValue-only keys and flagged transforms. Each
 * check reads the outcome through TestSigner.reasons, which filters the result's reasons by Type.
 * The same reason can therefore be asserted under OK in one case and under ERROR in another.
 */
package de.dalrefen.xadestoolbox.xml.signature.verification;

import static de.dalrefen.xadestoolbox.xml.signature.TestSigner.parse;
import static de.dalrefen.xadestoolbox.xml.signature.TestSigner.reasons;
import static de.dalrefen.xadestoolbox.xml.signature.TestSigner.signedOrder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalrefen.ecardmodel.model.ByteProperty;
import de.dalrefen.ecardmodel.model.InputDocument;
import de.dalrefen.ecardmodel.model.Properties;
import de.dalrefen.ecardmodel.model.Property;
import de.dalrefen.ecardmodel.model.SignOptionalInputs;
import de.dalrefen.xadestoolbox.xml.signature.SignatureForm;
import de.dalrefen.xadestoolbox.xml.signature.TestSigner;
import de.dalrefen.xadestoolbox.xml.signature.verification.XMLVerifyDetail.Type;
import de.dalrefen.xadestoolbox.xml.signature.verification.exception.XMLSignatureVerificationException;
import de.dalrefen.xadestoolbox.xml.xades.XAdESValidationReason;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class XMLVerifyWorkerTest {

	/**
	 * XAdES 1.3.2 namespace, used to find qualifying-property elements such as CertDigest and
	 * EncapsulatedTimeStamp.
	 */
	private static final String XADES = "http://uri.etsi.org/01903/v1.3.2#";
	private static final String DS = "http://www.w3.org/2000/09/xmldsig#";

	@TempDir
	Path dir;

	/**
	 * Returns the first match in document order, or null when nothing matches. A null namespace
	 * selects elements that have no namespace, such as the unqualified item element.
	 */
	private static Element first(final Document document, final String namespace, final String localName) {
		return (Element) document.getElementsByTagNameNS(namespace, localName).item(0);
	}

	/**
	 * Uses a new worker per call, so no content resolver is set and detached references stay
	 * unresolved.
	 */
	private static XMLVerifyResult verify(final Document document, final SignatureForm form) throws Exception {
		return new XMLVerifyWorker().verifyXMLSignatureDocument(document, form);
	}

	/**
	 * Writes UTF-8 into the per-test temporary directory. The resolvers below rely on this,
	 * because the signed reference "data.txt" resolves against that directory.
	 */
	private File write(final String name, final String content) throws IOException {
		return Files.write(dir.resolve(name), content.getBytes(StandardCharsets.UTF_8)).toFile();
	}

	/**
	 * Verifies the same signed text once as a parsed Document and once as a file, and expects
	 * identical findings from both entry points.
	 */
	@Test
	void xadesSignatureIsValidAndDescribed() throws Exception {
		final String signed = signedOrder(de.dalrefen.ecardmodel.model.SignatureForm.BES);
		for (final XMLVerifyResult result : List.of(verify(parse(signed), SignatureForm.BES),
				new XMLVerifyWorker().verifyXMLSignatureFile(write("signed.xml", signed), SignatureForm.BES))) {
			assertTrue(result.isResultValid(), result.toString());
			assertTrue(reasons(result, Type.OK).containsAll(List.of(XAdESValidationReason.SIGNATURE_MATH_VALID,
					XAdESValidationReason.CERTIFICATE_HASH_SIGNED)));
			assertEquals(TestSigner.CERT, result.getSigningCertificate());
			// Signing time in epoch milliseconds, as carried in the signed properties.
			assertEquals(1797588000000L, result.getSigningTime().getTime());
			assertEquals("SHA256withRSA", result.getSignatureAlgorithm());
			assertEquals("SHA256", result.getDigestAlgorithm());
			assertEquals("PKCS1", result.getPaddingAlgorithm());
			assertEquals("RSA", result.getCipherAlgorithm());
			assertEquals("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", result.getXMLDSigAlgorithmIdentifier());
		}
	}

	@Test
	void alteredOrUnqualifiedSignaturesAreReported() throws Exception {
		final String signed = signedOrder(de.dalrefen.ecardmodel.model.SignatureForm.BES);

		// Changing only the signed item content keeps the structure intact, so the mismatch shows
		// up in the math check rather than as a parse failure.
		final XMLVerifyResult changedContent = verify(parse(signed.replace("<item>1</item>", "<item>2</item>")),
				SignatureForm.BES);
		assertTrue(reasons(changedContent, Type.ERROR).contains(XAdESValidationReason.SIGNATURE_MATH_INVALID));
		assertEquals(XMLVerifyResult.SIGNAL_RED, changedContent.getMathCheckSignal());

		final Document changedDigest = parse(signed);
		// Overwrites the signing certificate's digest. The signature itself stays intact, so only
		// the hash check turns red.
		first(changedDigest, XADES, "CertDigest").getElementsByTagNameNS(DS, "DigestValue").item(0)
				.setTextContent("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=");
		final XMLVerifyResult wrongHash = verify(changedDigest, SignatureForm.BES);
		assertTrue(reasons(wrongHash, Type.ERROR).contains(XAdESValidationReason.CERTIFICATE_HASH_SIGNED));
		assertEquals(XMLVerifyResult.SIGNAL_RED, wrongHash.getHashCheckSignal());

		// A null form makes TestSigner produce a plain XML-DSig signature without qualifying
		// properties.
		final XMLVerifyResult plain = verify(parse(signedOrder(null)), SignatureForm.BES);
		assertTrue(reasons(plain, Type.ERROR).contains(XAdESValidationReason.PROPERTIES_QUALIFIYING_MISSING));

		final Document twoSignatures = parse(signed);
		// A second, cloned Signature element makes the choice of signature ambiguous, and the
		// worker rejects this with an exception instead of a result.
		twoSignatures.getDocumentElement().appendChild(first(twoSignatures, DS, "Signature").cloneNode(true));
		assertThrows(XMLSignatureVerificationException.class, () -> verify(twoSignatures, SignatureForm.BES));

		final Document repeatedId = parse(signed);
		// Giving another element the SignedProperties Id makes that Id appear twice. The worker
		// then throws rather than resolving the reference to either element.
		first(repeatedId, null, "item").setAttribute("Id", first(repeatedId, XADES, "SignedProperties").getAttribute("Id"));
		assertThrows(XMLSignatureVerificationException.class, () -> verify(repeatedId, SignatureForm.BES));
	}

	@Test
	void timeStampOfTheTFormIsChecked() throws Exception {
		// A BES signature verified as form T lacks the signature time stamp that T requires.
		final XMLVerifyResult bes = verify(parse(signedOrder(de.dalrefen.ecardmodel.model.SignatureForm.BES)),
				SignatureForm.T);
		assertTrue(reasons(bes, Type.ERROR).contains(XAdESValidationReason.NO_XADES_T_FORM));

		final Document garbage = parse(signedOrder(de.dalrefen.ecardmodel.model.SignatureForm.T));
		// Replaces the time stamp token with bytes that are not CMS SignedData.
		first(garbage, XADES, "EncapsulatedTimeStamp").setTextContent("AAECAwQ=");
		final XMLVerifyResult invalid = verify(garbage, SignatureForm.T);
		assertTrue(reasons(invalid, Type.ERROR).contains(XAdESValidationReason.TIME_STAMP_SIGNED_DATA_INVALID));

		final Document valid = parse(signedOrder(de.dalrefen.ecardmodel.model.SignatureForm.T));
		assertTrue(reasons(verify(valid, SignatureForm.T), Type.OK).contains(XAdESValidationReason.TIME_STAMP_VALID));
		// Copies the time stamp from a separately signed T document. The expected mismatch relies
		// on the two signings producing different signature values.
		final Document copied = parse(signedOrder(de.dalrefen.ecardmodel.model.SignatureForm.T));
		first(copied, XADES, "EncapsulatedTimeStamp").setTextContent(
				first(valid, XADES, "EncapsulatedTimeStamp").getTextContent());
		final XMLVerifyResult foreign = verify(copied, SignatureForm.T);
		assertFalse(foreign.isResultValid());
		assertTrue(reasons(foreign, Type.ERROR).contains(XAdESValidationReason.TIME_STAMP_DOES_NOT_MATCH_SIGNATURE));
	}

	@Test
	void detachedContentIsResolvedAndReleased() throws Exception {
		final File data = write("data.txt", "<data>42</data>");
		// Signs the file as detached content, with an explicit signing-time property.
		final String signed = TestSigner.sign(Collections.singletonList(new InputDocument("doc", "data.txt", null, data)),
				new SignOptionalInputs(null, null, de.dalrefen.ecardmodel.model.SignatureForm.BES,
						new Properties(Collections.singletonList(new ByteProperty(Property.Identifier.SigningTime,
								"2026-12-18T10:00:00Z".getBytes(StandardCharsets.UTF_8)))), null));

		final XMLVerifyWorker plainResolver = new XMLVerifyWorker();
		// The lambda opens a new stream on the file for each request and wraps IOException in an
		// unchecked exception. Returning XmlResolvedURIInputStream makes the result record the
		// resolved location next to the original reference.
		plainResolver.setContentResolver(uri -> {
			try {
				return new XmlResolvedURIInputStream(uri, data.toURI().toString(), new FileInputStream(data));
			} catch (final IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		final XMLVerifyResult resolved = plainResolver.verifyXMLSignatureDocument(parse(signed), SignatureForm.BES);
		assertTrue(resolved.isResultValid(), resolved.toString());
		assertEquals("data.txt (resolved to: " + data.toURI() + ")",
				resolved.getDetachedContentDataList().get(0).getReference());

		// A one-element array, so the anonymous handle can record the release call from inside its
		// method.
		final boolean[] released = { false };
		final XMLVerifyWorker handleResolver = new XMLVerifyWorker();
		// getContent throws here, so the result can only be valid if the worker takes the handle
		// path for this resolver type.
		handleResolver.setContentResolver(new XMLExtendedSigContentResolver() {
			@Override
			public DetachedContentHandle getDetachedContentHandle(final String uri) {
				return new DetachedContentHandle() {
					@Override
					public DetachedContentData getData() {
						return new DetachedContentData.SimpleDetachedContentData(uri);
					}

					@Override
					public InputStream getAsStream() throws IOException {
						// Resolves the reference URI against the temporary directory, where
						// data.txt was written.
						return new FileInputStream(dir.resolve(uri).toFile());
					}

					@Override
					public void release() {
						// The assertion below requires the worker to call release on each handle
						// it obtained.
						released[0] = true;
					}
				};
			}

			@Override
			public InputStream getContent(final String uri) {
				throw new UnsupportedOperationException();
			}
		});
		final XMLVerifyResult handled = handleResolver.verifyXMLSignatureDocument(parse(signed), SignatureForm.BES);
		assertTrue(handled.isResultValid(), handled.toString());
		assertTrue(released[0]);
		// The reference carries no "resolved to" suffix, because SimpleDetachedContentData holds
		// only the URI.
		assertEquals("data.txt", handled.getDetachedContentDataList().get(0).getReference());

		// With no resolver set, the detached reference fails with a URI reference error.
		final XMLVerifyResult unresolved = verify(parse(signed), SignatureForm.BES);
		assertTrue(reasons(unresolved, Type.ERROR).contains(XAdESValidationReason.URIReferenceError));

		final XMLVerifyWorker worker = new XMLVerifyWorker();
		final String enveloped = signedOrder(de.dalrefen.ecardmodel.model.SignatureForm.BES);
		// Each of the three hasDetachedContent overloads must agree: true for the detached
		// signature and false for the enveloped one.
		assertTrue(worker.hasDetachedContent(write("detached.xml", signed)));
		assertTrue(worker.hasDetachedContent(new ByteArrayInputStream(signed.getBytes(StandardCharsets.UTF_8))));
		assertTrue(worker.hasDetachedContent(parse(signed)));
		assertFalse(worker.hasDetachedContent(write("enveloped.xml", enveloped)));
		assertFalse(worker.hasDetachedContent(new ByteArrayInputStream(enveloped.getBytes(StandardCharsets.UTF_8))));
		assertFalse(worker.hasDetachedContent(parse(enveloped)));
		final Document withoutUri = parse(enveloped);
		// A Reference without a URI attribute also counts as detached content.
		first(withoutUri, DS, "Reference").removeAttribute("URI");
		assertTrue(worker.hasDetachedContent(withoutUri));
	}

	@Test
	void plainSignatureIsCheckedAgainstTrustedCertificates() throws Exception {
		final String signed = signedOrder(null);
		final XMLVerifyWorker worker = new XMLVerifyWorker();
		// Both the signer's own certificate and its CA certificate count as trust anchors for the
		// same signature.
		for (final List<java.security.cert.X509Certificate> trusted : List.of(List.of(TestSigner.CERT),
				List.of(TestSigner.CA))) {
			final XMLVerifyResult result = worker.verifyXMLSignatureDocument(parse(signed), trusted);
			assertEquals(XMLVerifyResult.SIGNAL_GREEN, result.getMathCheckSignal());
			assertTrue(reasons(result, Type.OK).contains(XAdESValidationReason.SIGNATURE_TRUSTED), result.toString());
		}
		final java.security.KeyPair other = TestSigner.newKeyPair();
		// An unrelated self-signed certificate leaves trust indeterminate rather than failing the
		// verification.
		final XMLVerifyResult untrusted = worker.verifyXMLSignatureFile(write("signed.xml", signed),
				List.of(TestSigner.certificate("CN=Other", other, "CN=Other", other.getPrivate())));
		assertTrue(reasons(untrusted, Type.INDETERMINED).contains(XAdESValidationReason.CERTIFICATE_NOT_TRUSTED));
		// An empty trust list is rejected with an exception.
		assertThrows(XMLSignatureVerificationException.class,
				() -> worker.verifyXMLSignatureDocument(parse(signed), Collections.emptyList()));

		// The provider is passed only to the constructor and is never added to Security. The check
		// shows the worker can use it without global registration.
		final XMLVerifyResult unregisteredProvider = new XMLVerifyWorker(new BouncyCastleProvider())
				.verifyXMLSignatureDocument(parse(signed), List.of(TestSigner.CA));
		assertTrue(reasons(unregisteredProvider, Type.OK).contains(XAdESValidationReason.SIGNATURE_TRUSTED),
				unregisteredProvider.toString());
	}

	/** The signed document with its X509Data replaced by a KeyValue of the signer's RSA key. */
	private static Document withKeyValueOnly(final String signed) throws Exception {
		final Document document = parse(signed);
		// Builds an RSAKeyValue from the signer's public key, with modulus and exponent
		// Base64-encoded from BigInteger.toByteArray.
		final RSAPublicKey key = (RSAPublicKey) TestSigner.KEYS.getPublic();
		final Element keyValue = document.createElementNS(DS, "KeyValue");
		final Element rsaKeyValue = (Element) keyValue.appendChild(document.createElementNS(DS, "RSAKeyValue"));
		rsaKeyValue.appendChild(document.createElementNS(DS, "Modulus"))
				.setTextContent(Base64.getEncoder().encodeToString(key.getModulus().toByteArray()));
		rsaKeyValue.appendChild(document.createElementNS(DS, "Exponent"))
				.setTextContent(Base64.getEncoder().encodeToString(key.getPublicExponent().toByteArray()));
		final Element x509Data = first(document, DS, "X509Data");
		// Swaps the certificate element in place, so KeyInfo keeps its position and only the key
		// form changes.
		x509Data.getParentNode().replaceChild(keyValue, x509Data);
		return document;
	}

	@Test
	void keyValueSignaturesAreComputedAndXAdESMissesTheCertificate() throws Exception {
		// The key comes from KeyValue, so the math check must pass even though no certificate
		// links it to the trusted CA.
		final XMLVerifyResult plain = new XMLVerifyWorker().verifyXMLSignatureDocument(
				withKeyValueOnly(signedOrder(null)), List.of(TestSigner.CA));
		assertEquals(XMLVerifyResult.SIGNAL_GREEN, plain.getMathCheckSignal(), plain.toString());

		final XMLVerifyResult xades = verify(withKeyValueOnly(signedOrder(de.dalrefen.ecardmodel.model.SignatureForm.BES)),
				SignatureForm.BES);
		assertTrue(reasons(xades, Type.OK).contains(XAdESValidationReason.SIGNATURE_MATH_VALID), xades.toString());
		// XAdES BES still needs the signing certificate, so a KeyValue-only signature is
		// math-valid but the result is invalid.
		assertTrue(reasons(xades, Type.ERROR).contains(XAdESValidationReason.CERTIFICATE_MISSING));
		assertFalse(xades.isResultValid());
	}

	@Test
	void riskyTransformsAreReportedAndNotComputed() throws Exception {
		final String signed = signedOrder(de.dalrefen.ecardmodel.model.SignatureForm.BES);

		final Document xpath = parse(signed);
		// Replaces the second Transform in the document with an XPath transform whose expression
		// is "1". The test asserts only that the worker flags the XPath transform.
		final Element xpathTransform = (Element) xpath.getElementsByTagNameNS(DS, "Transform").item(1);
		xpathTransform.setAttribute("Algorithm", "http://www.w3.org/TR/1999/REC-xpath-19991116");
		xpathTransform.appendChild(xpath.createElementNS(DS, "XPath")).setTextContent("1");
		assertTrue(verify(xpath, SignatureForm.BES).isXPATHTransformUsed());

		final Document xslt = parse(signed);
		final Element xsltTransform = (Element) xslt.getElementsByTagNameNS(DS, "Transform").item(1);
		xsltTransform.setAttribute("Algorithm", "http://www.w3.org/TR/1999/REC-xslt-19991116");
		// Imports an empty XSLT 1.0 stylesheet from another parsed document, because a node must
		// belong to the target document before it can be appended.
		xsltTransform.appendChild(xslt.importNode(parse(
				"<xsl:stylesheet xmlns:xsl='http://www.w3.org/1999/XSL/Transform' version='1.0'/>").getDocumentElement(), true));
		assertTrue(verify(xslt, SignatureForm.BES).isXSLTTransformUsed());

		final Document c14n11 = parse(signed);
		// Switches the SignedInfo canonicalization to C14N 1.1.
		first(c14n11, DS, "CanonicalizationMethod").setAttribute("Algorithm", "http://www.w3.org/2006/12/xml-c14n11");
		final XMLVerifyResult result = verify(c14n11, SignatureForm.BES);
		assertTrue(result.isC14N11Used());
		// Compares whole lists, so the exact INDETERMINED reasons and their order are fixed: first
		// the unsupported C14N 1.1, then the undecided math check.
		assertEquals(List.of(XAdESValidationReason.C14N11NOTSUPPORTED, XAdESValidationReason.SIGNATURE_MATH_INDETERMINED),
				reasons(result, Type.INDETERMINED));
		assertFalse(reasons(result, Type.OK).contains(XAdESValidationReason.SIGNATURE_MATH_VALID));
	}
}
