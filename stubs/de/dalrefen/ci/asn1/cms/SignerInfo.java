/*
 * Stand-in for the maker's ASN.1 parser (not available from any registry): a SignerInfo of a
 * CMS SignedData and its verification; hands the work to BouncyCastle.
 */
package de.dalrefen.ci.asn1.cms;

import de.dalrefen.ci.asn1.ParseException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.util.ArrayList;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.RuntimeOperatorException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * One signer of a CMS SignedData.
 */
public class SignerInfo {

	/**
	 * Signals that there is no signed content to verify a signature against.
	 */
	public static class NoSignedContentFoundException extends Exception {

		private static final long serialVersionUID = 1L;

		/**
		 * @param message description of the problem
		 */
		public NoSignedContentFoundException(String message) {
			super(message);
		}
	}

	private final CMSSignedData signedData;

	private final int index;

	/**
	 * @param signedData the SignedData the signer belongs to
	 * @param index position of the signer among the SignerInfos of the SignedData
	 */
	public SignerInfo(CMSSignedData signedData, int index) {
		this.signedData = signedData;
		this.index = index;
	}

	/**
	 * @return the identifier of the signer's certificate, to look it up with
	 *         {@link CertificateSet#getMatchingCertificates(SignerId)}
	 */
	public SignerId getSignerIdentifier() {
		return signerOf(signedData).getSID();
	}

	/**
	 * Verifies the signature against a content: the signature over the signed attributes (or
	 * over the content, if there are none) and the message digest of the content must both
	 * check out.
	 *
	 * @param publicKey the signer's public key
	 * @param contentInfo the signed content
	 * @param providerName name of the JCA provider to check the signature with, or null for the
	 *            installed providers
	 * @return true if the signature is valid for the key and the content, false otherwise
	 * @throws NoSignedContentFoundException if there is no content to verify against
	 * @throws ParseException if the SignerInfo is not of the expected structure
	 * @throws GeneralSecurityException if the key or provider cannot be used for the signature
	 * @throws IOException if the content cannot be read
	 */
	public boolean verify(PublicKey publicKey, EncapsulatedContentInfo contentInfo, String providerName)
			throws NoSignedContentFoundException, ParseException, GeneralSecurityException, IOException {
		if (contentInfo == null || contentInfo.getContentOctets() == null) {
			throw new NoSignedContentFoundException("The SignedData has no encapsulated content");
		}
		JcaSimpleSignerInfoVerifierBuilder builder = new JcaSimpleSignerInfoVerifierBuilder();
		try {
			if (providerName != null) {
				// The named provider checks the signature; digests come from the installed
				// providers, as a signature provider need not offer them.
				builder.setProvider(providerName)
						.setDigestCalculatorProvider(new JcaDigestCalculatorProviderBuilder().build());
			}
			SignerInformationVerifier verifier = builder.build(publicKey);
			CMSSignedData withContent = new CMSSignedData(
					new CMSProcessableByteArray(contentInfo.getContentType(), contentInfo.getContentOctets()),
					signedData.toASN1Structure());
			return signerOf(withContent).verify(verifier);
		} catch (CMSSignerDigestMismatchException e) {
			return false;
		} catch (OperatorCreationException e) {
			throw securityException(e);
		} catch (CMSException e) {
			// BouncyCastle wraps key, provider and signature failures of the JCA.
			if (e.getCause() instanceof OperatorCreationException || e.getCause() instanceof RuntimeOperatorException) {
				throw securityException((Exception) e.getCause());
			}
			if (e.getCause() instanceof IOException) {
				throw (IOException) e.getCause();
			}
			throw new ParseException("Cannot verify SignerInfo: " + e.getMessage(), e);
		}
	}

	private SignerInformation signerOf(CMSSignedData cms) {
		return new ArrayList<>(cms.getSignerInfos().getSigners()).get(index);
	}

	private static GeneralSecurityException securityException(Exception e) {
		if (e.getCause() instanceof GeneralSecurityException) {
			return (GeneralSecurityException) e.getCause();
		}
		return new GeneralSecurityException(e.getMessage(), e);
	}
}
