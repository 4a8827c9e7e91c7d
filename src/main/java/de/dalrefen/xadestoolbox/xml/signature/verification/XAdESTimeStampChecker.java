/*
 * Checks the XAdES-T signature timestamp of a signed XML document and records outcomes as
 * XMLVerifyDetail entries on the caller's XMLVerifyResult instead of returning a value. The entry
 * method finds the EncapsulatedTimeStamp by XPath. processTimeStampDetail then decodes it as a
 * base64 time-stamp token, demands exactly one signer and a certificate matching it, and verifies
 * the token signature with that certificate's key. It then compares the token's message imprint
 * with the decoded SignatureValue and finally tests the generation time against the local clock.
 * The class has no instance fields, so one instance can check any number of documents.
 */
package de.dalrefen.xadestoolbox.xml.signature.verification;

import de.dalrefen.ci.BSource;
import de.dalrefen.ci.asn1.GeneralizedTime;
import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ci.asn1.cms.CertificateSet;
import de.dalrefen.ci.asn1.cms.EncapsulatedContentInfo;
import de.dalrefen.ci.asn1.cms.SignedData;
import de.dalrefen.ci.asn1.cms.SignerInfo;
import de.dalrefen.ci.asn1.tsp.SignatureTimeStampToken;
import de.dalrefen.ci.asn1.tsp.TSTInfo;
import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.ci.asn1.x509.FlatCertificate;
import de.dalrefen.xadestoolbox.xml.signature.util.XMLVerifyConstants;
import de.dalrefen.xadestoolbox.xml.signature.verification.exception.XMLSignatureParseException;
import de.dalrefen.xadestoolbox.xml.signature.verification.exception.XMLSignatureVerificationException;
import de.dalrefen.xadestoolbox.xml.xades.DSigConstants;
import de.dalrefen.xadestoolbox.xml.xades.XAdESValidationReason;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.PublicKey;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.bind.DatatypeConverter;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XAdESTimeStampChecker implements XMLVerifyConstants, DSigConstants {
	
	
	private static final Logger LOGGER = Logger
			.getLogger(XAdESTimeStampChecker.class.getName());
	
	/**
	 * Creates a new instance on each call; there is no shared instance.
	 */
	public static XAdESTimeStampChecker getInstance() {
		return new XAdESTimeStampChecker();
	}	
	/**
	 * For XAdES-T:
	 * Try to get an timeStamp (XAdES) and check this value.
	 * The results are added as details to the given process.
	 * @param document The signed document
	 * @param process The verification result receiving the details
	 * @param signatureValueElement Element to sign (<code>SignatureValue</code>)
	 */
	public void chectSignatureTimeStamp(Document document, XMLVerifyResult process, Element signatureValueElement) {

		// Checked failures from every step below end as a detail on process, so only unchecked
		// exceptions can reach the caller.
		try {
			// The search starts at the document element and the expression begins with "//", so
			// the whole document is searched, not one Signature element.
			String timeStampValue = getTimeStampFromXAdESElement(document.getDocumentElement());
			// Null covers both zero and several EncapsulatedTimeStamp nodes, so a document with
			// two timestamped signatures is reported like a plain XAdES-BES one.
			if (timeStampValue != null) {
				processTimeStampDetail(process, timeStampValue, signatureValueElement);
			} else { // Only XAdES-BES
				String message = XAdESValidationReason.NO_XADES_T_FORM.name() +
						": " + "Signature is not a valid XAdES-T-format";
				XMLVerifyDetail detail = new XMLVerifyDetail(XMLVerifyDetail.Type.ERROR, 
						XAdESValidationReason.NO_XADES_T_FORM, message);
				process.addVerificationDetail(detail);
				LOGGER.fine(MSG + "XAdES - NOXAdESTForm");
			}
		} catch (XMLSignatureParseException e) { // No XAdES element
			String message = XAdESValidationReason.NO_XADES_T_FORM.name() +
					": " + "Signature is not a valid XAdES-T-format: " + e.getMessage();
			XMLVerifyDetail detail = new XMLVerifyDetail(XMLVerifyDetail.Type.ERROR, 
					XAdESValidationReason.NO_XADES_T_FORM, message);
			process.addVerificationDetail(detail);
			LOGGER.fine(MSG + "XAdES - NOXAdESTForm");
		} catch (XMLSignatureVerificationException e) {
			String message = XAdESValidationReason.NO_XADES_T_FORM.name() +
					": " + "Signature is not a valid XAdES-T-format: " + e.getMessage();
			XMLVerifyDetail detail = new XMLVerifyDetail(XMLVerifyDetail.Type.ERROR, 
					XAdESValidationReason.NO_XADES_T_FORM, message);
			process.addVerificationDetail(detail);
			LOGGER.fine(MSG + "XAdES - NOXAdESTForm");
		}
	}
	/**
	 * To get a timeStamp, if .../xades:UnsignedProperties/.../xades:SignatureTimeStamp
	 * and a child-node <code>xades:EncapsulatedTimeStamp</code> exist in signature-element.
	 * @param signatureElement
	 * @return The encoded timestamp, or null if there is not exactly one
	 */
	private String getTimeStampFromXAdESElement(Element signatureElement) throws XMLSignatureParseException {

		XPath xPath = XMLVerifyUtil.createXPath();
		XPathExpression expressionTimeStamp = null;
		// The prefix is whatever the namespace context from XMLVerifyUtil returns for a null URI,
		// and every step of the path below uses it. The expression only matches if that prefix is
		// bound to the namespace of the XAdES elements.
		String useNamespacePrefix = xPath.getNamespaceContext().getPrefix(null);
		
		String xpathExpressionGetTimestamp = "//" + useNamespacePrefix + ":UnsignedProperties/" + useNamespacePrefix + ":UnsignedSignatureProperties/" + useNamespacePrefix + ":SignatureTimeStamp/" + useNamespacePrefix + ":EncapsulatedTimeStamp";
		
		LOGGER.fine("XML: Try to get timestamp by xPath-expression.");
		try {
			expressionTimeStamp = xPath.compile(xpathExpressionGetTimestamp);
		} catch (XPathExpressionException e) {
			throw new XMLSignatureParseException(MSG + ERR_ABORT + "Fail to parse timestamp", e);
		}

		NodeList nodesTimeStamp;
		try {
			nodesTimeStamp = (NodeList) expressionTimeStamp.evaluate(signatureElement, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			throw new XMLSignatureParseException(MSG + ERR_ABORT + "Fail to evaluate XPath expression", e);
		}
		int listLength = nodesTimeStamp.getLength();
		if (listLength == 1 ) {
			Node node = nodesTimeStamp.item(0);
			return node.getTextContent();
		} else {
			LOGGER.fine("XML: XPath-expression returns no result-nodes to get a timeStamp-value");
			return null;
		}
	}
	
	/**
	 * Pick timestamp apart and give detail of values (certificates)
	 * @param base64String Timestamp base64 encoded
	 * @param signatureValueElement Element to check against timestamp (<code>SignatureValue</code>)
	 */
	private void processTimeStampDetail(XMLVerifyResult process, String base64String, Element signatureValueElement) throws XMLSignatureVerificationException {

		// Only checkTimePlausibility appends to this buffer, and it is logged there at fine level,
		// never added to the result.
		StringBuffer timeInfo = new StringBuffer(MSG + "Timestamp informations:\n");
		byte[] encoded = DatatypeConverter.parseBase64Binary(base64String);
		BSource src = new BSource(encoded);
		SignatureTimeStampToken tst = null;

		try {
			// A ParseException ends the check with one TIME_STAMP_SIGNED_DATA_INVALID detail, and
			// no exception reaches the caller.
			tst = new SignatureTimeStampToken(src);
		} catch (ParseException e) {
			String message = "Timestamp of unexpected format: " + e;
			process.addVerificationDetail(new XMLVerifyDetail(
					XMLVerifyDetail.Type.ERROR,
					XAdESValidationReason.TIME_STAMP_SIGNED_DATA_INVALID,
					message));
			return;
		}
		
		SignedData signedData = tst.getSignedData();
		EncapsulatedContentInfo contentInfo = signedData.getEncapsulatedContentInfo();
		List<SignerInfo> signerInfoList = signedData.getSignerInfoList();
		// Exactly one SignerInfo is accepted. None gives TIME_STAMP_SIGNED_DATA_NOT_EXISTING, and
		// two or more give TIME_STAMP_SIGNED_DATA_INVALID; each case adds one error and stops.
		if (signerInfoList.isEmpty()) {
			String message = "No signed data found in encoded timestamp data";
			process.addVerificationDetail(new XMLVerifyDetail(
					XMLVerifyDetail.Type.ERROR,
					XAdESValidationReason.TIME_STAMP_SIGNED_DATA_NOT_EXISTING,
					message));
			return;
		} else if (signerInfoList.size() != 1) {
			String message = "Too many signed data elements found in encoded timestamp data for this verification";
			process.addVerificationDetail(new XMLVerifyDetail(
					XMLVerifyDetail.Type.ERROR,
					XAdESValidationReason.TIME_STAMP_SIGNED_DATA_INVALID,
					message));
			return;
		}
		SignerInfo signerInfo = signerInfoList.get(0);
		
		CertificateSet certificateSet = signedData.getCertificates();
		// The signer identifier of the only SignerInfo selects candidates from the certificates
		// embedded in the token. With none the token cannot be verified; with several, only a
		// warning is logged and the first one is used.
		List<FlatCertificate> matchingCertList = certificateSet.getMatchingCertificates(signerInfo.getSignerIdentifier());
		if (matchingCertList.size() < 1) {
			String message = "No certificate matching for public key verification";
			process.addVerificationDetail(new XMLVerifyDetail(
					XMLVerifyDetail.Type.ERROR,
					XAdESValidationReason.TIME_STAMP_SIGNED_DATA_INVALID,
					message));
			return;
		} else if (matchingCertList.size() > 1) {
			LOGGER.warning(MSG + "Several certificates matching signer identifier");
			
		}
		Certificate tstCertificate = (Certificate) matchingCertList.get(0);
		// The integrity check adds an ERROR detail on a failed signature but returns no status, so
		// the imprint and time checks below still run and can add their own details, including
		// TIME_STAMP_VALID.
		checktTimeStampIntegrity(process, contentInfo, signerInfo, tstCertificate);
		
		TSTInfo tstInfo = (TSTInfo) contentInfo.getContent();
		// The token must be made for this signature: its imprint is the digest of the decoded SignatureValue
		try {
			// On a mismatch, one TIME_STAMP_DOES_NOT_MATCH_SIGNATURE error is added and the time
			// check is skipped. A GeneralSecurityException instead propagates to the entry method.
			if (!tstInfo.isMessageImprintOf(DatatypeConverter.parseBase64Binary(signatureValueElement.getTextContent()))) {
				String message = "Timestamp does not cover the signature value";
				process.addVerificationDetail(new XMLVerifyDetail(XMLVerifyDetail.Type.ERROR,
						XAdESValidationReason.TIME_STAMP_DOES_NOT_MATCH_SIGNATURE, message));
				return;
			}
		} catch (GeneralSecurityException e) {
			throw new XMLSignatureVerificationException(
					MSG + ERR_ABORT + "Timestamp check failed", e);
		}
		// Only reached when the token parsed, had one signer and a matching certificate, and its
		// imprint matched.
		checkTimePlausibility(process, timeInfo, tstInfo);
	}
	
	/**
	 * Compares the token's generation time with the local clock moved five minutes ahead, so a
	 * generation time up to five minutes after the local time still passes. Each call adds exactly
	 * one detail, ERROR or OK.
	 */
	private void checkTimePlausibility(XMLVerifyResult process, StringBuffer timeInfo, TSTInfo tstInfo) {

		// Get timestamp time and modified current time to check 'gen-time' is in future
		GeneralizedTime genTime = tstInfo.getGenTime();
		// A token without a generation time yields TIME_STAMP_INVALID and returns before anything
		// is logged.
		if (genTime == null) {
			String message = "No generation time found";
			process.addVerificationDetail(new XMLVerifyDetail(XMLVerifyDetail.Type.ERROR,
					XAdESValidationReason.TIME_STAMP_INVALID,
					message));
			return;
		}
		Date genDate = genTime.getDate();
		// The instant is the current time; the default time zone does not affect the Date
		// comparison below.
		Calendar cal = Calendar.getInstance();
		Date calDate = cal.getTime();
		timeInfo.append("  Time present : " + calDate + "\n");
		// After the shift, calDate is reassigned to current time plus five minutes, which serves
		// as the upper bound below.
		cal.add(Calendar.MINUTE, 5);
		calDate = cal.getTime();
		timeInfo.append("  Time modified: " + calDate + "\n");
		timeInfo.append("  XAdES Gen Timestamp: " + genDate + "\n");

		LOGGER.fine(timeInfo.toString());
		// Timestamp-value should differ not more than 5min from actual (local) time
		Date verificationTime = calDate;

		Date actualDate = calDate;
		
		// Example: a local time of 10:00 gives a bound of 10:05. A generation time of 10:03 passes
		// as TIME_STAMP_VALID, while one of 10:06 gives TIME_STAMP_INVALID.
		if (genDate.after(verificationTime)) {
			String message = "Signature timestamp is not valid";
			process.addVerificationDetail(new XMLVerifyDetail(XMLVerifyDetail.Type.ERROR,
					XAdESValidationReason.TIME_STAMP_INVALID, message));
			return;
		} else if (genDate.after(actualDate)) {
			String message = "Signature timestamp is in future";
			process.addVerificationDetail(new XMLVerifyDetail(XMLVerifyDetail.Type.ERROR,
					XAdESValidationReason.TIME_STAMP_IN_THE_FUTURE, message));
			return;
		} else { // valid timestamp
			// The OK message names the generation time as the point before which the signature
			// existed.
			String message = "Timestamp proofs signing time " +
				"before " + genDate.toString();
			process.addVerificationDetail(new XMLVerifyDetail(XMLVerifyDetail.Type.OK,
					XAdESValidationReason.TIME_STAMP_VALID, message));
		}
	}
	
	/**
	 * Verifies the token's signature over its encapsulated content with the subject public key of
	 * the matched certificate; the certificate itself is not checked for validity or trust in this
	 * method.
	 */
	private void checktTimeStampIntegrity(XMLVerifyResult process,
			EncapsulatedContentInfo contentInfo, SignerInfo signerInfo,
			Certificate tstCertificate) throws XMLSignatureVerificationException {
		PublicKey pk = tstCertificate.getTBSCertificate().getSubjectPublicKeyInfo().getPublicKey();
		try {
			// When the result carries a security provider, its name is passed to select the
			// verification implementation; otherwise null is passed.
			Provider provider = process.getProvider();
			boolean isGenerallyVerified = signerInfo.verify(pk, contentInfo, (provider == null ? null : provider.getName()));
			// A false result adds TIME_STAMP_INVALID. Missing signed content is reported as
			// TIME_STAMP_SIGNED_DATA_INVALID, while parse, security and I/O errors abort with
			// XMLSignatureVerificationException.
			if (!isGenerallyVerified) { // TST wrong
				process.addVerificationDetail(new XMLVerifyDetail(
						XMLVerifyDetail.Type.ERROR,
						XAdESValidationReason.TIME_STAMP_INVALID,
						"signature verification failed"));
			}
		} catch (SignerInfo.NoSignedContentFoundException e) {
			String message = "No signed content found for timestamp verification: " + e;
			process.addVerificationDetail(new XMLVerifyDetail(XMLVerifyDetail.Type.ERROR,
					XAdESValidationReason.TIME_STAMP_SIGNED_DATA_INVALID, message));
		} catch (ParseException e) {
			throw new XMLSignatureVerificationException(
					MSG + ERR_ABORT + "Timestamp check failed at parsing", e);
		} catch (GeneralSecurityException e) {
			throw new XMLSignatureVerificationException(
					MSG + ERR_ABORT + "Timestamp check failed", e);
		} catch (IOException e) {
			throw new XMLSignatureVerificationException(
					MSG + ERR_ABORT + "Timestamp check failed", e);
		}
	}
}
