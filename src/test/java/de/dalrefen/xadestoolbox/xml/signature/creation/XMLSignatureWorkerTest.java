package de.dalrefen.xadestoolbox.xml.signature.creation;

import static de.dalrefen.xadestoolbox.xml.signature.TestSigner.parse;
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

class XMLSignatureWorkerTest {

	private static final String XADES = "http://uri.etsi.org/01903/v1.3.2#";
	private static final String DS = "http://www.w3.org/2000/09/xmldsig#";

	@TempDir
	Path dir;

	private File file(final String name, final String content) throws Exception {
		return Files.write(dir.resolve(name), content.getBytes(StandardCharsets.UTF_8)).toFile();
	}

	private static Property property(final Property.Identifier identifier, final String value) {
		return new ByteProperty(identifier, value.getBytes(StandardCharsets.UTF_8));
	}

	/** Inputs with a SigningTime, which the verifier asks of every XAdES signature. */
	private static SignOptionalInputs inputs(final SignaturePlacement placement,
			final de.dalrefen.ecardmodel.model.SignatureForm form, final List<IncludeObject> includes) {
		return new SignOptionalInputs(includes, placement, form, new Properties(Collections.singletonList(
				property(Property.Identifier.SigningTime, "2026-12-18T10:00:00Z"))), null);
	}

	private static XMLVerifyResult verify(final String xml, final SignatureForm form) throws Exception {
		return new XMLVerifyWorker().verifyXMLSignatureDocument(parse(xml), form);
	}

	private static void assertValid(final XMLVerifyResult result) {
		assertTrue(result.isResultValid(), result.toString());
		assertEquals(XMLVerifyResult.SIGNAL_GREEN, result.getMathCheckSignal());
	}

	@Test
	void envelopedSignaturesVerify() throws Exception {
		final File xml = file("doc.xml", "<order><item>1</item><total>5</total></order>");
		final List<SignaturePlacement> placements = Arrays.asList(
				new SignaturePlacementXPathFirstChildOf("doc", true, "/*"),
				new SignaturePlacementXPathAfter("doc", true, "/order/total"));
		for (final SignaturePlacement placement : placements) {
			final String signed = sign(Collections.singletonList(new InputDocument("doc", null, null, xml)),
					inputs(placement, de.dalrefen.ecardmodel.model.SignatureForm.BES, null));
			assertValid(verify(signed, SignatureForm.BES));
			assertEquals("order", parse(signed).getDocumentElement().getLocalName());
		}
		final Document inline = parse("<note>hello</note>");
		final String signed = sign(Collections.singletonList(new InlineXMLInputDocument("doc", "", null, inline)),
				inputs(placements.get(0), de.dalrefen.ecardmodel.model.SignatureForm.BES, null));
		assertValid(verify(signed, SignatureForm.BES));
	}
}
