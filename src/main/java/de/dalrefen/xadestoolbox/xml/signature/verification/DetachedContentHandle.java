package de.dalrefen.xadestoolbox.xml.signature.verification;

import java.io.IOException;
import java.io.InputStream;

/**
 * To get resolved XMLExtendedSigContentResolver from given URI.
 * 
 */
public interface DetachedContentHandle {
	/**
	 * Get all data concerning the current data description.
	 * @return An instance of DetachedContentData.
	 */
	public DetachedContentData getData();
	
	/**
	 * Get content as an inputstream
	 * @return the input stream to converted content
	 */
	public InputStream getAsStream() throws IOException;

	/**
	 * Release, free, close ... the resources behind this detached content.
	 */
	public void release() throws IOException;
}
