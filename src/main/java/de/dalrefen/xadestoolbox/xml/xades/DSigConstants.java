/*
 * Collects the local names, attribute names, prefix and canonicalization algorithm URIs of the
 * XML-DSig vocabulary as string constants, so that element lookups and element creation share one
 * spelling. Because this is an interface, classes that implement it, such as XAdESElement through
 * XAdESConstants, can use the names without qualification.
 */
package de.dalrefen.xadestoolbox.xml.xades;

public interface DSigConstants {
    public static final String _TAG_DIGESTMETHOD = "DigestMethod";
    public static final String _TAG_DIGESTVALUE = "DigestValue";
    public static final String _TAG_KEYINFO = "KeyInfo";
    public static final String _TAG_OBJECT = "Object";
    public static final String _TAG_REFERENCE = "Reference";
    public static final String _TAG_SIGNATURE = "Signature";
    public static final String _TAG_SIGNATUREVALUE = "SignatureValue";
    public static final String _TAG_X509ISSUERNAME = "X509IssuerName";
    public static final String _TAG_X509SERIALNUMBER = "X509SerialNumber";

    public static final String _TAG_X509DATA = "X509Data";
    public static final String _TAG_X509CERTIFICATE = "X509Certificate";

    public static final String _ATT_ALGORITHM = "Algorithm";
    public static final String _ATT_MIMETYPE = "MimeType";
    public static final String _ATT_TYPE = "Type";
    public static final String _ATT_URI = "URI";

    /**
     * This is only the prefix; the matching namespace URI is _NS_XMLDSIG in XAdESConstants, and
     * XAdESNamespaceContext maps the two onto each other in both directions.
     */
    public static final String _PREFIX_DS = "ds";

    /**
     * Canonical XML 1.1 algorithm URI
     */
    public static final String _C14N11 = "http://www.w3.org/2006/12/xml-c14n11";
    /**
     * Canonical XML 1.1 with comments algorithm URI
     */
    public static final String _C14N11WITHCOMMENTS = "http://www.w3.org/2006/12/xml-c14n11#WithComments";
}
