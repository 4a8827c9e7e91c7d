/*
 * Base checked exception for the toolbox's XML signature errors. Extending
 * java.security.SignatureException lets code that already handles JCA signature failures catch it
 * too. Its four constructors only forward the message and cause to that superclass.
 */
package de.dalrefen.xadestoolbox.xml.signature.exception;

import java.security.SignatureException;

/**
 * The Class XMLSignatureException.
 */
public class XMLSignatureException extends SignatureException {

    /**
     * Explicit serialization id, since Exception subclasses are Serializable; changing it breaks
     * reading earlier serialized instances.
     */
    private static final long serialVersionUID = 3575132587893169793L;

    /**
     * Instantiates a new XML signature exception.
     */
    public XMLSignatureException() {
        super();
    }

    /**
     * Instantiates a new XML signature exception.
     * 
     * @param message
     *            the message
     */
    public XMLSignatureException(String message) {
        super(message);
    }

    /**
     * Instantiates a new XML signature exception.
     * 
     * @param cause
     *            the cause
     */
    public XMLSignatureException(Throwable cause) {
        super(cause);
    }

    /**
     * Instantiates a new XML signature exception.
     * 
     * @param message
     *            the message
     * @param cause
     *            the cause
     */
    public XMLSignatureException(String message, Throwable cause) {
        super(message, cause);
    }

}
