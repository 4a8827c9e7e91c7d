/*
 * Test helper: RSA keys with certificates made by BouncyCastle, a KeySupplier over them, and the
 * round trip that every signing test takes: sign with XMLSignatureWorker, parse the output back.
 */
package de.dalrefen.xadestoolbox.xml.signature;

import de.dalrefen.ecard.ECardTimeStampSupplier;
import de.dalrefen.ecard.KeySupplier;
import de.dalrefen.ecardmodel.model.ByteProperty;
import de.dalrefen.ecardmodel.model.DocumentBase;
import de.dalrefen.ecardmodel.model.InlineXMLInputDocument;
import de.dalrefen.ecardmodel.model.Properties;
import de.dalrefen.ecardmodel.model.Property;
import de.dalrefen.ecardmodel.model.SignOptionalInputs;
import de.dalrefen.ecardmodel.model.SignaturePlacementXPathFirstChildOf;
import de.dalrefen.xadestoolbox.xml.signature.creation.XMLSignatureWorker;
import de.dalrefen.xadestoolbox.xml.signature.util.XMLUtils;
import de.dalrefen.xadestoolbox.xml.signature.verification.XMLVerifyDetail;
import de.dalrefen.xadestoolbox.xml.signature.verification.XMLVerifyResult;
import de.dalrefen.xadestoolbox.xml.xades.XAdESValidationReason;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.w3c.dom.Document;

public final class TestSigner {

	/**
	 * The CA pair and certificate are built once when the class loads. CA is self-signed: its
	 * subject and issuer names are the same and it is signed with its own private key.
	 */
	public static final KeyPair CA_KEYS = newKeyPair();
	public static final X509Certificate CA = certificate("CN=Test CA", CA_KEYS, "CN=Test CA", CA_KEYS.getPrivate());
	/**
	 * The signer's pair. keySupplier hands out its private key together with CERT, so a verifier
	 * given CERT can check every signature this helper produces.
	 */
	public static final KeyPair KEYS = newKeyPair();
	/** The signer's certificate, issued by {@link #CA}. */
	public static final X509Certificate CERT = certificate("CN=Test Signer", KEYS, "CN=Test CA", CA_KEYS.getPrivate());

	private TestSigner() {
	}

	/**
	 * Makes a fresh 2048-bit RSA pair. Checked exceptions are wrapped in IllegalStateException so
	 * that the static field initializers above can call this method.
	 */
	public static KeyPair newKeyPair() {
		try {
			final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			return generator.generateKeyPair();
		} catch (final Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Builds a v3 certificate for the subject's public key, signed with SHA256withRSA by
	 * issuerKey. The serial is System.nanoTime(). Validity runs from 60000 ms before now to
	 * 86400000 ms after, that is one minute back and one day ahead, so a certificate is already
	 * valid when it is made.
	 */
	public static X509Certificate certificate(final String subject, final KeyPair keys, final String issuer,
			final PrivateKey issuerKey) {
		try {
			final Date now = new Date();
			return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
					new X500Name(issuer), BigInteger.valueOf(System.nanoTime()), new Date(now.getTime() - 60000),
					new Date(now.getTime() + 86400000L), new X500Name(subject), keys.getPublic())
							.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
		} catch (final Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The algorithm name SHA256withRSA fits the RSA keys from newKeyPair. Each call returns a new
	 * supplier over the same shared KEYS and CERT.
	 */
	public static KeySupplier keySupplier() {
		return new KeySupplier() {
			@Override
			public String getSignatureAlgorithm() {
				return "SHA256withRSA";
			}

			@Override
			public PrivateKey getKey() {
				return KEYS.getPrivate();
			}

			@Override
			public Certificate getCertificate() {
				return CERT;
			}
		};
	}

	/** Sign with a worker of its own and return the written output. */
	public static String sign(final XMLSignatureWorker worker, final List<DocumentBase> documents,
			final SignOptionalInputs inputs) throws Exception {
		// The worker writes the signed document into the buffer, and the bytes are read back as
		// UTF-8 text.
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		worker.sign(documents, inputs, keySupplier(), out);
		return out.toString(StandardCharsets.UTF_8);
	}

	/**
	 * Uses a new worker with no time-stamp supplier, so callers that sign form T must use the
	 * overload that takes a configured worker.
	 */
	public static String sign(final List<DocumentBase> documents, final SignOptionalInputs inputs) throws Exception {
		return sign(new XMLSignatureWorker(), documents, inputs);
	}

	/**
	 * The document {@code <order><item>1</item></order>} signed enveloped in the given form (null for a
	 * plain signature), with the SigningTime 2026-12-18T10:00:00Z and the DataObjectFormat text/xml.
	 */
	public static String signedOrder(final de.dalrefen.ecardmodel.model.SignatureForm form) throws Exception {
		final XMLSignatureWorker worker = new XMLSignatureWorker();
		// Only form T gets a time-stamp supplier. BES and plain signatures are made without one.
		if (form == de.dalrefen.ecardmodel.model.SignatureForm.T) {
			worker.setTimestampSupplier(new ECardTimeStampSupplier());
		}
		// These properties are passed only when a form is given. For form null, properties go in
		// as null, so a plain signature gets no signed properties at all.
		final Properties properties = new Properties(Arrays.asList(
				new ByteProperty(Property.Identifier.SigningTime, "2026-12-18T10:00:00Z".getBytes(StandardCharsets.UTF_8)),
				new ByteProperty(Property.Identifier.DataObjectFormat, "text/xml".getBytes(StandardCharsets.UTF_8))));
		return sign(worker,
				Collections.singletonList(new InlineXMLInputDocument("doc", null, null, parse("<order><item>1</item></order>"))),
				new SignOptionalInputs(null, new SignaturePlacementXPathFirstChildOf("doc", true, "/*"), form,
						form == null ? null : properties, null));
	}

	/**
	 * Turns the UTF-8 bytes of the string into a DOM with the document builder from XMLUtils.
	 */
	public static Document parse(final String xml) throws Exception {
		return XMLUtils.getDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/** The reasons of the result's details of the given type. */
	public static List<XAdESValidationReason> reasons(final XMLVerifyResult result, final XMLVerifyDetail.Type type) {
		// Keeps the order that getDetails returns. The list is empty when the result has no detail
		// of that type.
		final List<XAdESValidationReason> reasons = new ArrayList<>();
		for (final XMLVerifyDetail detail : result.getDetails(type)) {
			reasons.add(detail.getReason());
		}
		return reasons;
	}
}
