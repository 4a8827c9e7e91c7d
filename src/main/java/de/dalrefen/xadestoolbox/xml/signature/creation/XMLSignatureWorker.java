package de.dalrefen.xadestoolbox.xml.signature.creation;

import de.dalrefen.algorithm_identifier.AlgorithmService;
import de.dalrefen.algorithm_identifier.DigestAlgorithm;
import de.dalrefen.ecard.ECardTimeStampSupplier;
import de.dalrefen.ecard.KeySupplier;
import de.dalrefen.ecard.core.ECardException;
import de.dalrefen.ecardmodel.model.ByteProperty;
import de.dalrefen.ecardmodel.model.DigestManifest;
import de.dalrefen.ecardmodel.model.DocumentBase;
import de.dalrefen.ecardmodel.model.IncludeObject;
import de.dalrefen.ecardmodel.model.InlineXMLInputDocument;
import de.dalrefen.ecardmodel.model.InputDocument;
import de.dalrefen.ecardmodel.model.Properties;
import de.dalrefen.ecardmodel.model.Property;
import de.dalrefen.ecardmodel.model.SignOptionalInputs;
import de.dalrefen.ecardmodel.model.SignatureForm;
import de.dalrefen.ecardmodel.model.SignaturePlacement;
import de.dalrefen.ecardmodel.model.SignaturePlacementXPathAfter;
import de.dalrefen.ecardmodel.model.SignaturePlacementXPathFirstChildOf;
import de.dalrefen.xadestoolbox.xml.signature.creation.exception.XMLSignatureCreationException;
import de.dalrefen.xadestoolbox.xml.signature.exception.XMLSignatureException;
import de.dalrefen.xadestoolbox.xml.signature.util.XMLUtils;
import de.dalrefen.xadestoolbox.xml.signature.utilsign.XMLSignatureUtils;
import de.dalrefen.xadestoolbox.xml.xades.XAdESConstants;
import de.dalrefen.xadestoolbox.xml.xades.properties.QualifyingProperties;
import de.dalrefen.xadestoolbox.xml.xades.properties.SignedDataObjectProperties;
import de.dalrefen.xadestoolbox.xml.xades.properties.SignedProperties;
import de.dalrefen.xadestoolbox.xml.xades.properties.SignedSignatureProperties;
import de.dalrefen.xadestoolbox.xml.xades.properties.UnsignedProperties;
import de.dalrefen.xadestoolbox.xml.xades.properties.UnsignedSignatureProperties;
import de.dalrefen.xadestoolbox.xml.xades.properties.property.DataObjectFormat;
import de.dalrefen.xadestoolbox.xml.xades.properties.property.EncapsulatedTimeStamp;
import de.dalrefen.xadestoolbox.xml.xades.properties.property.SignatureProductionPlace;
import de.dalrefen.xadestoolbox.xml.xades.properties.property.SigningCertificate;
import de.dalrefen.xadestoolbox.xml.xades.properties.property.SigningTime;
import de.dalrefen.xadestoolbox.xml.xades.properties.property.XAdESTimeStamp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.bind.DatatypeConverter;
import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Manifest;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.xml.sax.SAXException;

/**
 * Worker class that does XAdES signature creation.
 * 
 */
public class XMLSignatureWorker implements XAdESConstants {

	/**
	 * Id referenced by the local stylesheet processing instruction.
	 */
	private static final String STYLESHEET = "stylesheet";

	private static final Logger LOGGER = Logger
			.getLogger(XMLSignatureWorker.class.getName());

	private final XPath xpath;

	/**
	 * Only needed for form T or higher; without it, timestamping throws.
	 */
	private ECardTimeStampSupplier tss;

	/**
	 * Default constructor.
	 */
	public XMLSignatureWorker() {
		// XPath objects are not thread-safe, so one worker instance should not sign concurrently.
		xpath = XPathFactory.newInstance().newXPath();
	}

	/**
	 * Set the TimeStamp service used to obtain XAdES timestamps.
	 * 
	 * Has to be set before {@link #sign(List, SignOptionalInputs, KeySupplier, OutputStream)} is called.
	 */
	public void setTimestampSupplier(final ECardTimeStampSupplier tss) {
		this.tss = tss;
	}

