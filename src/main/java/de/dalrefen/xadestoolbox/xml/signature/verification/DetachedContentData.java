/*
 * Describes one piece of detached content that verification read, so that a caller of
 * XMLVerifyResult.getDetachedContentDataList can tell what was read.
 */
package de.dalrefen.xadestoolbox.xml.signature.verification;

/**
 * Data about detached content resolved during verification.
 */
public interface DetachedContentData {

	/**
	 * @return the reference of the content, as written in the signature and, where it differs,
	 *         where it was resolved to
	 */
	public String getReference();

	/**
	 * Detached content data that records only the reference.
	 */
	public static class SimpleDetachedContentData implements DetachedContentData {

		private final String reference;

		/**
		 * @param uri
		 *            the URI of the content as written in the signature
		 */
		public SimpleDetachedContentData(final String uri) {
			this.reference = uri;
		}

		/**
		 * @param stream
		 *            the stream the content resolver handed out
		 */
		public SimpleDetachedContentData(final XmlResolvedURIInputStream stream) {
			this.reference = stream.getReference();
		}

		@Override
		public String getReference() {
			return this.reference;
		}
	}
}
