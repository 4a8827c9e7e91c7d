/*
 * Extends the plain content resolver with a handle for detached content and marks the stream-only
 * getContent as deprecated.
 */
package de.dalrefen.xadestoolbox.xml.signature.verification;

import java.io.InputStream;

public interface XMLExtendedSigContentResolver extends XMLSigContentResolver {

	/**
	 * Resolve a detached content
	 */
	public DetachedContentHandle getDetachedContentHandle(String URLSTring);
	
	@Override
	@Deprecated
	public InputStream getContent(String URI);
}