	/**
	 * Compute and create signature.
	 * 
	 * @param doc
	 *            List of files to be signed.
	 * @param optionalInputs
	 *            Optional inputs like properties and signature placement.
	 * @param keySupplier
	 *            Key Supplier used to create the signature.
	 * @param output
	 *            Stream to write signature to.
	 * @throws ECardException
	 *             If eCard lookup fails.
	 * @throws XMLSignatureException
	 *             If signature creation or timestamping fails.
	 */
	public void sign(final List<DocumentBase> doc,
			final SignOptionalInputs optionalInputs,
			final KeySupplier keySupplier, final OutputStream output)
			throws ECardException, XMLSignatureException {
		try {

			final Document target = signXAdES(doc, optionalInputs, keySupplier);

			// write result to stream
			final TransformerFactory tf = TransformerFactory.newInstance();
			final Transformer transformer = tf.newTransformer();
			transformer.transform(new DOMSource(target), new StreamResult(output));
		} catch (final NoSuchAlgorithmException e) {
			throw new XMLSignatureCreationException(e);
		} catch (final InvalidAlgorithmParameterException e) {
			throw new XMLSignatureCreationException(e);
		} catch (final MarshalException e) {
			throw new XMLSignatureCreationException(e);
		} catch (final IOException e) {
			throw new XMLSignatureCreationException(e);
		} catch (final SAXException e) {
			throw new XMLSignatureCreationException(e);
		} catch (final TransformerException e) {
			throw new XMLSignatureCreationException(e);
		} catch (final CertificateEncodingException e) {
			throw new XMLSignatureCreationException(e);
		} catch (final NoSuchProviderException e) {
			throw new XMLSignatureCreationException(e);
		} catch (final javax.xml.crypto.dsig.XMLSignatureException e) {
			throw new XMLSignatureCreationException(e);
		} finally {
			// The output stream is closed in every case, including failures, so callers must not
			// reuse it afterwards.
			if (output != null) {
				try {
					output.close();
				} catch (final IOException e) {
					throw new XMLSignatureCreationException(e);
				}
			}
		}
	}

	/**
	 * Does the XAdES signature computation.
	 * 
	 * 
	 * @param doc
	 *            List of files to be signed.
	 * @param inputs
	 *            Optional inputs like properties and signature placement.
	 * @param keySupplier
	 *            Key Supplier used to create the signature.
	 * @return DOM document with the signature data.
	 * @throws ECardException
	 *             If eCard lookup fails.
	 * @throws NoSuchAlgorithmException
	 *             If signature algorithm is unknown.
	 * @throws InvalidAlgorithmParameterException
	 *             If signature algorithm is unknown or invalid.
	 * @throws IOException
	 *             If reading signature data fails.
	 * @throws XMLSignatureException
	 *             If signature creation or timestamping fails.
	 * @throws SAXException If DOM manipulation fails.
	 * @throws CertificateEncodingException If signing certificate encoding is broken.
	 * @throws NoSuchProviderException If signature creation failed.
	 * @throws MarshalException If signature creation failed.
	 * @throws javax.xml.crypto.dsig.XMLSignatureException If signature creation failed.
	 */
	protected Document signXAdES(List<DocumentBase> doc,
			final SignOptionalInputs inputs, final KeySupplier keySupplier)
			throws ECardException, NoSuchAlgorithmException,
			InvalidAlgorithmParameterException, IOException,
			XMLSignatureException, SAXException, CertificateEncodingException,
			NoSuchProviderException, MarshalException,
			javax.xml.crypto.dsig.XMLSignatureException {
		doc = new LinkedList<>(doc);
		// Signature generation
		final XMLSignatureFactory factory = XMLSignatureFactory
				.getInstance("DOM");
		final List<Reference> referenceList = new ArrayList<>();

		final DigestMethod digestMethod = XMLSignatureUtils
				.createDigestMethod(factory, keySupplier);

		final CanonicalizationMethod canonicalization = factory
				.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE,
						(C14NMethodParameterSpec) null);

