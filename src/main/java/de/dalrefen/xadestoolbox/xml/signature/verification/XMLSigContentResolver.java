package de.dalrefen.xadestoolbox.xml.signature.verification;

import java.io.InputStream;

/**
 * To get signed contents from given URI.
 */
public interface XMLSigContentResolver {
	public InputStream getContent(String URLString);
}
