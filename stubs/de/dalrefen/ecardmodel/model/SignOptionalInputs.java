/*
 * Stand-in for the maker's sign request data model (not available from any registry): the
 * optional inputs of a sign request.
 */
package de.dalrefen.ecardmodel.model;

import java.util.Collections;
import java.util.List;

/**
 * The optional inputs of a sign request. Its lists are never null.
 */
public class SignOptionalInputs {

	private final List<IncludeObject> includeObject;

	private final SignaturePlacement signaturePlacement;

	private final SignatureForm signatureForm;

	private final Properties properties;

	private final List<DigestManifest> digestManifests;

	/**
	 * Creates the optional inputs.
	 *
	 * @param includeObject documents to include as ds:Object; null means none
	 * @param signaturePlacement where to place the signature, may be null
	 * @param signatureForm the XAdES form, may be null for a plain XML signature
	 * @param properties the signature properties, may be null
	 * @param digestManifests precomputed digests to sign; null means none
	 */
	public SignOptionalInputs(final List<IncludeObject> includeObject,
			final SignaturePlacement signaturePlacement, final SignatureForm signatureForm,
			final Properties properties, final List<DigestManifest> digestManifests) {
		this.includeObject = includeObject != null ? includeObject : Collections.emptyList();
		this.signaturePlacement = signaturePlacement;
		this.signatureForm = signatureForm;
		this.properties = properties;
		this.digestManifests = digestManifests != null ? digestManifests : Collections.emptyList();
	}

	/**
	 * Gets the documents to include as ds:Object.
	 *
	 * @return the include requests, never null
	 */
	public List<IncludeObject> getIncludeObject() {
		return includeObject;
	}

	/**
	 * Gets where to place the signature.
	 *
	 * @return the placement, may be null
	 */
	public SignaturePlacement getSignaturePlacement() {
		return signaturePlacement;
	}

	/**
	 * Gets the XAdES form of the signature.
	 *
	 * @return the form, may be null
	 */
	public SignatureForm getSignatureForm() {
		return signatureForm;
	}

	/**
	 * Gets the signature properties.
	 *
	 * @return the properties, may be null
	 */
	public Properties getProperties() {
		return properties;
	}

	/**
	 * Gets the precomputed digests to sign.
	 *
	 * @return the digest manifests, never null
	 */
	public List<DigestManifest> getDigestManifests() {
		return digestManifests;
	}
}