		final SignatureMethod signatureMethod = XMLSignatureUtils
				.createSignatureMethod(factory, keySupplier);

		final Transform transformEnveloped = factory.newTransform(
				Transform.ENVELOPED, (TransformParameterSpec) null);
		final Transform transformC14N = factory.newTransform(
				CanonicalizationMethod.INCLUSIVE,
				(TransformParameterSpec) null);
		final List<Transform> c14nTransformList = Collections
				.singletonList(transformC14N);
		final List<Transform> envelopedTransformList = new LinkedList<Transform>();
		envelopedTransformList.add(transformEnveloped);
		envelopedTransformList.add(transformC14N);
		final List<Transform> emptyTransformList = Collections.emptyList();

		// collect objects to be signed
		final List<XMLObject> objects = new ArrayList<>();

		// Handle IncludeObjects
		final List<IncludeObject> includeObjects = inputs.getIncludeObject();
		boolean styleSheetIncluded = false;
		// Each IncludeObject must name a document present in the list; otherwise signing aborts
		// before any DOM is changed.
		for (final IncludeObject includeObject : includeObjects) {
			final String whichDocument = includeObject.getWhichDocument();
			// find document to transform into XMLObject
			DocumentBase documentBase = null;
			for (final DocumentBase document : doc) {
				if (whichDocument.equals(document.getID())) {
					documentBase = document;
					break;
				}
			}
			if (documentBase == null) {
				throw new XMLSignatureException(
						"Could not find the document with the id: "
								+ whichDocument);
			}
			// A copy is signed, so the caller's document stays as it is. Its elements in no namespace
			// get an explicit xmlns="": XML-DSig is the default namespace under ds:Object, and the
			// serializer would otherwise add that declaration only after the digest was taken.
			final Element documentElement = (Element) XMLSignatureUtils.getDocumentElement(documentBase)
					.cloneNode(true);
			final NodeList descendants = documentElement.getElementsByTagName("*");
			for (int i = -1; i < descendants.getLength(); i++) { // -1 is the copy itself
				final Element element = i < 0 ? documentElement : (Element) descendants.item(i);
				if (element.getNamespaceURI() == null) {
					element.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, XMLConstants.XMLNS_ATTRIBUTE, "");
				}
			}
			final DOMStructure domStruct = new DOMStructure(
					documentElement);
			final String refURI = documentBase.getRefURI();
			// Without a refURI, a random "_"-prefixed Id is generated, because XML IDs may not
			// start with a digit.
			final String includeObjID = refURI != null ? refURI : "_" + UUID.randomUUID().toString();
			final String refType = documentBase.getRefType();
			boolean isXSLT = false;
			if ("application/xslt+xml".equals(refType)) {
				styleSheetIncluded = true;
				isXSLT = true;
			}
			// The object gets an Id only when it is generated here. With a refURI present, the
			// reference below relies on that URI alone.
			final XMLObject newXMLObject = factory.newXMLObject(
					Collections.singletonList(domStruct),
					refURI != null ? null : includeObjID,
					isXSLT ? "application/xslt+xml" : "text/xml",
					null); // TODO: Encoding
			objects.add(newXMLObject);

