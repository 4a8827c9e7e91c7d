/*
 * Extends the XML-DSig names with the element and attribute names, prefixes, namespace URIs,
 * digest algorithm URI and signing-time pattern used for XAdES qualifying properties. XAdESElement
 * implements this interface and combines _NS_XADES_1_3_2 with these local names when it creates or
 * searches elements. XAdESNamespaceContext uses the prefix and namespace pairs for XPath.
 */
package de.dalrefen.xadestoolbox.xml.xades;

/**
 * Constants and spezified strings for xades.
 */
public interface XAdESConstants extends DSigConstants {
    /**
     * Redeclares the field of the same name and value from DSigConstants, so within this interface
     * and its implementors the unqualified name refers to this one; both resolve to the same text.
     */
    public static final String _ATT_ALGORITHM = "Algorithm";
    public static final String _ATT_ENCODING = "Encoding";
    /**
     * Read by XAdESElement.getId, which returns the value of this attribute on the wrapped
     * element.
     */
    public static final String _ATT_ID = "Id";
    public static final String _ATT_TARGET = "Target";
    /**
     * This is an attribute name despite sitting among element-like names; in XAdES,
     * DataObjectFormat carries it to point at the ds:Reference it describes.
     */
    public static final String _ATT_OBJECT_REFERENCE = "ObjectReference";

    /**
     * These are local names only and carry no prefix; XAdESElement pairs them with the XAdES 1.3.2
     * namespace when it creates or looks up elements.
     */
    public static final String _TAG_CERT = "Cert";
    public static final String _TAG_CERT_DIGEST = "CertDigest";
    public static final String _TAG_CERTIFIED_ROLE = "CertifiedRole";
    public static final String _TAG_CERTIFIED_ROLES = "CertifiedRoles";
    public static final String _TAG_CLAIMED_ROLE = "ClaimedRole";
    public static final String _TAG_CLAIMED_ROLES = "ClaimedRoles";
    public static final String _TAG_COMMITMENT_TYPE_ID = "CommitmentTypeId";
    public static final String _TAG_COMMITMENT_TYPE_INDICATION = "CommitmentTypeIndication";
    public static final String _TAG_DATA_OBJECT_FORMAT = "DataObjectFormat";
    public static final String _TAG_DESCRIPTION = "Description";
    /**
     * Same value as _TAG_DIGESTMETHOD in DSigConstants, and _TAG_DIGEST_VALUE below mirrors
     * _TAG_DIGESTVALUE, so both spellings resolve to the same local name.
     */
    public static final String _TAG_DIGEST_METHOD = "DigestMethod";
    public static final String _TAG_DIGEST_VALUE = "DigestValue";
    public static final String _TAG_ENCODING = "Encoding";
    public static final String _TAG_IDENTIFIER = "Identifier";
    public static final String _TAG_ISSUER_SERIAL = "IssuerSerial";
    public static final String _TAG_MIME_TYPE = "MimeType";
    public static final String _TAG_OBJECTIDENTIFIER = "ObjectIdentifier";
    /**
     * Local name of the XAdES container whose subtree the XAdESElement subclasses wrap.
     */
    public static final String _TAG_QUALIFYING_PROPERTIES = "QualifyingProperties";
    public static final String _TAG_SIGNATURE_POLICY_IDENTIFIER = "SignaturePolicyIdentifier";
    public static final String _TAG_SIGNATURE_POLICY_IMPLIED = "SignaturePolicyImplied";
    public static final String _TAG_SIGNATURE_POLICY_ID = "SignaturePolicyId";
    public static final String _TAG_SIGNATURE_PRODUCTION_PLACE = "SignatureProductionPlace";
    public static final String _TAG_SIG_POLICY_ID = "SigPolicyId";
    public static final String _TAG_SIG_POLICY_HASH = "SigPolicyHash";
    public static final String _TAG_SIGNED_PROPERTIES = "SignedProperties";
    public static final String _TAG_SIGNED_SIGNATURE_PROPERTIES = "SignedSignatureProperties";
    public static final String _TAG_SIGNED_DATA_OBJECT_PROPERTIES = "SignedDataObjectProperties";
    public static final String _TAG_SIGNER_ROLE = "SignerRole";
    public static final String _TAG_SIGNING_CERTIFICATE = "SigningCertificate";
    /**
     * Its text content is checked against _REGEX_UTC_TIME, which accepts seconds precision
     * followed by Z or by an offset such as +01:00 or -05:30.
     */
    public static final String _TAG_SIGNINGTIME = "SigningTime";

    public static final String _TAG_ENCAPSULATED_TIMESTAMP = "EncapsulatedTimeStamp";
    public static final String _TAG_SIGNATURE_TIMESTAMP = "SignatureTimeStamp";
    /**
     * In XAdES these unsigned containers hold the time stamp elements named just above, as the
     * counterpart of the signed properties.
     */
    public static final String _TAG_UNSIGNED_PROPERTIES = "UnsignedProperties";
    public static final String _TAG_UNSIGNED_SIGNATURE_PROPERTIES = "UnsignedSignatureProperties";
    public static final String _TAG_XML_TIMESTAMP = "XMLTimeStamp";
    /**
     * xmlns:xades="http://uri.etsi.org...."
     */
    public static final String _PREFIX_XADES = "xades";
    /**
     * xmlns:xades141="http://uri.etsi.org/01903/v1.4.1#"
     */
    public static final String _PREFIX_XADES_141 = "xades141";
    /**
     * Namespace xmlns="http://www.w3.org/2000/09/xmldsig#"
     */
    public static final String _NS_XMLDSIG = "http://www.w3.org/2000/09/xmldsig#";
    /**
     * xmlns:xades="http://uri.etsi.org/01903/v1.3.2#"
     */
    public static final String _NS_XADES_1_3_2 = "http://uri.etsi.org/01903/v1.3.2#";
    /**
     * xmlns:xades141="http://uri.etsi.org/01903/v1.4.1#"
     */
    public static final String _NS_XADES_1_4_1 = "http://uri.etsi.org/01903/v1.4.1#";
    /**
     * Digest-method: Encryption-Hash sha-256
     */
    public static final String _ALGO_URI_SHA256 = "http://www.w3.org/2001/04/xmlenc#sha256";
    /**
     * RegEx for validate UTC-format of xades:SigningTime
     */
    public static final String _REGEX_UTC_TIME = "^\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}(Z|\\+\\d{2}:[0|3]0|-\\d{2}:[0|3]0)$";
}
