/*
 * Checks that XAdESHashGenerator digests an element's inclusive canonical form, with the ds
 * namespace declared in scope, by comparing its result with a JDK SHA-256 digest of a hand-written
 * canonical string.
 */
package de.dalrefen.xadestoolbox.xml.signature.utilsign;

import static de.dalrefen.xadestoolbox.xml.signature.TestSigner.parse;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import de.dalrefen.algorithm_identifier.DigestAlgorithm;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Security;

import org.junit.jupiter.api.Test;

class XAdESHashGeneratorTest {

	@Test
	void hashIsSha256OfTheInclusiveCanonicalFormWithTheDsDeclaration() throws Exception {
		// Namespace declarations come first, sorted by prefix, with the ds one added. Unqualified
		// b sorts before a:c, and &amp; stays escaped in the text.
		final String canonical = "<a:item xmlns:a=\"urn:a\" xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\""
				+ " b=\"2\" a:c=\"1\">x &amp; y</a:item>";
		final byte[] hash = XAdESHashGenerator.generateXAdESHash(
				parse("<a:item a:c='1' b='2' xmlns:a='urn:a'>x &amp; y</a:item>").getDocumentElement(),
				Security.getProvider("SunRsaSign"), DigestAlgorithm.SHA256);
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(canonical.getBytes(StandardCharsets.UTF_8)), hash);
	}
}
