package de.dalrefen.xadestoolbox.xml.signature.verification;

import de.dalrefen.algorithm_identifier.AlgorithmService;
import de.dalrefen.algorithm_identifier.DigestAlgorithm;
import de.dalrefen.xadestoolbox.xml.signature.SignatureForm;
import de.dalrefen.xadestoolbox.xml.signature.XmlSecurityHelper;
import de.dalrefen.xadestoolbox.xml.signature.util.XMLSignatureFacade;
import de.dalrefen.xadestoolbox.xml.signature.util.XMLUtils;
import de.dalrefen.xadestoolbox.xml.signature.util.XMLVerifyConstants;
import de.dalrefen.xadestoolbox.xml.signature.verification.exception.XMLSignatureParseException;
import de.dalrefen.xadestoolbox.xml.signature.verification.exception.XMLSignatureVerificationException;
import de.dalrefen.xadestoolbox.xml.xades.DSigConstants;
import de.dalrefen.xadestoolbox.xml.xades.XAdESValidationReason;
import de.dalrefen.xadestoolbox.xml.xades.properties.SignedDataObjectProperties;
import de.dalrefen.xadestoolbox.xml.xades.properties.SignedProperties;
import de.dalrefen.xadestoolbox.xml.xades.properties.SignedSignatureProperties;
import de.dalrefen.xadestoolbox.xml.xades.properties.property.DataObjectFormat;
import de.dalrefen.xadestoolbox.xml.xades.properties.property.SignaturePolicyIdentifier;
import de.dalrefen.xadestoolbox.xml.xades.properties.property.SignatureProductionPlace;
import de.dalrefen.xadestoolbox.xml.xades.properties.property.SigningTime;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.bind.DatatypeConverter;
import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Class to verify XML signatures, either as XAdES signatures or as simple
 * XML signatures checked against a list of trusted certificates.
 */

public class XMLVerifyWorker implements XMLVerifyConstants, DSigConstants {

	private static final Logger LOGGER = Logger
			.getLogger(XMLVerifyWorker.class.getName());

	private Provider provider;

	private boolean cacheReferences;
	
	private XMLSigContentResolver contentResolver;

	
	
	/**
	 * Create a XMLVerifyWorker instance with default values
	 */
	public XMLVerifyWorker() {
		super();
	}

	/**
	 * Security.getProvider returns null for an unknown name, and the worker then falls back to the
	 * default providers.
	 */
	public XMLVerifyWorker(String _securityProvider) {
		super();
		setCryptoProvider(_securityProvider);
	}
	
	public XMLVerifyWorker(Provider _securityProvider) {
		super();
		setCryptoProvider(_securityProvider);
	}

	public void setCryptoProvider(Provider _securityProvider) {
		provider = _securityProvider;
	}
	
	public void setCryptoProvider(String _securityProvider) {
		provider = Security.getProvider(_securityProvider);
	}

	public XMLSigContentResolver getContentResolver() {
		return contentResolver;
	}

	public void setContentResolver(XMLSigContentResolver _contentResolver) {
		this.contentResolver = _contentResolver;
	}

	public boolean isCacheReferences() {
		return cacheReferences;
	}

	public void setCacheReferences(boolean _cacheReferences) {
		this.cacheReferences = _cacheReferences;
	}

