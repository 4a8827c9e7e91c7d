package de.dalrefen.xadestoolbox.xml.signature.util;

import de.dalrefen.algorithm_identifier.AlgorithmService;
import de.dalrefen.algorithm_identifier.DigestAlgorithm;
import de.dalrefen.algorithm_identifier.SignatureAlgorithm;
import de.dalrefen.xadestoolbox.xml.signature.ComplianceLevel;
import de.dalrefen.xadestoolbox.xml.signature.verification.XMLVerifyUtil;
import de.dalrefen.xadestoolbox.xml.xades.DSigConstants;
import de.dalrefen.xadestoolbox.xml.xades.properties.QualifyingProperties;
import de.dalrefen.xadestoolbox.xml.xades.properties.SignedProperties;
import de.dalrefen.xadestoolbox.xml.xades.properties.SignedSignatureProperties;
import de.dalrefen.xadestoolbox.xml.xades.properties.UnsignedProperties;
import de.dalrefen.xadestoolbox.xml.xades.properties.property.Cert;
import de.dalrefen.xadestoolbox.xml.xades.properties.property.SigningCertificate;
import de.dalrefen.xadestoolbox.xml.xades.properties.property.SigningTime;

import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Wraps one XMLSignature and lazily derives and caches the signing certificate, XAdES properties,
 * referenced elements, algorithm and compliance level from it.
 */
public class XMLSignatureFacade implements XMLVerifyConstants, DSigConstants {

    private XMLSignature signature;

    /**
     * may be null, if not available
     */
    private XMLValidateContext context;

    /**
     * may be null, if not available
     */
    private Document dom;

    private X509Certificate signingCertificate;

    private Cert signingCertificateHash;

    private SignatureAlgorithm signatureAlgorithm;

    private QualifyingProperties qualifyingProperties;

    private SignedProperties signedProperties;

    private ComplianceLevel complianceLevel;

    private volatile List<Element> referencedElements;

    /**
     * Creates a {@link XMLSignatureFacade} which is not able to do everything, due to the missing validation context
     * and the missing {@link Document}.
     * 
     * @param signature
     *            the signature which represents the signature inside the {@link Document} to verify.
     */
    public XMLSignatureFacade(XMLSignature signature) {
        this(signature, null, null);
    }

    /**
     * Creates a {@link XMLSignatureFacade} which is fully prepared for all verification operations.
     * 
     * @param signature
     *            the signature which represents the signature inside the {@link Document} to verify.
     * @param context
     *            the {@link XMLValidateContext} needed to set up the verification process.
     * @param dom
     *            the {@link Document} to verify.
     * 
     */
    public XMLSignatureFacade(XMLSignature signature, XMLValidateContext context, Document dom) {
        Objects.requireNonNull(signature, "XMLSignature must not be null.");
        this.signature = signature;
        this.context = context;
        this.dom = dom;
    }

    /**
     * 
     * @return the signature which represents the signature inside the {@link Document} to verify.
     */
    public XMLSignature getXMLSignature() {
        return signature;
    }

    /**
     * 
     * @return the {@link XMLValidateContext} needed to set up the verification process or null if not set.
     */
    public XMLValidateContext getXMLValidateContext() {
        return context;
    }

    private Document getAndCheckDOM() {
        Objects.requireNonNull(dom, "Document must not be null for this operation.");
        return dom;
    }

    /**
     * 
     * @return the first {@link X509Certificate} found in the {@link KeyInfo} of the signature, or null if the
     * {@link KeyInfo} is missing or contains no certificate.
     */
    public X509Certificate getSigningCertificate() {
        // The first certificate found is cached, so later changes to the KeyInfo are not seen by
        // this method.
        if (signingCertificate != null) {
            return signingCertificate;
        }
        final KeyInfo keyInfoFromSignature = signature.getKeyInfo();
        if (keyInfoFromSignature == null) {
            return null;
        }
        final List<X509Certificate> result = new ArrayList<>();
        final List<XMLStructure> contents = keyInfoFromSignature.getContent();
        for (final XMLStructure structure : contents) {
            if (structure instanceof X509Data) {
                final X509Data data = (X509Data) structure;
                final List<?> x509Content = data.getContent();
                for (final Object x509object : x509Content) {
                    if (x509object instanceof X509Certificate) {
                        result.add((X509Certificate) x509object);
                    }
                }
            }
        }
        // The first X509Certificate in KeyInfo order wins, and any further ones are ignored.
        if (!result.isEmpty()) {
            signingCertificate = result.get(0);
            return signingCertificate;
        }
        return null;
    }

