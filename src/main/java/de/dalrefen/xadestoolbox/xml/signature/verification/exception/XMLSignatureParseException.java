/*
 * Signals that an XML signature could not be parsed during verification. Its four constructors
 * only pass message and cause up to XMLSignatureVerificationException, so code that catches that
 * type, or XMLSignatureException, also catches this one.
 */
package de.dalrefen.xadestoolbox.xml.signature.verification.exception;

/**
 * An exception to indicate parsing failures while validating an XML signature.
 */
public class XMLSignatureParseException extends XMLSignatureVerificationException {
    /**
     * Serial Version Unique Identifier
     */
    private static final long serialVersionUID = 2150857410821022598L;

    public XMLSignatureParseException() {
    }

    public XMLSignatureParseException(final String msg) {
        super(msg);
    }

    public XMLSignatureParseException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public XMLSignatureParseException(final Throwable cause) {
        super(cause);
    }
}