			if (includeObject.getcreateReference()) {
				String ref = includeObjID;
				// References to same-document objects need the '#' fragment form; an existing '#'
				// is kept, so it is never doubled.
				if (!includeObjID.startsWith("#")) {
					ref = "#" + includeObjID;
				}
				final Reference incObjRef = factory.newReference(ref,
						digestMethod, c14nTransformList, refType, null);
				referenceList.add(incObjRef);

			}
			// Drop the included document, so the loop over remaining documents does not also add
			// it as an ordinary (detached or enveloped) reference.
			doc.remove(documentBase);
		}

		boolean enveloped; // should we create an enveloped signature (inside
							// the document)?
		boolean isXPathAfter; // did we use XPathAfter? otherwise we used
								// XPathFirstChild
		final SignaturePlacement signaturePlacement = inputs
				.getSignaturePlacement();
		Document resultDocument;
		Node signaturePlacementRoot;
		if (signaturePlacement != null) {
			enveloped = signaturePlacement.getCreateEnvelopedSignature();
			final String whichDocument = signaturePlacement.getWhichDocument();

			// find document
			DocumentBase documentBase = null;
			for (final DocumentBase document : doc) {
				if (document.getID().equals(whichDocument)) {
					documentBase = document;
					break;
				}
			}
			if (documentBase == null) {
				throw new XMLSignatureException(
						"Could not find the document with the id: "
								+ whichDocument);
			}

			final Element rootElement = XMLSignatureUtils.getDocumentElement(documentBase);
			// TODO(tm): should we check the base document element to be the xmlns:xades namespace ???
			resultDocument = rootElement.getOwnerDocument();

			String xpathExpr;
			if (signaturePlacement instanceof SignaturePlacementXPathAfter) {
				isXPathAfter = true;
				final SignaturePlacementXPathAfter xpathAfter = (SignaturePlacementXPathAfter) signaturePlacement;
				xpathExpr = xpathAfter.getXPathAfter();
			} else if (signaturePlacement instanceof SignaturePlacementXPathFirstChildOf) {
				isXPathAfter = false;
				final SignaturePlacementXPathFirstChildOf xpathFirstChildOf = (SignaturePlacementXPathFirstChildOf) signaturePlacement;
				xpathExpr = xpathFirstChildOf.getXPathFirstChildOf();
			} else {
				throw new XMLSignatureException(
						"Unknown SignaturePalcement variant");
			}

			try {
				signaturePlacementRoot = (Node) xpath.evaluate(xpathExpr,
						resultDocument, XPathConstants.NODE);
				// An expression that matches nothing yields null rather than an exception, so it
				// is rejected explicitly.
				if (signaturePlacementRoot == null) { // TODO(tm): is this really needed ?
					throw new XMLSignatureException(
							"signature xpath evaluation error");
				}
			} catch (final XPathExpressionException e) {
				throw new XMLSignatureException("XPathExpression malformed", e);
			}
		} else {
			enveloped = false;
			isXPathAfter = false;
			// Without a placement, the signature is created in a fresh empty document and becomes
			// its root.
			resultDocument = XMLUtils.getDocumentBuilder().newDocument();
			signaturePlacementRoot = resultDocument;
		}

		// Resolve referenced files URI
		final Map<String, Element> resourceMap = new HashMap<>();
		final Map<String, File> derefFilesMap = new HashMap<>();
		final Map<String, Document> derefDocumentsMap = new HashMap<>();

		String contentId = null;

		for (final DocumentBase document : doc) {
			contentId = document.getID();

			String refURI = document.getRefURI() != null ? document.getRefURI(): "";
			// replace spaces with %20 in refURI
			int i;
			// Spaces are percent-encoded so the URI stays valid; for example "my doc.xml" becomes
			// "my%20doc.xml".
			while ((i = refURI.indexOf(' ')) != -1) {
				refURI = refURI.substring(0, i) + "%20"
						+ refURI.substring(i + 1);
			}

			// replace '\' with '/'
			while ((i = refURI.indexOf('\\')) != -1) {
				refURI = refURI.substring(0, i) + "/" + refURI.substring(i + 1);
			}

			final Element documentElement = XMLSignatureUtils.getDocumentElement(document);
			resourceMap.put(refURI, documentElement);

			// resolve URI references for input inline data
			if (document instanceof InputDocument) {
				final InputDocument inputDocument = (InputDocument) document;
				derefFilesMap.put(refURI, inputDocument.getFile());
			}

			// resolve URI references for inline xml data
			if (document instanceof InlineXMLInputDocument) {
				final InlineXMLInputDocument inlineXML = (InlineXMLInputDocument) document;
				final Document inlineDocument = inlineXML.getInlineXML();
				derefDocumentsMap.put(refURI, inlineDocument);
			}

			// A URI without a leading '#' points outside the signature and gets no transforms,
			// unless the signature is enveloped. An empty refURI also counts as detached.
			final boolean detached = !refURI.startsWith("#");

			final String referenceID = "_" + UUID.randomUUID().toString();
			final Reference reference = factory.newReference(refURI,
					digestMethod, enveloped ? envelopedTransformList
							: detached ? emptyTransformList
									: c14nTransformList, document.getRefType(),
					referenceID);
			referenceList.add(reference);
			// contentId ends up holding the Id of the last reference created here, so a
			// DataObjectFormat property always points at the last remaining document. If every
			// document was consumed as an IncludeObject, or the list was empty, contentId stays
			// null and a DataObjectFormat property then throws.
			contentId = reference.getId();
		}

		final SignatureForm signatureForm = inputs.getSignatureForm();
		// The signature form is compared by enum ordinal, so BES and T must keep their declaration
		// order relative to the higher forms. A null form produces a plain XML signature with no
		// XAdES properties and no timestamp.
		final boolean isAdES_BESOrHigher = signatureForm != null
				&& signatureForm.ordinal() >= SignatureForm.BES.ordinal();
		final boolean isAdES_TOrHigher = signatureForm != null
				&& signatureForm.ordinal() >= SignatureForm.T.ordinal();

		// create XML signature
		final String targetID = "_" + UUID.randomUUID().toString();
		// add xades:SignedProperties
		if (isAdES_BESOrHigher) {
			final Document targetDOM;
			// The placement root is either the new Document itself or an element inside the chosen
			// document; the properties must be created in that owning document.
			if (signaturePlacementRoot instanceof Document) {
				targetDOM = (Document) signaturePlacementRoot;
			} else {
				targetDOM = signaturePlacementRoot.getOwnerDocument();
			}
			final XMLObject xadesObject =
					addXAdESSignedProperties(targetDOM,
							inputs,
							keySupplier,
							factory,
							contentId,
							digestMethod,
							c14nTransformList,
							referenceList,
							isAdES_BESOrHigher,
							targetID);
			objects.add(xadesObject);
		}

		final List<DigestManifest> manifests = inputs.getDigestManifests();
		for (final DigestManifest digestManifest : manifests) {
			addDigestManifest(digestManifest, factory, referenceList, objects);
		}

		final SignedInfo signedInfo = factory.newSignedInfo(canonicalization,
				signatureMethod, referenceList);

		// TODO: handle KeyValunes don't only include certificates in KeyInfo
		final KeyInfoFactory keyFactory = factory.getKeyInfoFactory();
		final List<Object> keyInfoContents = new ArrayList<>();
		// X509Data carries both the subject name and the certificate itself.
		keyInfoContents.add(((X509Certificate) keySupplier
				.getCertificate()).getSubjectX500Principal().getName());
		keyInfoContents.add(keySupplier.getCertificate());
		final X509Data x509data = keyFactory.newX509Data(keyInfoContents);
		final KeyInfo keyInfo = keyFactory.newKeyInfo(Collections
				.singletonList(x509data));

		// The private key comes from the key supplier; the sign context decides where the
		// signature element is inserted.
		final DOMSignContext context = new DOMSignContext(
				keySupplier.getKey(), signaturePlacementRoot);

		// TODO: Does this has any effect on reference resolving later on ??
		final URIDereferencer uriDereferencer = factory
				.getURIDereferencer();
		// Resolution order is: the empty URI through the factory's default dereferencer, then local
		// files, then inline XML documents, then the default dereferencer again. Keys are the
		// normalised refURIs built in the loop above, so a URI string must match them exactly.
		context.setURIDereferencer(new URIDereferencer() {

			@Override
			public Data dereference(final URIReference uriReference,
					final XMLCryptoContext context)
					throws URIReferenceException {
				try {
					final String uri = uriReference.getURI().toString();
					// "" is the document that holds the signature: its DOM is read, so that the
					// enveloped-signature transform can leave the signature out.
					if (uri.isEmpty()) {
						return uriDereferencer.dereference(uriReference, context);
					}
					if (derefFilesMap.containsKey(uri)) {
						final File file = derefFilesMap.get(uri);
						return new OctetStreamData(new FileInputStream(file));
					}
					if (derefDocumentsMap.containsKey(uri)) {
						final Document doc = derefDocumentsMap.get(uri);
						final ByteArrayOutputStream baos = new ByteArrayOutputStream();
						XMLUtils.transformXMLToStream(doc, baos);
						final ByteArrayInputStream bais = new ByteArrayInputStream(
								baos.toByteArray());
						return new OctetStreamData(bais);
					}
					return uriDereferencer.dereference(uriReference, context);
				} catch (final FileNotFoundException e) {
					throw new URIReferenceException(e);
				} catch (final XMLSignatureException e) {
					throw new URIReferenceException(e);
				}
			}
		});
		// XPathAfter makes the matched node the preceding sibling, so the signature element is
		// inserted directly after that node, under the same parent. Otherwise the signature is
		// inserted as the first child of the matched node, or appended to the new empty document.
		if (isXPathAfter) {
			context.setParent(signaturePlacementRoot.getParentNode());
			context.setNextSibling(signaturePlacementRoot.getNextSibling());
		} else {
			context.setParent(signaturePlacementRoot);
			if (signaturePlacement != null) {
				context.setNextSibling(signaturePlacementRoot.getFirstChild());
			}
		}

		// Create the XMLSignature, but don't sign it yet.
		final XMLSignature signature = factory.newXMLSignature(signedInfo,
				keyInfo, objects, targetID, null);

		// Sign the document
		signature.sign(context);

		// add signature timestamp as xades:UnsignedProperties
		if (isAdES_TOrHigher) {
			// This looks only in the XAdES 1.3.2 namespace and takes the QualifyingProperties that
			// targets this signature, so other signatures already in the document are left alone.
			final NodeList qpNodes = resultDocument.getElementsByTagNameNS(
					_NS_XADES_1_3_2, _TAG_QUALIFYING_PROPERTIES);
			Element qpElement = null;
			for (int i = 0; i < qpNodes.getLength(); i++) {
				if (((Element) qpNodes.item(i)).getAttribute(_ATT_TARGET).equals("#" + targetID)) {
					qpElement = (Element) qpNodes.item(i);
				}
			}
			if (qpElement == null) {
				throw new RuntimeException("qualifying properties not found");
			}
			addTimeStampToXAdES(qpElement, resultDocument, signature);
		}

		// Add local stylesheet to document
		if (styleSheetIncluded) {
			addLocalStylesheet(resultDocument, STYLESHEET);
		}

		return resultDocument;
	}

	/**
	 * Add the XAdES property data.
	 * 
	 * @param targetDOM
	 *            Document to write Properties to.
	 * @param signRequest
	 *            Request containing XAdES Property data.
	 * @param keySupplier
	 *            Key supplier used to sign document.
	 * @param factory
	 *            Factory used to create signature.
	 * @param contentId
	 *            Id of the signed document.
	 * @param digestMethod
	 *            Digest used for signature creation.
	 * @param c14nTransform
	 *            List of transforms used to construct content references.
	 * @param referenceList
	 *            List of references to be signed.
	 * @param isAdES_BESOrHigher
	 *            Whether the signature form is BES or higher.
	 * @param xadesReferenceID
	 *            Id of the signature the qualifying properties belong to.
	 * @return Object to be added to the signature.
	 * @throws ECardException
	 *             If eCard lookup fails.
	 * @throws XMLSignatureException
	 *             If signature creation fails.
	 * @throws CertificateEncodingException
	 *             If signing certificate encoding fails.
	 * @throws NoSuchAlgorithmException
	 *             If signature algorithm is unknown.
	 * @throws NoSuchProviderException
	 *             If signature provider is unknown.
	 * @throws IOException
	 *             If reading signature data fails.
	 */
	private XMLObject addXAdESSignedProperties(final Document targetDOM,
			final SignOptionalInputs signRequest,
			final KeySupplier keySupplier, final XMLSignatureFactory factory,
			final String contentId, final DigestMethod digestMethod,
			final List<Transform> c14nTransform,
			final List<Reference> referenceList,
			final boolean isAdES_BESOrHigher,
			final String xadesReferenceID) throws ECardException,
			XMLSignatureException, CertificateEncodingException,
			NoSuchAlgorithmException, NoSuchProviderException, IOException {

		final SignedDataObjectProperties signedDataObjectProperties = new SignedDataObjectProperties(
				targetDOM);

		final Properties properties = signRequest.getProperties();

		SigningTime time = null;

		final SigningCertificate signingCertificate =
				new SigningCertificate(targetDOM, (X509Certificate) keySupplier.getCertificate());

		final SignedSignatureProperties signedSignatureProperties =
				new SignedSignatureProperties(targetDOM, null, signingCertificate, null, null);

		if (properties != null) {
			final List<Property> eCardSignedProperties = properties
					.getSignedProperties();

			DataObjectFormat dataObjectFormat = null;

			for (final Property property : eCardSignedProperties) {
				ByteProperty bytes = null;
				// Only ByteProperty values are accepted; any other property type aborts signing
				// with an IOException.
				if (property instanceof ByteProperty) {
					bytes = (ByteProperty) property;
				} else {
					throw new IOException(
							"Sign request property of invalid format: "
									+ property);
				}

				switch (property.getIdentifier()) {
				case DataObjectFormat:
					// TODO: define this in a better way. Should define this in
					// a
					// stylesheet
					if (contentId == null) {
						throw new IllegalStateException("contentID must be set");
					}
					// Property bytes are decoded as UTF-8 text.
					dataObjectFormat = new DataObjectFormat(targetDOM, contentId,
							new String(bytes.getValue(), "UTF-8"));
					signedDataObjectProperties.addDataObjectFormat(dataObjectFormat);
					break;
				case SigningTime:
					time = new SigningTime(targetDOM, new String(bytes.getValue(),
							"UTF-8"));
					signedSignatureProperties.addSigningTime(time);
					break;
				case SignatureProductionPlace:
					// Only the first production-place field is filled from the request; the other
					// three are empty strings.
					final SignatureProductionPlace signatureProductionPlace =
								new SignatureProductionPlace(targetDOM,
														   new String(bytes.getValue(), "UTF-8"),
								                           "",
								                           "",
								                           "");
					signedSignatureProperties.addSignatureProductionPlace(signatureProductionPlace);
					break;
				default:
					LOGGER.finest("Unused property: "
							+ property.getIdentifier());
					break;
				}
			}
		}

		// add signed properties to signature

		final SignedProperties signedProperties = new SignedProperties(
				targetDOM, signedSignatureProperties,
				signedDataObjectProperties, xadesReferenceID);

		final QualifyingProperties qualifyingProperties = new QualifyingProperties(
				targetDOM, signedProperties, xadesReferenceID);

		// A new, empty targetDOM holds the QualifyingProperties element as its root until the
		// ds:Object takes it over; a document that already has a root element takes no second one.
		if (targetDOM.getDocumentElement() == null) {
			targetDOM.appendChild(qualifyingProperties.getElement());
		}

		// Construct the corresponding XMLObject
		final DOMStructure qualifyingPropertiesContent = new DOMStructure(
				qualifyingProperties.getElement());

		// Create the Object element for the QualifyingProperties element
		final XMLObject xadesObject = factory.newXMLObject(Collections
				.singletonList(qualifyingPropertiesContent),
				null,
				null,
				null
		);

		// add reference to the SignedProperties
		final Reference xadesReference = factory
				.newReference(
					"#" + signedProperties.getElement().getAttribute(_ATT_ID),
					digestMethod,
					c14nTransform,
					null,
					null);
		referenceList.add(xadesReference);
		return xadesObject;
	}

	private void addDigestManifest(final DigestManifest digestManifest,
			final XMLSignatureFactory factory,
			final List<Reference> referenceList,
			final List<XMLObject> objects)
			throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		// get digest method and algorithm
		final DigestAlgorithm digestAlgorithm = AlgorithmService
				.getDigestForJCAName(digestManifest.getDigestAlgorithm()
						.toUpperCase());
		if (digestAlgorithm == null) {
			throw new NoSuchAlgorithmException(
					digestManifest.getDigestAlgorithm());
		}
		final String digest = digestAlgorithm.getURI();

		final DigestMethod digestMethod = factory.newDigestMethod(digest, null);

		final Transform transformC14NExcl = factory.newTransform(
				CanonicalizationMethod.EXCLUSIVE,
				(TransformParameterSpec) null);
		final List<Transform> c14nTransform = Collections
				.singletonList(transformC14NExcl);

		// create manifest element
		final byte[] digestValue = digestManifest.getDigest();

		final String referenceId = "_" + UUID.randomUUID().toString();
		//TODO(tm): no type in the reference ...
		final Reference manifestReference = factory.newReference(null,
				digestMethod, c14nTransform, null, referenceId,
				digestValue);

		final Manifest newManifest = factory.newManifest(
				Collections.singletonList(manifestReference),
				"_" + UUID.randomUUID().toString());

		final String newObjID = "_" + UUID.randomUUID().toString();
		// and construct the corresponding XMLObject
		final XMLObject newXMLObject = factory.newXMLObject(
				Collections.singletonList(newManifest),
				newObjID,
				null,
				null);
		objects.add(newXMLObject);

		// Signing the wrapping Object covers the manifest, and through it the precomputed digest.
		final Reference newObjRef = factory.newReference("#" + newObjID,
				digestMethod, c14nTransform, null, null);
		referenceList.add(newObjRef);
	}

	private void addLocalStylesheet(final Document resultDocument,
			final String id) {
		// Create ProcessingInstruction for stylesheet
		final ProcessingInstruction pi = resultDocument
				.createProcessingInstruction("xml-stylesheet",
						"type=\"text/xsl\" href=\"#" + id + "\"");
		// insert ProcessingInstruction before document root element
		final Element documentElement = resultDocument.getDocumentElement();
		// The processing instruction goes before the root element, so viewers apply the stylesheet
		// found by the local "#stylesheet" fragment.
		resultDocument.insertBefore(pi, documentElement);
	}

	private void addTimeStampToXAdES(final Element qualifyingProperties,
			final Document newDocument, final XMLSignature signature)
			throws IOException, XMLSignatureCreationException, XMLSignatureException {
		// Getting signature value
		byte[] value = signature.getSignatureValue().getValue();

		// Digesting SignatureValue as last step
		try {
			// The timestamp covers the SHA-256 hash of the raw SignatureValue bytes, and the
			// supplier is told the same algorithm name.
			final MessageDigest messageDigest = MessageDigest
					.getInstance("SHA-256");
			value = messageDigest.digest(value);
		} catch (final NoSuchAlgorithmException e) {
			throw new XMLSignatureCreationException(e);
		}

		// timestamp hash
		if (tss == null) {
			throw new XMLSignatureCreationException(
					"TimeStampSupplier not set in signature worker");
		}
		final byte[] timestamp = tss.generateTimestamp("SHA-256", value);

		// encode timestamp
		final EncapsulatedTimeStamp encapsulatedTimeStamp =
				new EncapsulatedTimeStamp(newDocument,
						DatatypeConverter.printBase64Binary(timestamp));

		final XAdESTimeStamp signatureTimestamp = new XAdESTimeStamp(
				newDocument, encapsulatedTimeStamp);

		final UnsignedSignatureProperties unsignedSignatureProperties =
				new UnsignedSignatureProperties(
						newDocument,
						signatureTimestamp);

		final UnsignedProperties unsignedProperties =
				new UnsignedProperties(
						newDocument,
						unsignedSignatureProperties);

		// add timestamp to signature
		if (qualifyingProperties != null) {
			final Document ownerDocument = qualifyingProperties.getOwnerDocument();
			// Importing the element keeps the insertion valid even if the unsigned properties were
			// built against another document.
			final Node importNode = ownerDocument.importNode(unsignedProperties.getElement(), true);
			qualifyingProperties.appendChild(importNode);
		} else {
			throw new RuntimeException("No qualifying properties");
		}
	}

}
