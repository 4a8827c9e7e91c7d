/*
 * Wraps the stream of a detached content handle so that closing the stream also releases the
 * handle behind it.
 */
package de.dalrefen.xadestoolbox.xml.signature.verification;

import java.io.FilterInputStream;
import java.io.IOException;

public class DetachedContentHandleReleaseStream extends FilterInputStream {
	
	boolean isClosed = false;
	private DetachedContentHandle contentHandle = null;
	
	public DetachedContentHandleReleaseStream(DetachedContentHandle detachedContentHandle) throws IOException {
		super(detachedContentHandle.getAsStream());
		contentHandle = detachedContentHandle;
	}
	
	public void close() throws IOException {
		// The flag makes repeated close calls do nothing, so the handle is not released twice.
		if (!isClosed){
			super.close();
			contentHandle.release();
			isClosed = true;
		}
	}
}
