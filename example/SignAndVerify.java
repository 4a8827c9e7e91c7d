/*
 * Example: signs an XML file with a key from a PKCS#12 key store as an enveloped XAdES-T
 * signature (with SigningTime and DataObjectFormat properties and a signature time-stamp),
 * writes the signed file, verifies it again and prints the verification result.
 *
 * Run with Java's single-file source launch against the built classes and the dependencies:
 *   java -cp target/classes:$(cat target/classpath.txt) example/SignAndVerify.java \
 *       keystore.p12 password input.xml signed.xml
 * Exits with status 1 when the verification result is not valid, 2 on missing arguments.
 */

import de.dalrefen.ecard.ECardTimeStampSupplier;
import de.dalrefen.ecard.KeySupplier;
import de.dalrefen.ecardmodel.model.ByteProperty;
import de.dalrefen.ecardmodel.model.DocumentBase;
import de.dalrefen.ecardmodel.model.InputDocument;
import de.dalrefen.ecardmodel.model.Properties;
import de.dalrefen.ecardmodel.model.Property;
import de.dalrefen.ecardmodel.model.SignOptionalInputs;
import de.dalrefen.ecardmodel.model.SignatureForm;
import de.dalrefen.ecardmodel.model.SignaturePlacementXPathFirstChildOf;
import de.dalrefen.xadestoolbox.xml.signature.creation.XMLSignatureWorker;
import de.dalrefen.xadestoolbox.xml.signature.verification.XMLVerifyResult;
import de.dalrefen.xadestoolbox.xml.signature.verification.XMLVerifyWorker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Signs an XML file enveloped as XAdES-T with the first key entry of a PKCS#12 key store, then
 * verifies the signed file and prints the result.
 */
public class SignAndVerify {

	public static void main(final String[] args) throws Exception {
		if (args.length != 4) {
			System.err.println("usage: SignAndVerify <keystore.p12> <password> <input.xml> <output.xml>");
			System.exit(2);
		}
		final char[] password = args[1].toCharArray();
		final File input = new File(args[2]);
		final File output = new File(args[3]);

		// Load the key store and take its first key entry.
		final KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(args[0])) {
			keyStore.load(in, password);
		}
		String alias = null;
		for (final String candidate : Collections.list(keyStore.aliases())) {
			if (keyStore.isKeyEntry(candidate)) {
				alias = candidate;
				break;
			}
		}
		if (alias == null) {
			throw new IllegalArgumentException("No key entry in " + args[0]);
		}
		final PrivateKey key = (PrivateKey) keyStore.getKey(alias, password);
		final Certificate certificate = keyStore.getCertificate(alias);
		final KeySupplier keySupplier = new KeySupplier() {
			@Override
			public String getSignatureAlgorithm() {
				return "SHA256withRSA";
			}

			@Override
			public PrivateKey getKey() {
				return key;
			}

			@Override
			public Certificate getCertificate() {
				return certificate;
			}
		};

		// The sign request: the file, signed enveloped into its root element as XAdES-T.
		final String id = "doc";
		final List<DocumentBase> documents = Collections.singletonList(new InputDocument(id, null, null, input));
		final String signingTime = DateTimeFormatter.ISO_INSTANT.format(Instant.now().truncatedTo(ChronoUnit.SECONDS));
		final Properties properties = new Properties(Arrays.asList(
				new ByteProperty(Property.Identifier.SigningTime, signingTime.getBytes(StandardCharsets.UTF_8)),
				new ByteProperty(Property.Identifier.DataObjectFormat, "text/xml".getBytes(StandardCharsets.UTF_8))));
		final SignOptionalInputs inputs = new SignOptionalInputs(null,
				new SignaturePlacementXPathFirstChildOf(id, true, "/*"), SignatureForm.T, properties, null);

		final XMLSignatureWorker signer = new XMLSignatureWorker();
		signer.setTimestampSupplier(new ECardTimeStampSupplier());
		try (OutputStream out = new FileOutputStream(output)) {
			signer.sign(documents, inputs, keySupplier, out);
		}
		System.out.println("Signed " + input + " into " + output);

		// Verify the written file against form T.
		final XMLVerifyResult result = new XMLVerifyWorker().verifyXMLSignatureFile(output,
				de.dalrefen.xadestoolbox.xml.signature.SignatureForm.T);
		System.out.println(result);
		System.out.println("Valid: " + result.isResultValid());
		System.out.println("Compliance level: " + result.getComplianceLevel());
		if (!result.isResultValid()) {
			System.exit(1);
		}
	}
}
