package de.dalrefen.xadestoolbox.xml.signature.verification;

import java.io.FilterInputStream;
import java.io.InputStream;
import java.net.URI;

/**
 * This stream wraps resolved reference content and keeps both the URI written in the document and
 * the location the data was actually read from.
 */
public class XmlResolvedURIInputStream extends FilterInputStream {

    /**
     * the original URI as in the XML document
     */
    private final String originalURI;

    /**
     * the resolved URI where the content is coming from
     */
    private final String resolvedURI;

    public XmlResolvedURIInputStream(URI originalURI, URI resolvedURI, InputStream inputStream) throws IllegalArgumentException {
        // A null URI is turned into null, so a null originalURI still triggers the check in the
        // other constructor.
        this(toString(originalURI), toString(resolvedURI), inputStream);
    }

    public XmlResolvedURIInputStream(String originalURI, String resolvedURI, InputStream inputStream) throws IllegalArgumentException {
        // The null check runs after super(), because the call to super must be the first statement
        // in a constructor.
        super(inputStream);
        if (originalURI == null) {
            throw new IllegalArgumentException("original URI can not be null");
        }
        this.originalURI = originalURI;
        this.resolvedURI = resolvedURI;
    }

    private static String toString(URI uri) {
        return uri == null ? null : uri.toString();
    }

    /**
     * returns the original URI as specified inside the XML file
     *
     * @return URI (never null)
     */
    public String getOriginalURI() {
        return originalURI;
    }

    /**
     * returns the resolved URI from where the data came from
     *
     * @return this can be null or equal to the originalURI
     */
    public String getResolvedURI() {
        return resolvedURI;
    }

    /**
     * returns the reference info based on the original URI and - if different - resolved URI
     *
     * @return reference info
     */
    public String getReference() {
        // The resolved target is added only when it is present and differs from the original. For
        // example, "a.xml (resolved to: file:/tmp/a.xml)".
        return originalURI.toString() + (resolvedURI == null || originalURI.equals(resolvedURI) ? "" : " (resolved to: " + resolvedURI.toString() + ")");
    }
}