	private XMLVerifyResult verifyXMLSignatureDocument(Document document,
			SignatureForm requiredSignatureForm,
			List<X509Certificate> certificates)
			throws XMLSignatureVerificationException,
			XMLSignatureParseException {

		List<InputStream> streams = new ArrayList<InputStream>();
		
		try {
			// Runs before the DOMValidateContext is built so that same-document references like
			// "#id" can be resolved through getElementById; without the id flags those references
			// fail to dereference.
			performJava170_51Patch( document );
			XMLVerifyResult process = new XMLVerifyResult(requiredSignatureForm,provider);

			Element signatureNode = XMLVerifyUtil.getSignatureNode(document);

			// All three checks always run, with no short circuit, so every C14N 1.1, XPath and
			// XSLT finding is recorded as a detail even when an earlier check already asks to skip
			// the math.
			boolean skipSignatureMath = checkForC14N11(process, signatureNode);
			skipSignatureMath = checkForXPATH(process, signatureNode)
					|| skipSignatureMath;
			skipSignatureMath = checkForXSLT(process, signatureNode)
					|| skipSignatureMath;

			DOMValidateContext context = new DOMValidateContext(
					new XMLKeySelector(), signatureNode);
			// With cached references the digested input stays in memory; this also enables the
			// ArrayIndexOutOfBounds handling in validateReferences.
			if (cacheReferences) {
				context.setProperty("javax.xml.crypto.dsig.cacheReference",
						true);
			}
			
			// The provider is only a hint to the JSR 105 implementation; when null the platform
			// default providers are used.
			if (provider != null) {
				// hint for preferred security provider
				context.setProperty("org.jcp.xml.dsig.internal.dom.SignatureProvider", provider);
			}
			

			XMLSignatureFactory xmlDomFactory = XmlSecurityHelper.newXMLSignatureFactory();
			final URIDereferencer uriDereferencer = xmlDomFactory
					.getURIDereferencer();
			
			context.setURIDereferencer(new URIDereferencer() {
				
				public Data dereference(URIReference uriReference,
						XMLCryptoContext context) throws URIReferenceException {
					String uri = uriReference.getURI();
					// Same-document and whole-document references ("#..." or "") go to the
					// factory's default dereferencer; every other URI counts as detached content
					// and needs the content resolver. A null URI falls through to the resolver
					// too.
					if (uri != null && (uri.startsWith("#") || uri.equals(""))) {
						return uriDereferencer.dereference(uriReference, context);
					}
					if (contentResolver != null) {
						DetachedContentHandle contentHandle = null;
						InputStream contentStream = null;
						try {
							if (contentResolver instanceof XMLExtendedSigContentResolver) {
								contentHandle = ((XMLExtendedSigContentResolver)contentResolver).getDetachedContentHandle(uri);
								// The handle is wrapped in a stream whose close releases the
								// handle, so closing it in the finally block also frees the
								// detached content.
								contentStream = new DetachedContentHandleReleaseStream( contentHandle );
								process.addDetachedContentData( contentHandle.getData() );
							} else {
								contentStream = contentResolver.getContent(uri);
								if (contentStream instanceof XmlResolvedURIInputStream) {
									process.addDetachedContentData( new DetachedContentData.SimpleDetachedContentData((XmlResolvedURIInputStream)contentStream));
								} else {
									process.addDetachedContentData( new DetachedContentData.SimpleDetachedContentData(uri));
								}
							}
						} catch (Exception e) {
							throw new URIReferenceException("Resolving of '"+uri+"' failed!",e);
						}
						if (contentStream != null) {
							// Streams are only collected here and closed in the finally block once
							// verification is done, because OctetStreamData is read later during
							// reference validation.
							streams.add(contentStream);
							return new OctetStreamData(new BufferedInputStream(contentStream));
						}
					} else {
						LOGGER.warning("no content resolver was registered for detached XML signature references!");
					}
					// Reached when no resolver is set or the resolver returns null; both cases end
					// as an unresolved reference.
					LOGGER.warning("URI can not be resolved: "+uri);
					throw new URIReferenceException("URI can not be resolved: "+uri);

				}
			});

			// Create a valid context (RuntimeException on unmarshaling or
			// generating problems, like internal IOException)
			XMLSignatureFacade signature;
			try {
				signature = new XMLSignatureFacade(xmlDomFactory
						.unmarshalXMLSignature(context), context, document);
				process.setSignatureFacade(signature);
			} catch (MarshalException e) {
				throw new XMLSignatureParseException(
						MSG + ERR_ABORT
								+ "Cannot unmarshal XML signature. \n"
								+ "Please upgrade to a newer java version", e);
			}

			// check signature math
			if (skipSignatureMath) {
				process.addVerificationDetail(new XMLVerifyDetail(
						XMLVerifyDetail.Type.INDETERMINED,
						XAdESValidationReason.SIGNATURE_MATH_INDETERMINED));
				return process;
			} else {
				try {
					boolean signatureOK = validateReferences(process, signature);
					// validate signature value
					signatureOK = signatureOK && signature.validateSignature();
					if (signatureOK) {
						// ds:Signature/ds:SignedInfo/ds:Reference digests are OK and the
						// Signature is mathematically consistent:
						XMLVerifyDetail detail = new XMLVerifyDetail(XMLVerifyDetail.Type.OK,
								XAdESValidationReason.SIGNATURE_MATH_VALID);
						process.addVerificationDetail(detail);
					} else {
						// The signature is invalid:
						XMLVerifyDetail detail = new XMLVerifyDetail(
								XMLVerifyDetail.Type.ERROR,
								XAdESValidationReason.SIGNATURE_MATH_INVALID);
						process.addVerificationDetail(detail);
					}
				} catch (XMLSignatureException e) {
					// if a severe validation error occurred, indicate failure
					// like signing failed or prepare validation failed
					XMLVerifyDetail detail = new XMLVerifyDetail(
							XMLVerifyDetail.Type.INDETERMINED,
							XAdESValidationReason.SIGNATURE_VALIDATION_ABORT);
					process.addVerificationDetail(detail);
				}

			}

			if (process.isXAdESVerification()) {
				XPath xpath = XMLVerifyUtil.createXPath();

				// grab the SignatureValue from the document ...
				Element signatureValue=null;
				try {
					signatureValue = (Element) xpath.evaluate("//ds:SignatureValue",
							signatureNode, XPathConstants.NODE);
				} catch (XPathExpressionException e) {
					throw new XMLSignatureParseException("no SignatureValue found", e);
				}
				// check for XAdES
				LOGGER.fine(MSG
						+ "Signature will be checked as XAdES: "
						+ process.getSignatureForm().name());
				checkXAdESForm(document, process, signatureValue);
			}
			else {
				// Without XAdES there is no signed certificate reference, so trust can only come
				// from the caller's list; a null or empty list aborts instead of returning a
				// result.
				if (certificates==null || certificates.size() < 1 ) {
					throw new XMLSignatureVerificationException(
							MSG + ERR_ABORT
									+ "No certificate available for a non-XAdES check");
				}
				process.setCertificates( certificates );
				LOGGER.fine(MSG
						+ "Signature will be checked as non-XAdES XML signature");
				checkSimpleXMLSignature(document, process);						
			}

			// The signing certificate is taken from the signature itself and set on the result
			// whatever the outcome of the trust or XAdES checks.
			X509Certificate signingCertificateFromSignature = signature
					.getSigningCertificate();

			process.setSigningCertificate(signingCertificateFromSignature);

			return process;
		}
		finally {
			// close all streams!
			if(streams!=null && !streams.isEmpty()) {
				for(InputStream stream : streams) {
					try {
						stream.close();
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Flags every Id, id and ID attribute of the document as id attribute with
	 * the setIdAttributeNode method, so that the referenced elements can be
	 * found by their id. An id value may only be used by one element.
	 *
	 * @param document XML Document tree which is currently validated.
	 * @throws XMLSignatureVerificationException if the id attributes cannot be evaluated
	 *             or an id value is used by more than one element
	 */
	private static void performJava170_51Patch( Document document ) throws XMLSignatureVerificationException {
		final XPathFactory xPathFactory = XPathFactory.newInstance();
		final XPath newXPath = xPathFactory.newXPath();

		try {
			Object evaluate = newXPath.evaluate( "//@Id | //@id | //@ID", document, XPathConstants.NODESET );

			// XPathConstants.NODESET must yield a NodeList; anything else is treated as a broken
			// evaluation and aborts verification.
			if( !(evaluate instanceof NodeList) ) throw new XMLSignatureVerificationException( "XPath Problem: Not a NodeList" );

			NodeList list = (NodeList) evaluate;
			Map<String, Element> idOwners = new HashMap<String, Element>();

			for( int i = 0; i < list.getLength(); i++ ) {
				if( !(list.item( i ) instanceof Attr) ) throw new XMLSignatureVerificationException( "XPath Problem: Not an attribute" );

				Attr attr = (Attr) list.item( i );
				Element element = attr.getOwnerElement();
				// A repeated Id value on a second element is rejected instead of silently
				// rebinding the id, so a reference can never resolve to a different element than
				// the one the signature covers. The same element carrying Id and id with one value
				// passes, since the previous owner is that element.
				Element previousOwner = idOwners.put( attr.getValue(), element );
				if( previousOwner != null && previousOwner != element ) {
					throw new XMLSignatureVerificationException( "Id value is not unique: " + attr.getValue() );
				}
				// Only the attribute names Id, id and ID are flagged; an id attribute under any
				// other name stays unresolvable by fragment references.
				element.setIdAttributeNode( attr, true );
			}

		} catch( XPathExpressionException e1 ) {
			throw new XMLSignatureVerificationException( e1 );
		}
	}

	private boolean validateReferences(XMLVerifyResult process, XMLSignatureFacade signature) throws XMLSignatureException {
		boolean result = true;
		// validate all references
		List<Reference> references = signature.getReferences();
		for (Reference reference : references) {
			try {
				// Uses &= instead of stopping so that every reference is validated and each
				// unresolvable URI adds its own detail.
				result &= reference.validate(signature.getXMLValidateContext());
			} catch (XMLSignatureException se) {
				// An ArrayIndexOutOfBounds cause only downgrades the reference to invalid when
				// cacheReferences is set; otherwise it aborts like any other validation error.
				if (se.getCause() instanceof ArrayIndexOutOfBoundsException) {
					if (cacheReferences) {
						// Workaround for java bug 6954275 with cached
						// references: mark the reference as invalid
						LOGGER.severe("A workaround seems to be required for Orcale Java bug-id 6954275" +
								", but it should not have been necessary for Java versions >= 7.0!");
						result = false;
					} else {
						throw se;
					}
				} else if (se.getCause() instanceof URIReferenceException) {
					// URI of reference could not resolved => do not abort check
					process.addVerificationDetail(new XMLVerifyDetail(
							XMLVerifyDetail.Type.ERROR,
							XAdESValidationReason.URIReferenceError,se.getCause().getMessage()));
					result = false;
				} else {
					throw se;
				}
			}
		}
		return result;
	}

	private boolean hasSignatureDetachedContent(XMLSignature signature) {
		// if a reference ID does not starts with one '#', it must a detached
		// signature
		SignedInfo signedInfo = signature.getSignedInfo();
		if (signedInfo != null) {
			List<Reference> references = signedInfo.getReferences();
			for (Reference reference : references) {
				String uri = reference.getURI();
				// Any reference URI not starting with "#" counts as detached, except the empty
				// whole-document URI of an enveloped signature. A reference without URI is detached
				// too: its content comes from the content resolver.
				if (uri == null || (!uri.isEmpty() && !uri.startsWith("#"))) {
					// detached signature
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * checks the ds:SignedInfo Element for the C14N 1.1 CanonicalizationMethod
	 * and the ds:Transform elements for C14N 1.1 transforms.
	 * 
	 * @return true if C14N 1.1 is used
	 */
	private boolean checkForC14N11(XMLVerifyResult result,
			Element signatureNode) throws XMLSignatureParseException {
		XPath xpath = XMLVerifyUtil.createXPath();
		try {
			{
				// check ds:CanonicalizationMethod
				String xpathExpression = "ds:SignedInfo/ds:CanonicalizationMethod";
				NodeList nodeSet = (NodeList) xpath.evaluate(xpathExpression,
						signatureNode, XPathConstants.NODESET);
				// Both CanonicalizationMethod and Transform algorithms are matched; each hit adds
				// its own INDETERMINED detail and the return value comes from the result object,
				// not from a local flag.
				checkForC14N11OnXPath(result, xpathExpression, nodeSet);
				
			}
			{
				// check ds:Transform also for C14N
				String xpathExpression = "ds:SignedInfo/ds:Reference/ds:Transforms/ds:Transform";
				NodeList nodeSet = (NodeList) xpath.evaluate(xpathExpression,
						signatureNode, XPathConstants.NODESET);
				
				
				checkForC14N11OnXPath(result, xpathExpression, nodeSet);
				
				
			}

		} catch (XPathExpressionException e) {
			throw new XMLSignatureParseException(
					"Internal Error: XPATH malformed", e);
		}
		return result.isC14N11Used();
	}


	private void checkForC14N11OnXPath(XMLVerifyResult result,
			String xpathExpression, NodeList nodeSet) {
		for (int i = 0; i < nodeSet.getLength(); i++) {
			Node item = nodeSet.item(i);
			if (item instanceof Element) {
				Element c14NMethod = (Element) item;
				String c14N = c14NMethod.getAttribute("Algorithm");
				// Both the plain and the WithComments C14N 1.1 identifiers are matched.
				if (_C14N11.equals(c14N)
						|| _C14N11WITHCOMMENTS.equals(c14N)) {
					// C14N11 detected!
					XMLVerifyDetail detail = new XMLVerifyDetail(
							XMLVerifyDetail.Type.INDETERMINED,
							XAdESValidationReason.C14N11NOTSUPPORTED,
							xpathExpression);
					result.addVerificationDetail(detail);
				}
			}
		}
	}

	/**
	 * checks if the ds:Transforms/ds:Transform XPATH transform is used.
	 * 
	 * This transformation is considered dangerous.
	 * 
	 * @return true if XPath transform is used
	 */
	private boolean checkForXPATH(XMLVerifyResult result, Element signatureNode)
			throws XMLSignatureParseException {
		XPath xpath = XMLVerifyUtil.createXPath();
		try {

			{
				// check ds:Transform also for XPATH
				String xpathExpression = "ds:SignedInfo/ds:Reference/ds:Transforms/ds:Transform";
				NodeList nodeSet = (NodeList) xpath.evaluate(xpathExpression,
						signatureNode, XPathConstants.NODESET);
				for (int i = 0; i < nodeSet.getLength(); i++) {
					Node item = nodeSet.item(i);
					if (item instanceof Element) {
						Element algorithm = (Element) item;
						String algoValue = algorithm.getAttribute("Algorithm");
						// Covers the XPath filter and the XPath Filter 2.0 transform; the loop
						// stops at the first hit, so at most one detail is added per call.
						if ("http://www.w3.org/TR/1999/REC-xpath-19991116"
								.equals(algoValue)
								|| "http://www.w3.org/2002/06/xmldsig-filter2"
										.equals(algoValue)) {
							// dangerous XPATH Tranformation detected!
							XMLVerifyDetail detail = new XMLVerifyDetail(
									XMLVerifyDetail.Type.INDETERMINED,
									XAdESValidationReason.XPATHTRANSFORMDANGEROUS,
									xpathExpression);
							result.addVerificationDetail(detail);
							break;
						}
					}
				}

			}

		} catch (XPathExpressionException e) {
			throw new XMLSignatureParseException(
					"Internal Error: XPATH malformed", e);
		}
		return result.isXPATHTransformUsed();
	}

	/**
	 * checks if the ds:Transforms/ds:Transform XSLT transform is used.
	 * 
	 * This transformation is considered dangerous.
	 * 
	 * @return true if XSLT transform is used
	 */
	private boolean checkForXSLT(XMLVerifyResult result, Element signatureNode)
			throws XMLSignatureParseException {
		XPath xpath = XMLVerifyUtil.createXPath();
		try {

			{
				// check ds:Transform also for xslt
				String xpathExpression = "ds:SignedInfo/ds:Reference/ds:Transforms/ds:Transform";
				NodeList nodeSet = (NodeList) xpath.evaluate(xpathExpression,
						signatureNode, XPathConstants.NODESET);
				for (int i = 0; i < nodeSet.getLength(); i++) {
					Node item = nodeSet.item(i);
					if (item instanceof Element) {
						Element algorithm = (Element) item;
						String algoValue = algorithm.getAttribute("Algorithm");
						// The loop stops at the first XSLT transform, so at most one detail is
						// added per call.
						if ("http://www.w3.org/TR/1999/REC-xslt-19991116".equals(algoValue)) {
							// dangerous XSLT Transformation detected!
							XMLVerifyDetail detail = new XMLVerifyDetail(
									XMLVerifyDetail.Type.INDETERMINED,
									XAdESValidationReason.XSLTTRANSFORMDANGEROUS,
									xpathExpression);
							result.addVerificationDetail(detail);
							break;
						}
					}
				}

			}

		} catch (XPathExpressionException e) {
			throw new XMLSignatureParseException(
					"Internal Error: XPATH malformed", e);
		}
		return result.isXSLTTransformUsed();
	}

	/**
	 * Verify an enveloped or detached XML signature against the required
	 * signature form.
	 * 
	 * @param document
	 *            the signature document
	 * @param requiredSignatureForm
	 *            the required signature form
	 * @return signature verification result of a signed xml document
	 * @throws XMLSignatureVerificationException
	 *             on problems with the verification process
	 */

	public XMLVerifyResult verifyXMLSignatureDocument(Document document,
			SignatureForm requiredSignatureForm)
			throws XMLSignatureVerificationException {
		return verifyXMLSignatureDocument(document, requiredSignatureForm, null);
	}

	
	/**
	 * Verify an enveloped or detached XMLSignature by using the certificates
	 * from the signature for verification and the certificates from the list
	 * for trust checks.
	 * 
	 * @param document
	 *            the signature document
	 * @param certificates a list of trusted certificates
	 * @return signature verification result of a signed xml document
	 * @throws XMLSignatureVerificationException
	 */
	public XMLVerifyResult verifyXMLSignatureDocument(Document document,
			List<X509Certificate> certificates)
			throws XMLSignatureVerificationException {
		return verifyXMLSignatureDocument(document, null, certificates);
	}

	private XMLVerifyResult verifyXMLSignatureFile(File file,
			SignatureForm requiredSignatureForm,
			List<X509Certificate> certificates)
			throws XMLSignatureVerificationException {
		Document document = parseFileToDOM(file);
		return verifyXMLSignatureDocument(document, requiredSignatureForm,
				certificates);
	}

	/**
	 * This is a helper function to transform a from a file to a DOM Document.
	 * 
	 * @param file
	 * @return the DOM document
	 * @throws XMLSignatureParseException
	 */
	private Document parseFileToDOM(File file)
			throws XMLSignatureParseException {
		DocumentBuilder documentbuilder = XMLUtils.getDocumentBuilder();
		try {
			return documentbuilder.parse(file);
		} catch (SAXException e) {
			throw new XMLSignatureParseException(
					MSG + ERR_ABORT
							+ "Cannot parse file", e);
		} catch (IOException e) {
			throw new XMLSignatureParseException(
					MSG + ERR_ABORT
							+ "Cannot parse file", e);
		}
	}

	/**
	 * This is a helper function to transform a from a stream to a DOM Document.
	 * 
	 * @param _is
	 * @return the DOM document
	 * @throws XMLSignatureParseException
	 */
	private Document parseStreamToDOM(InputStream _is)
			throws XMLSignatureParseException {
		DocumentBuilder documentbuilder = XMLUtils.getDocumentBuilder();
		try {
			Document document = documentbuilder.parse(_is);
			// The stream is only closed after a successful parse; on SAXException or IOException
			// it stays open for the caller.
			_is.close();
			return document;
		} catch (SAXException e) {
			throw new XMLSignatureParseException(
					MSG + ERR_ABORT
							+ "Cannot parse file", e);
		} catch (IOException e) {
			throw new XMLSignatureParseException(
					MSG + ERR_ABORT
							+ "Cannot parse file", e);
		}
	}

	/**
	 * Verify a signature file, which contains an enveloped signature or a
	 * detached signature and an XMLSigContentResolver is set to resolve the
	 * file references.
	 * 
	 * @param file
	 *            the file containing the Signature document
	 * @param certificates a list of certificates trusted to sign the document
	 * @return signature verification result of a signed xml document
	 * @throws XMLSignatureVerificationException
	 */

	public XMLVerifyResult verifyXMLSignatureFile(File file,
			List<X509Certificate> certificates)
			throws XMLSignatureVerificationException {
		return verifyXMLSignatureFile(file, null, certificates);
	}

	/**
	 * Verify an enveloped or detached XML signature file against the required
	 * signature form.
	 * 
	 * @param file
	 *            signature document file
	 * @param requiredSignatureForm
	 *            the required signature form
	 * @return signature verification result of a signed xml document
	 * @throws XMLSignatureVerificationException
	 */

	public XMLVerifyResult verifyXMLSignatureFile(File file,
			SignatureForm requiredSignatureForm)
			throws XMLSignatureVerificationException {
		return verifyXMLSignatureFile(file, requiredSignatureForm, null);
	}

	private void checkXAdESForm(Document document, XMLVerifyResult process,
			Element signatureValue) throws XMLSignatureVerificationException {
		XMLVerifyDetail detail;
		String message;

		// allowed Qualifying property information count:
		// 0 => no qualifying properties
		// > 1: more than one xades information block found
		NodeList xadesQualifyingProperties = document
				.getElementsByTagNameNS(_NS_XADES_1_3_2, _TAG_QUALIFYING_PROPERTIES);
		// The count covers the whole document, not only this signature, so a second signed
		// document holding QualifyingProperties also ends up in the default branch.
		switch (xadesQualifyingProperties.getLength()) {
		case 0:
			// no XAdES qualifying properties found
			message = "Signature contains no qualifying properties";
			detail = new XMLVerifyDetail(XMLVerifyDetail.Type.ERROR,
					XAdESValidationReason.PROPERTIES_QUALIFIYING_MISSING,
					message);
			process.addVerificationDetail(detail);
			LOGGER.fine(MSG + "No XAdES Signature: "
					+ message);
			return;

		case 1:
			// qualifying properties found, check the references of the
			// signed info for SignedProperties and the signed KeyInfo
			LOGGER.fine(MSG + "Qualifying properties found");

			List<Element> xadesSignedPropertiesList = new ArrayList<Element>();
			List<Element> keyInfoList = new ArrayList<Element>();

			XMLSignatureFacade signatureFacade = process.getSignatureFacade();
			// check for references for ds:KeyInfo and SignedPropertes
			List<Reference> signedInfoReferences = signatureFacade
					.getReferences();
			for (Reference reference : signedInfoReferences) {
				String referenceURI = reference.getURI();
				// The first character is cut off because it is taken to be "#"; an empty or null
				// URI (whole document) is skipped.
				if (referenceURI != null && referenceURI.length() > 0) {
					LOGGER.finer(MSG + "Check reference "
							+ referenceURI + " for signed properties or key info");
					// try to get the element with the id
					Element element = XMLVerifyUtil.getElementById(document,
							referenceURI.substring(1));

					if (element != null) {
						String namespaceURI = element.getNamespaceURI();
						if (namespaceURI != null) {
							// check for SignedProperties
							if (namespaceURI.equals(_NS_XADES_1_3_2)) {
								// signed properties from ETSI namespace found
								xadesSignedPropertiesList.add(element);
							}
							// check for KeyInfo
							if (namespaceURI.equals(_NS_XMLDSIG)
									&& element.getLocalName().equals(_TAG_KEYINFO)) {
								// signed key info found!
								keyInfoList.add(element);
							}
						}
					}
				}
			}
			// exactly one signed properties element is required
			if (xadesSignedPropertiesList.size() > 1) {
				// to much signed xades properties elements.
				message = "Signature contains several signed properties";
				detail = new XMLVerifyDetail(XMLVerifyDetail.Type.ERROR,
						XAdESValidationReason.PROPERTIES_TOO_MANY_ELEMENTS,
						message);
				process.addVerificationDetail(detail);
				LOGGER.fine(MSG + "Invalid XAdES signature: "
						+ message);
				return;
			} else if (xadesSignedPropertiesList.isEmpty()) {
				// to less signed xades properties elements.
				message = "Signature missing XAdES information: SignedProperties";
				detail = new XMLVerifyDetail(XMLVerifyDetail.Type.ERROR,
						XAdESValidationReason.NO_XADES_SIGNATURE, message);
				process.addVerificationDetail(detail);
				LOGGER.fine(MSG + "No XAdES Signature: "
						+ message);
				return;
			}

			LOGGER.fine(MSG + "Signed properties found");

			// ok, now we can handle the signed properties element (the
			// QualifyingProperties elements will be ignored now ... :-()
			Element signedProperties = xadesSignedPropertiesList.get(0);

			SignedProperties sp = new SignedProperties(signedProperties);
			SignedSignatureProperties ssp = sp.getSignedSignatureProperties();

			// check the signing time
			try {
				// A missing signing time and a badly formatted one both give
				// PROPERTIES_SIGNING_TIME_MISSING, but neither stops the remaining checks.
				SigningTime signingTime = ssp.getSigningTime();
				if (signingTime == null) {
					// no signing time property?
					message = "No signing time available";
					detail = new XMLVerifyDetail(XMLVerifyDetail.Type.ERROR,
							XAdESValidationReason.PROPERTIES_SIGNING_TIME_MISSING,
							message);
					process.addVerificationDetail(detail);
				} else {
					Date date = signingTime.getDate();
					process.setSigningTime(date);
				}
			} catch (ParseException e1) {
				message = "Signing time of wrong format";
				detail = new XMLVerifyDetail(XMLVerifyDetail.Type.ERROR,
						XAdESValidationReason.PROPERTIES_SIGNING_TIME_MISSING,
						message);
				process.addVerificationDetail(detail);
			}

			// check the KeyInfo
			if (keyInfoList.size() > 1) {
				// to much signed key info (aka signing certificate)
				message = "Signature contains several key info elements from signed info";
				detail = new XMLVerifyDetail(XMLVerifyDetail.Type.ERROR,
						XAdESValidationReason.PROPERTIES_TOO_MANY_ELEMENTS,
						message);
				process.addVerificationDetail(detail);
				LOGGER.fine(MSG + "Invalid XAdES signature: "
						+ message);
				return;
			}
			Element keyInfo = null;
			if (!keyInfoList.isEmpty()) {
				// signed key info found!
				keyInfo = keyInfoList.get(0);
				LOGGER.fine(MSG + "Signed key info found");
			} else {
				LOGGER.fine(MSG + "No signed key info found");
			}

			// check certificate protection
			// Protection kinds:
			//
			// KeyInfo: the ds:KeyInfo element (the certificate itself) is
			// referenced by the signed info
			//
			// SigningCertificate: the certificate hash value is contained in
			// xades:SigningCertificate of the signed properties
			checkCertifikateProtection(process, signatureFacade,
					signedProperties, keyInfo);
			
			// The return values of these two getters are not used.
			ssp.getSigningCertificate();

			ssp.getSignerRole();

			SignaturePolicyIdentifier signaturePolicyIdentifier = ssp.getSignaturePolicyIdentifier();
			process.setSignaturePolicyIdentifier(signaturePolicyIdentifier);

			SignatureProductionPlace signatureProductionPlace = ssp.getSignatureProductionPlace();
			process.setSignatureProductionPlace( signatureProductionPlace );
			
			SignedDataObjectProperties sdop = sp.getSignedDataObjectProperties();
			
			if (sdop != null) {
				// only check if signed data object properties are present
				
				process.setCommitmentTypeIndication( sdop.getCommitmentTypeIndication() );
				
				List<DataObjectFormat> dataObjectFormats = sdop.getDataObjectFormats();
				for (DataObjectFormat dataObjectFormat : dataObjectFormats) {
					dataObjectFormat.check(document, process);
				}
			}

			// if we have more than xades-B form - check also for timestamps
			
			if (process.isTOrHigher()) {
				XAdESTimeStampChecker.getInstance().chectSignatureTimeStamp(document, process, signatureValue);
			}

			if (process.isCOrHigher()) {
				// check for complete xades forms -C or higher
				LOGGER.warning(MSG + "C-form or higher not yet implemented:\n"
						+ "< C >   < X >   < XL >");
			}

			break;

		default:
			// to much qualifying properties elements.
			message = "Signature contains several qualifying properties";
			detail = new XMLVerifyDetail(XMLVerifyDetail.Type.ERROR,
					XAdESValidationReason.PROPERTIES_TOO_MANY_ELEMENTS,
					message);
			process.addVerificationDetail(detail);
			LOGGER.fine(MSG + "Invalid XAdES signature: "
					+ message);
			return;
		}
	}

	private void checkCertifikateProtection(XMLVerifyResult process,
			XMLSignatureFacade signature, Element signedProperties, Element keyInfo)
			throws XMLSignatureVerificationException {
		String message;
		XMLVerifyDetail detail;
		X509Certificate signingCertificateFromSignature = signature
				.getSigningCertificate();
		if (signingCertificateFromSignature == null) {
			// no certificate found in signature data.
			message = XAdESValidationReason.CERTIFICATE_MISSING
					+ ": No Sigenr Certificate found";
			detail = new XMLVerifyDetail(XMLVerifyDetail.Type.ERROR,
					XAdESValidationReason.CERTIFICATE_MISSING, message);
			process.addVerificationDetail(detail);

		} else {
			// signing certificate found in signature data.
			// check for certificate protection

			if (keyInfo != null) {
				// KeyInfo protects certificate
				message = XAdESValidationReason.KEY_INFO_SIGNED.name()
						+ ": Certificate protected by key info";
				detail = new XMLVerifyDetail(XMLVerifyDetail.Type.OK,
						XAdESValidationReason.KEY_INFO_SIGNED, message);
				process.addVerificationDetail(detail);

			} else {
				// SigingCeritifcate (XAdES): signed certificate hash

				try {
					boolean validCertificate = checkXAdESCertificate(
							signedProperties, signingCertificateFromSignature);
					if (validCertificate) {
						// certificate hash value is correct!
						message = XAdESValidationReason.CERTIFICATE_HASH_SIGNED
								.name()
								+ ": Certificate protected by certificate hash";
						detail = new XMLVerifyDetail(XMLVerifyDetail.Type.OK,
								XAdESValidationReason.CERTIFICATE_HASH_SIGNED,
								message);
						process.addVerificationDetail(detail);
					} else {
						// wrong certificate hash value!
						message = XAdESValidationReason.CERTIFICATE_HASH_SIGNED
								.name()
								+ ": Certificate Hash manipulated";
						detail = new XMLVerifyDetail(XMLVerifyDetail.Type.ERROR,
								XAdESValidationReason.CERTIFICATE_HASH_SIGNED,
								message);
						process.addVerificationDetail(detail);
						LOGGER.fine(MSG + "XAdES - Certificate hash wrong");
					}

				} catch (GeneralSecurityException e) {
					throw new XMLSignatureVerificationException(
							MSG + ERR_ABORT
									+ "Certificate check failed", e);
				}

			}
		}
	}

	/**
	 * Check if the certificate digest of the XAdES element matches the given
	 * certificate.
	 */
	private boolean checkXAdESCertificate(Element xadesElement,
			X509Certificate cert) throws GeneralSecurityException {

		String algorithm = XMLVerifyUtil.getDigestAlgorithm(xadesElement);
		// A missing digest algorithm or digest value in the XAdES element counts as a mismatch,
		// not as an exception.
		if (algorithm == null) {
			return false;
		}

		// get certificate fingerprint from document
		String certDigest = XMLVerifyUtil.getCertertificateDigest(xadesElement);
		if (certDigest == null) {
			return false;
		}

		// get certificate fingerprint from the given certificate
		return isCertificateMatchingDigest(cert, algorithm, certDigest);
	}

	/**
	 * Check if the one of the signers certificates is signed by the given
	 * certificates in the list.
	 */
	private void checkSimpleXMLSignature(Document document,
			XMLVerifyResult process) {
				
		XMLVerifyDetail detail = null;

		XMLSignatureFacade signature = process.getSignatureFacade();
		X509Certificate signingCertificateFromSignature = signature.getSigningCertificate();
		if (signingCertificateFromSignature != null) {
			
			List<X509Certificate> certificates = process.getCertificates();
			
			// The first trusted certificate that either issued the signer certificate or holds the
			// same public key wins; later entries are not tried.
			for (X509Certificate certificate : certificates) {
				if (isSignedBy(signingCertificateFromSignature, certificate)) {
					// certificate is signed by trusted certificate
					detail = new XMLVerifyDetail(XMLVerifyDetail.Type.OK, XAdESValidationReason.SIGNATURE_TRUSTED);
					break;
				}
				else if(certificate.getPublicKey().equals(signingCertificateFromSignature.getPublicKey())) {
					// the signing certificate contains the same public key
					// from the trusted list
					String message = "The signers is in additional keys:"
							+ certificate.getSubjectDN().getName();
					detail = new XMLVerifyDetail(XMLVerifyDetail.Type.OK,
							XAdESValidationReason.SIGNATURE_TRUSTED,
							message);
					break;
				}				
				
			}
		}
		// Also reached when the signature carries no certificate at all.
		if (detail==null) {
			// none of the certificate is capable to check
			detail = new XMLVerifyDetail(XMLVerifyDetail.Type.INDETERMINED,
					XAdESValidationReason.CERTIFICATE_NOT_TRUSTED,	MSG_CERIFICATE_NOT_TRUSTED);
			
		}
		process.addVerificationDetail(detail);
				
		// In a simple XML signature there are no signed properties, so the certificate hash is
		// always reported as not checked.
		String message = XAdESValidationReason.CERTIFICATE_HASH_SIGNED.name()
				+ ": Certificate Hash not checked";
		detail = new XMLVerifyDetail(XMLVerifyDetail.Type.INDETERMINED,
				XAdESValidationReason.CERTIFICATE_HASH_SIGNED, message);
		process.addVerificationDetail(detail);

		LOGGER.fine(MSG + "XAdES - Certificate hash indetermined");

	}

	private boolean isCertificateMatchingDigest(X509Certificate x509Certificate,
			String algorithm, String certificateDigest)
			throws GeneralSecurityException {

		// The URI of the XAdES digest method is mapped to a JCA name; the certificate's DER
		// encoding is hashed and compared with the Base64-decoded value from the document.
		DigestAlgorithm digestForURI = AlgorithmService
				.getDigestForURI(algorithm);
		String algorithmName = digestForURI.getJCAName();
		MessageDigest digest;
		if (provider == null) {
			digest = MessageDigest.getInstance(algorithmName);
		} else {
			digest = MessageDigest.getInstance(algorithmName, provider);
		}
		byte[] digestFromX509Certificate = digest.digest(x509Certificate
				.getEncoded());
		byte[] digestReceived = DatatypeConverter
				.parseBase64Binary(certificateDigest);
		// Arrays.equals also returns false when lengths differ, for example when the document
		// claims a different digest algorithm than the value's size fits.
		return Arrays.equals(digestFromX509Certificate, digestReceived);
	}

	private boolean isSignedBy(X509Certificate signingCertificateFromSignature,
			X509Certificate certificate) {
		try {
			if( provider == null ) {
				signingCertificateFromSignature.verify(certificate.getPublicKey());
			}
			else {
				signingCertificateFromSignature.verify(certificate.getPublicKey(), provider );
			}
			// valid signature?
			return true;
		} catch (GeneralSecurityException e) {
			// signature problem?
			LOGGER.fine(MSG + "Verification exception: "
					+ e);
			// Any verification failure, including a wrong issuer key or an unsupported algorithm,
			// just means this certificate did not sign the signer's certificate.
			return false;
		}
	}

	public boolean hasDetachedContent(File file) throws XMLSignatureParseException {
		Document dom = parseFileToDOM(file);
		return hasDetachedContent(dom);
	}
	
	public boolean hasDetachedContent(InputStream _is) throws XMLSignatureParseException {
		Document dom = parseStreamToDOM( _is );
		return hasDetachedContent(dom);
	}
	
	/**
	 * Only unmarshals the signature to look at its reference URIs; nothing is validated and no URI
	 * is dereferenced, so no content resolver is needed.
	 */
	public boolean hasDetachedContent(Document dom) throws XMLSignatureParseException {
		Element signatureNode = XMLVerifyUtil.getSignatureNode(dom);
		DOMValidateContext context = new DOMValidateContext(
				new XMLKeySelector(), signatureNode);
		XMLSignatureFactory xmlDomFactory = XmlSecurityHelper.newXMLSignatureFactory();
		XMLSignature signature;
		try {
			signature = xmlDomFactory.unmarshalXMLSignature(context);
		} catch (MarshalException e) {
			throw new XMLSignatureParseException(
					MSG + ERR_ABORT
							+ "Cannot unmarshal XML signature. \n"
							+ "Please upgrade to a newer java version", e);
		}
		return hasSignatureDetachedContent(signature);
	}

	
}
