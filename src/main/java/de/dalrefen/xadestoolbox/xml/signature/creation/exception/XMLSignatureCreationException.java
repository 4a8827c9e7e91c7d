/*
 * Checked exception for failures while creating an XML signature. It adds no state and passes
 * every constructor argument straight to XMLSignatureException, so callers can catch this type or
 * any of its parents for creation errors.
 */
package de.dalrefen.xadestoolbox.xml.signature.creation.exception;

import de.dalrefen.xadestoolbox.xml.signature.exception.XMLSignatureException;

/**
 * The Class XMLSignatureCreationException.
 */
public class XMLSignatureCreationException extends XMLSignatureException {

    /**
     * Fixed serialization id, which keeps earlier serialized instances readable while the class
     * shape stays the same.
     */
    private static final long serialVersionUID = 5915662060149501177L;

    /**
     * Instantiates a new XML signature creation exception.
     */
    public XMLSignatureCreationException() {
        super();
    }

    /**
     * Instantiates a new XML signature creation exception.
     * 
     * @param message the message
     * @param cause the cause
     */
    public XMLSignatureCreationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Instantiates a new XML signature creation exception.
     * 
     * @param message the message
     */
    public XMLSignatureCreationException(String message) {
        super(message);
    }

    /**
     * Instantiates a new XML signature creation exception.
     * 
     * @param cause the cause
     */
    public XMLSignatureCreationException(Throwable cause) {
        super(cause);
    }
}
