/*
 * Holds message prefixes and texts for XML signature verification, and by extending XAdESConstants
 * makes those constants visible in every implementing class, such as XMLSignatureFacade.
 */
package de.dalrefen.xadestoolbox.xml.signature.util;

import de.dalrefen.xadestoolbox.xml.xades.XAdESConstants;

public interface XMLVerifyConstants extends XAdESConstants {

    public static final String MSG = "[XML Signature Verification]";

    public static final String MSG_CERIFICATE_NOT_TRUSTED = "Signing Cerificate is not trusted";
    public static final String ERR_ABORT = "Verifying signature was aborted: ";
    public static final String ERR_CONTINUE = "Verifying signature causes exception but will continue verification: ";
}
