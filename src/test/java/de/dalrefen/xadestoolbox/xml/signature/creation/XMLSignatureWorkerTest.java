/*
 * Signs sample documents with XMLSignatureWorker through TestSigner, then verifies the output with
 * XMLVerifyWorker or inspects its DOM. Each test writes its inputs into a JUnit temporary
 * directory, signs them, parses the output back and checks both its element layout and the
 * verifier's verdict. The cases cover enveloped, detached and enveloping placement, the order of
 * signed properties, form T time-stamps including a second signature over a signed document,
 * digest manifests, plain signatures without a form, and inputs that must be refused.
 */
package de.dalrefen.xadestoolbox.xml.signature.creation;

import static de.dalrefen.xadestoolbox.xml.signature.TestSigner.parse;
import static de.dalrefen.xadestoolbox.xml.signature.TestSigner.reasons;
import static de.dalrefen.xadestoolbox.xml.signature.TestSigner.sign;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalrefen.ecard.ECardTimeStampSupplier;
import de.dalrefen.ecardmodel.model.ByteProperty;
import de.dalrefen.ecardmodel.model.DigestManifest;
import de.dalrefen.ecardmodel.model.DocumentBase;
import de.dalrefen.ecardmodel.model.IncludeObject;
import de.dalrefen.ecardmodel.model.InlineXMLInputDocument;
import de.dalrefen.ecardmodel.model.InputDocument;
import de.dalrefen.ecardmodel.model.Properties;
import de.dalrefen.ecardmodel.model.Property;
import de.dalrefen.ecardmodel.model.SignOptionalInputs;
import de.dalrefen.ecardmodel.model.SignaturePlacement;
import de.dalrefen.ecardmodel.model.SignaturePlacementXPathAfter;
import de.dalrefen.ecardmodel.model.SignaturePlacementXPathFirstChildOf;
import de.dalrefen.xadestoolbox.xml.signature.SignatureForm;
import de.dalrefen.xadestoolbox.xml.signature.TestSigner;
import de.dalrefen.xadestoolbox.xml.signature.creation.exception.XMLSignatureCreationException;
import de.dalrefen.xadestoolbox.xml.signature.exception.XMLSignatureException;
import de.dalrefen.xadestoolbox.xml.signature.verification.XMLVerifyDetail;
import de.dalrefen.xadestoolbox.xml.signature.verification.XMLVerifyResult;
import de.dalrefen.xadestoolbox.xml.signature.verification.XMLVerifyWorker;
import de.dalrefen.xadestoolbox.xml.xades.XAdESValidationReason;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class XMLSignatureWorkerTest {

	/**
	 * Output elements are looked up by these namespace URIs plus a local name, so any prefix the
	 * worker picks still matches.
	 */
	private static final String XADES = "http://uri.etsi.org/01903/v1.3.2#";
	private static final String DS = "http://www.w3.org/2000/09/xmldsig#";

	/**
	 * JUnit gives each test a fresh directory. file() writes inputs there, and the detached test
	 * resolves reference URIs against it.
	 */
	@TempDir
	Path dir;

	/**
	 * The content is written as UTF-8 and returned as a File, the shape that InputDocument takes.
	 */
	private File file(final String name, final String content) throws Exception {
		return Files.write(dir.resolve(name), content.getBytes(StandardCharsets.UTF_8)).toFile();
	}

	private static Property property(final Property.Identifier identifier, final String value) {
		return new ByteProperty(identifier, value.getBytes(StandardCharsets.UTF_8));
	}

	/** Inputs with a SigningTime, which the verifier asks of every XAdES signature. */
	private static SignOptionalInputs inputs(final SignaturePlacement placement,
			final de.dalrefen.ecardmodel.model.SignatureForm form, final List<IncludeObject> includes) {
		// The fifth argument is the list of digest manifests, left null here. The digest-manifest
		// test fills that position.
		return new SignOptionalInputs(includes, placement, form, new Properties(Collections.singletonList(
				property(Property.Identifier.SigningTime, "2026-12-18T10:00:00Z"))), null);
	}

	private static XMLVerifyResult verify(final String xml, final SignatureForm form) throws Exception {
		return new XMLVerifyWorker().verifyXMLSignatureDocument(parse(xml), form);
	}

	/**
	 * A valid overall result is not enough. The mathematical check must also signal green, and the
	 * result's text becomes the failure message.
	 */
	private static void assertValid(final XMLVerifyResult result) {
		assertTrue(result.isResultValid(), result.toString());
		assertEquals(XMLVerifyResult.SIGNAL_GREEN, result.getMathCheckSignal());
	}

	/**
	 * This is the ecardmodel SignatureForm that the signing inputs take. It is distinct from this
	 * package's SignatureForm, which the verifier takes.
	 */
	private static final de.dalrefen.ecardmodel.model.SignatureForm BES = de.dalrefen.ecardmodel.model.SignatureForm.BES;

	@Test
	void envelopedSignaturesVerify() throws Exception {
		// The root has two children, so a signature placed after /order/item can be seen landing
		// between them.
		final File xml = file("doc.xml", "<order><item>1</item><total>5</total></order>");
		final String first = sign(Collections.singletonList(new InputDocument("doc", null, null, xml)),
				inputs(new SignaturePlacementXPathFirstChildOf("doc", true, "/*"), BES, null));
		assertValid(verify(first, SignatureForm.BES));
		final Document firstDocument = parse(first);
		// Because the input holds no whitespace nodes, the first child of the root element must be
		// the ds:Signature itself.
		assertEquals(firstDocument.getElementsByTagNameNS(DS, "Signature").item(0),
				firstDocument.getDocumentElement().getFirstChild());

		// XPathAfter on /order/item inserts the signature as the next sibling of item, so the
		// root's children read item, Signature, total.
		final String after = sign(Collections.singletonList(new InputDocument("doc", null, null, xml)),
				inputs(new SignaturePlacementXPathAfter("doc", true, "/order/item"), BES, null));
		assertValid(verify(after, SignatureForm.BES));
		final Node item = parse(after).getDocumentElement().getFirstChild();
		assertEquals("Signature", item.getNextSibling().getLocalName());
		assertEquals("total", item.getNextSibling().getNextSibling().getLocalName());

		// The same first-child placement, but for a DOM document given inline instead of a file.
		final Document inline = parse("<note>hello</note>");
		final String inlineSigned = sign(Collections.singletonList(new InlineXMLInputDocument("doc", "", null, inline)),
				inputs(new SignaturePlacementXPathFirstChildOf("doc", true, "/*"), BES, null));
		assertValid(verify(inlineSigned, SignatureForm.BES));
	}

	@Test
	void detachedSignatureVerifiesWithItsContent() throws Exception {
		final File data = file("data.txt", "<data>42</data>");
		// With no placement the signature is detached. It references data.txt, so the verifier
		// must fetch that content on its own.
		final String signed = sign(Collections.singletonList(new InputDocument("doc", "data.txt", null, data)),
				inputs(null, BES, null));
		final XMLVerifyWorker verifier = new XMLVerifyWorker();
		// The verifier fetches referenced content through this resolver, which maps the URI onto
		// the temporary directory. The IOException is wrapped because the lambda cannot throw
		// checked exceptions.
		verifier.setContentResolver(uri -> {
			try {
				return new FileInputStream(dir.resolve(uri).toFile());
			} catch (final java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		});
		assertValid(verifier.verifyXMLSignatureDocument(parse(signed), SignatureForm.BES));
	}

	@Test
	void envelopingSignatureHoldsTheDocumentAndTheStylesheetInstruction() throws Exception {
		// Placement is null and the four documents are included through IncludeObject, which makes
		// the signature enveloping.
		final Document stylesheet = parse("<xsl:stylesheet xmlns:xsl='http://www.w3.org/1999/XSL/Transform' version='1.0'/>");
		// elements in no namespace, at the root and under a namespaced root
		final String signed = sign(Arrays.asList(
				new InlineXMLInputDocument("style", null, "application/xslt+xml", stylesheet),
				new InlineXMLInputDocument("letter", null, null, parse("<letter><p>first</p></letter>")),
				new InlineXMLInputDocument("annex", null, null, parse("<annex><p>second</p></annex>")),
				new InlineXMLInputDocument("cover", null, null, parse("<x:cover xmlns:x='urn:x'><p>third</p></x:cover>"))),
				inputs(null, BES, Arrays.asList(new IncludeObject("style", true), new IncludeObject("letter", true),
						new IncludeObject("annex", false), new IncludeObject("cover", true))));
		final Document document = parse(signed);
		// The document with type application/xslt+xml is expected to yield an xml-stylesheet
		// processing instruction as the output's first node, while its stylesheet element becomes
		// the first child of the first ds:Object.
		assertEquals("xml-stylesheet", document.getFirstChild().getNodeName());
		final Element object = (Element) document.getElementsByTagNameNS(DS, "Object").item(0);
		assertEquals("stylesheet", object.getFirstChild().getLocalName());
		// The generated Id of the Object is expected to begin with an underscore.
		assertTrue(object.getAttribute("Id").startsWith("_"));
		assertValid(verify(signed, SignatureForm.BES));
	}

	@Test
	void signedPropertiesStandInXAdESOrderAndAreRead() throws Exception {
		final File xml = file("doc.xml", "<order/>");
		// The properties are given in a different order from the one expected in the output.
		final Properties properties = new Properties(Arrays.asList(
				property(Property.Identifier.SignatureProductionPlace, "Berlin"),
				property(Property.Identifier.DataObjectFormat, "text/xml"),
				property(Property.Identifier.SigningTime, "2026-12-18T10:00:00Z")));
		final String signed = sign(Collections.singletonList(new InputDocument("doc", null, null, xml)),
				new SignOptionalInputs(null, new SignaturePlacementXPathFirstChildOf("doc", true, "/*"), BES, properties, null));
		final Element ssp = (Element) parse(signed).getElementsByTagNameNS(XADES, "SignedSignatureProperties").item(0);
		final StringBuilder order = new StringBuilder();
		for (Node child = ssp.getFirstChild(); child != null; child = child.getNextSibling()) {
			order.append(child.getLocalName()).append(' ');
		}
		// The output follows a fixed order, not the input order. SigningCertificate is added by
		// the worker without being asked for, and DataObjectFormat does not appear under
		// SignedSignatureProperties.
		assertEquals("SigningTime SigningCertificate SignatureProductionPlace ", order.toString());

		final XMLVerifyResult result = verify(signed, SignatureForm.BES);
		assertValid(result);
		// The verifier is expected to return the SigningTime text parsed as an xsd:dateTime.
		assertEquals(javax.xml.bind.DatatypeConverter.parseDateTime("2026-12-18T10:00:00Z").getTime(), result.getSigningTime());
		assertEquals("Berlin", result.getProductionPlace().getElement().getTextContent());
		// A DataObjectFormat of text/xml for an XML document must not raise
		// DATAOBJECTFORMAT_INVALID as an error.
		assertFalse(reasons(result, XMLVerifyDetail.Type.ERROR).contains(XAdESValidationReason.DATAOBJECTFORMAT_INVALID));
	}

	@Test
	void formTCarriesAVerifiedTimeStamp() throws Exception {
		final File xml = file("doc.xml", "<order/>");
		final List<DocumentBase> documents = Collections.singletonList(new InputDocument("doc", null, null, xml));
		final SignOptionalInputs inputs = inputs(new SignaturePlacementXPathFirstChildOf("doc", true, "/*"),
				de.dalrefen.ecardmodel.model.SignatureForm.T, null);
		final XMLSignatureWorker worker = new XMLSignatureWorker();
		// Form T needs a time-stamp supplier on the worker.
		worker.setTimestampSupplier(new ECardTimeStampSupplier());
		final String signed = sign(worker, documents, inputs);

		final Element qualifying = (Element) parse(signed).getElementsByTagNameNS(XADES, "QualifyingProperties").item(0);
		// UnsignedProperties must be the last child of QualifyingProperties and must hold exactly
		// one token.
		assertEquals("UnsignedProperties", qualifying.getLastChild().getLocalName());
		assertEquals(1, qualifying.getElementsByTagNameNS(XADES, "EncapsulatedTimeStamp").getLength());
		final XMLVerifyResult result = verify(signed, SignatureForm.T);
		assertValid(result);
		assertTrue(reasons(result, XMLVerifyDetail.Type.OK).contains(XAdESValidationReason.TIME_STAMP_VALID));

		// Signing the already signed output again with the same worker gives two signatures. Each
		// still has one token, so the second signing does not add a token to the first signature.
		final String twice = sign(worker, Collections.singletonList(
				new InputDocument("doc", null, null, file("signed.xml", signed))), inputs);
		final NodeList qualifyings = parse(twice).getElementsByTagNameNS(XADES, "QualifyingProperties");
		assertEquals(2, qualifyings.getLength());
		for (int i = 0; i < 2; i++) {
			assertEquals(1, ((Element) qualifyings.item(i)).getElementsByTagNameNS(XADES, "EncapsulatedTimeStamp").getLength());
		}

		// The two-argument sign uses a new worker with no supplier, and form T is then refused
		// with XMLSignatureCreationException.
		assertThrows(XMLSignatureCreationException.class, () -> sign(documents, inputs));
	}

	@Test
	void digestManifestIsSignedAsManifestInAnObject() throws Exception {
		// The digest of "payload" is computed here and handed over with the algorithm name
		// "sha-256".
		final byte[] digest = MessageDigest.getInstance("SHA-256").digest("payload".getBytes(StandardCharsets.UTF_8));
		final String signed = sign(Collections.singletonList(new InputDocument("doc", null, null, file("doc.xml", "<a/>"))),
				new SignOptionalInputs(null, new SignaturePlacementXPathFirstChildOf("doc", true, "/*"), null, null,
						Collections.singletonList(new DigestManifest("sha-256", digest))));
		final Element manifest = (Element) parse(signed).getElementsByTagNameNS(DS, "Manifest").item(0);
		assertEquals("Object", manifest.getParentNode().getLocalName());
		// The ds:DigestValue must equal the Base64 form of the given bytes, so the worker writes
		// the supplied digest as it is and does not recompute it.
		assertEquals(java.util.Base64.getEncoder().encodeToString(digest),
				manifest.getElementsByTagNameNS(DS, "DigestValue").item(0).getTextContent());
		// Verified through the overload that takes a list of certificates instead of a form. Only
		// the mathematical check is asserted.
		final XMLVerifyResult result = new XMLVerifyWorker().verifyXMLSignatureDocument(parse(signed),
				Collections.singletonList(TestSigner.CERT));
		assertEquals(XMLVerifyResult.SIGNAL_GREEN, result.getMathCheckSignal());
	}

	@Test
	void withoutSignatureFormThePlainSignatureHasNoQualifyingProperties() throws Exception {
		// A SigningTime property is supplied, yet with form null no QualifyingProperties are
		// written.
		final String signed = sign(Collections.singletonList(new InputDocument("doc", null, null, file("doc.xml", "<a/>"))),
				inputs(new SignaturePlacementXPathFirstChildOf("doc", true, "/*"), null, null));
		assertEquals(0, parse(signed).getElementsByTagNameNS(XADES, "QualifyingProperties").getLength());
		final XMLVerifyResult result = new XMLVerifyWorker().verifyXMLSignatureDocument(parse(signed),
				Collections.singletonList(TestSigner.CERT));
		assertEquals(XMLVerifyResult.SIGNAL_GREEN, result.getMathCheckSignal());
		// Because CERT is in the list passed to the verifier, SIGNATURE_TRUSTED is expected among
		// the OK details.
		assertTrue(reasons(result, XMLVerifyDetail.Type.OK).contains(XAdESValidationReason.SIGNATURE_TRUSTED));
	}

	@Test
	void unknownDocumentOrEmptyPlacementIsRefused() throws Exception {
		final List<DocumentBase> documents = Collections.singletonList(new InputDocument("doc", null, null, file("doc.xml", "<a/>")));
		// Three refusals: an include object naming an unknown document, a placement naming an
		// unknown document, and an XPath that matches nothing.
		assertThrows(XMLSignatureException.class, () -> sign(documents,
				inputs(null, BES, Collections.singletonList(new IncludeObject("other", true)))));
		assertThrows(XMLSignatureException.class, () -> sign(documents,
				inputs(new SignaturePlacementXPathFirstChildOf("other", true, "/*"), BES, null)));
		assertThrows(XMLSignatureException.class, () -> sign(documents,
				inputs(new SignaturePlacementXPathFirstChildOf("doc", true, "/missing"), BES, null)));
	}
}
