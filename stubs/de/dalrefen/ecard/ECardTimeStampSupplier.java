/*
 * Stand-in for the maker's eCard time-stamp supplier (not available from any registry), which
 * asks a time-stamp authority for RFC 3161 tokens. No authority can be reached here, so this
 * class acts as one itself: it issues real tokens with BouncyCastle, signed by its own key.
 */
package de.dalrefen.ecard;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Collections;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.CertIOException;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.util.CollectionStore;

/**
 * Issues RFC 3161 time-stamp tokens. The tokens are signed with SHA256withRSA by an RSA 2048
 * key and a self-signed certificate (critical extended key usage id-kp-timeStamping) that are
 * made when the supplier is created; the certificate is included in every token.
 */
public class ECardTimeStampSupplier {

	/** Placeholder TSA policy OID; no real time-stamp policy stands behind it. */
	private static final ASN1ObjectIdentifier POLICY = new ASN1ObjectIdentifier("1.2.3.4.1");

	private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

	private static final long CERTIFICATE_VALIDITY_MILLIS = 10L * 365 * 24 * 60 * 60 * 1000;

	private final TimeStampTokenGenerator generator;

	private long serialNumber;

	/**
	 * Creates the signing key, the self-signed certificate and the token generator.
	 *
	 * @throws IllegalStateException if the key or certificate cannot be created
	 */
	public ECardTimeStampSupplier() {
		try {
			KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
			keyPairGenerator.initialize(2048);
			KeyPair keyPair = keyPairGenerator.generateKeyPair();

			X500Name name = new X500Name("CN=Stand-in Time-Stamp Authority");
			Date now = new Date();
			JcaX509v3CertificateBuilder certificateBuilder = new JcaX509v3CertificateBuilder(name,
					BigInteger.valueOf(now.getTime()), now,
					new Date(now.getTime() + CERTIFICATE_VALIDITY_MILLIS), name, keyPair.getPublic());
			certificateBuilder.addExtension(Extension.extendedKeyUsage, true,
					new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
			X509CertificateHolder certificate = certificateBuilder.build(
					new JcaContentSignerBuilder(SIGNATURE_ALGORITHM).build(keyPair.getPrivate()));

			DigestCalculatorProvider digestCalculators = new JcaDigestCalculatorProviderBuilder().build();
			generator = new TimeStampTokenGenerator(
					new JcaSignerInfoGeneratorBuilder(digestCalculators).build(
							new JcaContentSignerBuilder(SIGNATURE_ALGORITHM).build(keyPair.getPrivate()),
							certificate),
					digestCalculators.get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)),
					POLICY);
			generator.addCertificates(new CollectionStore<>(Collections.singletonList(certificate)));
		} catch (GeneralSecurityException | OperatorCreationException | CertIOException | TSPException e) {
			throw new IllegalStateException("Cannot set up the time-stamp supplier", e);
		}
	}

	/**
	 * Issues a time-stamp token over a digest, with the current time as generation time.
	 *
	 * @param digestAlgorithm name of the algorithm the digest was made with: {@code SHA-1},
	 *            {@code SHA-256}, {@code SHA-384} or {@code SHA-512}
	 * @param digest the digest to time-stamp
	 * @return the DER encoding of the time-stamp token (a CMS ContentInfo of SignedData over
	 *         a TSTInfo)
	 * @throws IOException if the algorithm is unknown, the digest does not fit it, or the token
	 *             cannot be made
	 */
	public synchronized byte[] generateTimestamp(String digestAlgorithm, byte[] digest) throws IOException {
		AlgorithmIdentifier algorithm;
		try {
			algorithm = new DefaultDigestAlgorithmIdentifierFinder().find(digestAlgorithm);
		} catch (IllegalArgumentException e) {
			throw new IOException("Unknown digest algorithm: " + digestAlgorithm, e);
		}
		try {
			TimeStampRequestGenerator requestGenerator = new TimeStampRequestGenerator();
			// The generator puts its certificates into the token only when the request asks for them.
			requestGenerator.setCertReq(true);
			TimeStampRequest request = requestGenerator.generate(algorithm, digest);
			// Rejects algorithms not allowed for time-stamping and digests of the wrong length.
			request.validate(TSPAlgorithms.ALLOWED, null, null);
			serialNumber++;
			return generator.generate(request, BigInteger.valueOf(serialNumber), new Date()).getEncoded();
		} catch (TSPException | IllegalArgumentException e) {
			throw new IOException("Cannot create time-stamp token: " + e.getMessage(), e);
		}
	}
}