    /**
     * Won't throw an exception, if there are more than one entry. So its callers responsibility to check ambiguity
     * issues.
     * 
     * @return the {@link Cert} entry for the signing certificate or null if no exact match exists.
     */
    public Cert getSigningCertificateHash() {
        // Double-checked lazy init: a null return (no properties, or zero or several Cert entries)
        // is not cached, so the lookup is repeated on every call until one Cert is found.
        if (signingCertificateHash == null) {
            synchronized (this) {
                if (signingCertificateHash == null) {
                    final SignedProperties signedProperties = getSignedProperties();
                    if (signedProperties == null) {
                        return null;
                    }
                    final SignedSignatureProperties signedSignatureProperties = signedProperties.getSignedSignatureProperties();
                    if (signedSignatureProperties == null) {
                        return null;
                    }
                    final SigningCertificate signingCertificate = signedSignatureProperties.getSigningCertificate();
                    if (signingCertificate == null) {
                        return null;
                    }
                    final List<Cert> certs = signingCertificate.getCerts();
                    // Zero or several Cert entries give null rather than picking one, so a caller
                    // cannot tell "absent" from "ambiguous".
                    if (certs.size() != 1) {
                        return null;
                    }
                    signingCertificateHash = certs.get(0);
                }
            }
        }
        return signingCertificateHash;
    }

    /**
     * 
     * @return the {@link SigningTime} element which profiles the signing time of this {@link Document}. This may only
     * exists, if {@link QualifyingProperties} is available.
     */
    public SigningTime getSigningTime() throws ParseException {
        // Returns null when SignedProperties or SignedSignatureProperties is missing, and is not
        // cached.
        final SignedProperties signedProperties = getSignedProperties();
        if (signedProperties == null) {
            return null;
        }
        final SignedSignatureProperties signedSignatureProperties = signedProperties.getSignedSignatureProperties();
        if (signedSignatureProperties == null) {
            return null;
        }
        return signedSignatureProperties.getSigningTime();
    }

    /**
     * 
     * @return the references
     */
    public List<Reference> getReferences() {
        return signature.getSignedInfo().getReferences();
    }

    /**
     * Validates the signature with the {@link XMLValidateContext}, which has to be prepared properly.
     * 
     * @return true if the signature is valid
     * @throws XMLSignatureException
     *             if an error occurred during validation. It isn't thrown, if validation simply failed.
     */
    public boolean validateSignature() throws XMLSignatureException {
        // A null context is passed straight to validate, so the one-argument constructor leaves
        // this method unusable.
        return signature.validate(context);
    }

    /**
     * Validates all references of the signature with the {@link XMLValidateContext}.
     * 
     * @return true if all references are valid
     * @throws XMLSignatureException
     *             an error occurred during validation. It isn't thrown, if validation simply failed.
     */
    public boolean validateReferences() throws XMLSignatureException {
        // Uses non-short-circuit &= so every reference is validated, even after one has failed.
        boolean validate = true;
        for (final Reference reference : getReferences()) {
            validate &= reference.validate(context);
        }
        return validate;
    }

    /**
     * 
     * @return the used {@link SignatureAlgorithm}
     */
    public SignatureAlgorithm getSignatureAlgorithm() {
        // A null result from the URI lookup is not cached, so the lookup is retried on every call.
        if (signatureAlgorithm == null) {
            final SignedInfo signedInfo = signature.getSignedInfo();
            if (signedInfo == null) {
                return null;
            }
            final SignatureMethod signatureMethod = signedInfo.getSignatureMethod();
            if (signatureMethod == null) {
                return null;
            }
            final String algorithm = signatureMethod.getAlgorithm();
            signatureAlgorithm = AlgorithmService.getSignatureForURI(algorithm);
        }
        return signatureAlgorithm;
    }

    /**
     * Deduce the {@link DigestAlgorithm} from the used {@link SignatureAlgorithm}.
     * 
     * @return the digest algorithm of the signature algorithm
     */
    public DigestAlgorithm getDigestAlgorithm() {
        // Throws NullPointerException when no SignatureAlgorithm could be determined.
        return getSignatureAlgorithm().getDigestAlgorithm();
    }

