/*
 * Marks a failure while verifying an XML signature and sits between XMLSignatureException and more
 * specific cases such as XMLSignatureParseException. Each constructor forwards its message and
 * cause unchanged, and the no-argument one relies on the superclass's no-argument constructor.
 */
package de.dalrefen.xadestoolbox.xml.signature.verification.exception;

import de.dalrefen.xadestoolbox.xml.signature.exception.XMLSignatureException;

/**
 * An exception to extend base exception with signature verification failure.
 */
public class XMLSignatureVerificationException extends XMLSignatureException {
    /**
     * Serial Version Unique Identifier
     */
    private static final long serialVersionUID = 1204473651987130004L;

    public XMLSignatureVerificationException() {
    }

    public XMLSignatureVerificationException(final String msg) {
        super(msg);
    }

    public XMLSignatureVerificationException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public XMLSignatureVerificationException(final Throwable cause) {
        super(cause);
    }
}