    /**
     * 
     * @return the {@link QualifyingProperties} element of this {@link Document}.
     */
    public QualifyingProperties getQualifyingProperties() {
        // Needs the Document; it is set only when exactly one XAdES 1.3.2 QualifyingProperties
        // targets this signature's Id, so zero or several stay null and are searched again on the
        // next call.
        if (qualifyingProperties == null) {
            final NodeList xadesQualifyingProperties = getElementsByTagNameNS(
                    _NS_XADES_1_3_2, _TAG_QUALIFYING_PROPERTIES);
            final List<Element> targetingThis = new ArrayList<>();
            for (int i = 0; i < xadesQualifyingProperties.getLength(); i++) {
                final Element element = (Element) xadesQualifyingProperties.item(i);
                if (element.getAttribute(_ATT_TARGET).equals("#" + signature.getId())) {
                    targetingThis.add(element);
                }
            }
            if (targetingThis.size() == 1) {
                qualifyingProperties = new QualifyingProperties(targetingThis.get(0));
            }
        }
        return qualifyingProperties;
    }

    /**
     * 
     * @param namespace
     *            the namespace to match the referenced elements.
     * @return list of {@link Element}s which belongs to the given namespace or an empty list.
     */
    public List<Element> getReferencedElementsByNamespace(String namespace) {
        // Works on a copy so the cached referenced-element list is never shrunk by the filter.
        final List<Element> filteredReferences = new ArrayList<>(getReferencedElements());
        for (final Iterator<Element> i = filteredReferences.iterator(); i.hasNext();) {
            final Element next = i.next();
            // Null entries (unresolved ids) are dropped; a null namespace matches only elements
            // without a namespace.
            if (next == null || !Objects.equals(namespace, next.getNamespaceURI())) {
                i.remove();
            }
        }
        return filteredReferences;
    }

    /**
     * 
     * @return list of referenced {@link Element}s.
     */
    public List<Element> getReferencedElements() {
        // Double-checked lazy init; the list is assigned only once it is filled, so another thread
        // sees it whole or not at all, and a lookup that throws leaves nothing cached.
        if (referencedElements == null) {
            synchronized (this) {
                if (referencedElements == null) {
                    final List<Element> elements = new ArrayList<>();

                    final List<Reference> references = getReferences();
                    for (final Reference reference : references) {
                        String uri = reference.getURI();
                        // Strips the first character of a same-document reference, e.g. "#xades-1"
                        // gives "xades-1"; "", "#" and null URIs are skipped, and external URIs
                        // lose their first character too.
                        uri = uri != null && uri.trim().length() > 1 ? uri.trim().substring(1) : null;
                        if (uri != null) {
                            // Requires the Document; the lookup result may be null and is stored
                            // as is.
                            elements.add(XMLVerifyUtil.getElementById(getAndCheckDOM(), uri));
                        }
                    }
                    referencedElements = elements;
                }
            }
        }
        return referencedElements;
    }

    /**
     * 
     * @return the {@link UnsignedProperties} element of this document
     */
    public UnsignedProperties getUnsignedProperties() {
        // Throws NullPointerException when there is not exactly one QualifyingProperties.
        return getQualifyingProperties().getUnsignedProperties();
    }

    /**
     * 
     * @return the {@link SignedProperties} element of this document or null if none exists.
     */
    public SignedProperties getSignedProperties() {
        // Only SignedProperties that a Reference points at are found, and the first match in
        // reference order is used.
        if (signedProperties == null) {
            final List<Element> xadesElements = getReferencedElementsByNamespace(_NS_XADES_1_3_2);
            for (final Element element : xadesElements) {
                if (element.getLocalName().equals(_TAG_SIGNED_PROPERTIES)) {
                    signedProperties = new SignedProperties(element);
                    break;
                }
            }
        }
        return signedProperties;
    }

    /**
     * 
     * Wrapper for {@link org.w3c.dom.Document#getElementsByTagNameNS(String, String)}.
     * 
     * @param namespaceURI
     * @param localName
     * @return the matching elements
     */
    public NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
        // Throws NullPointerException when the facade was built without a Document.
        Objects.requireNonNull(dom,
                "For this operation, the facade need to initialized with a Document.");
        return dom.getElementsByTagNameNS(namespaceURI, localName);
    }

    /**
     * Return the compliance level of this {@link XMLSignatureFacade}
     * 
     * @return the associated {@link ComplianceLevel}
     */
    public synchronized ComplianceLevel getComplianceLevel() {
        // Computed once under the instance lock and cached, including for later calls.
        if (complianceLevel == null) {
            complianceLevel = XAdESComplianceLevelChecker.getComplianceLevel(this);
        }
        return complianceLevel;
    }

}
