/*
 * Lists the outcomes and problems a XAdES validation can report, each pairing a human-readable
 * description with an XAdESValidationCategory. The values are fixed when the constants are built,
 * so getDescription and getCategory simply return what the constructor stored. Callers can group
 * or filter reasons by category, where several reasons, such as SIGNATURE_MATH_VALID and
 * SIGNATURE_TRUSTED, share one category.
 */
package de.dalrefen.xadestoolbox.xml.xades;

public enum XAdESValidationReason {

	/**
	 * Undefined validation reason
	 */
	UNDEFINED_REASON("Undefined validation reason", XAdESValidationCategory.SIGNATURE),
	/**
	 * If no XAdESSignature is available
	 */
	NO_XADES_SIGNATURE("No XAdES signature available", XAdESValidationCategory.SIGNATURE),

	/**
	 * Xades-Bes Signature check conditions not given
	 */
	NO_XADES_BES_FORM("Signature is not in expected XAdES-BES format", XAdESValidationCategory.SIGNATURE_FORM),
	/**
	 * Xades-T Signature check conditions not given
	 */
	NO_XADES_T_FORM("Signature is not in expected XAdES-T format", XAdESValidationCategory.SIGNATURE_FORM),
	/**
	 * Xades-C Signature not given
	 */
	NO_XADES_C_FORM("Signature is not in expected XAdES-C format", XAdESValidationCategory.SIGNATURE_FORM),
	/**
	 * Xades-EPES not supported/no check
	 */
	NO_XADES_EPES_SUPPORT("Signature is of form XAdES-EPES: Not supported", XAdESValidationCategory.SIGNATURE_FORM),

	/**
	 * Certificate Hash does not match the signed hash
	 */
	CERTIFICATE_HASH_DOES_NOT_MATCH("Certificate hash does not match conditions", XAdESValidationCategory.CERTIFICATE_HASH),

	/**
	 * Certificate is not available but for scenario expected
	 */
	CERTIFICATE_MISSING("No Signer Certificate found", XAdESValidationCategory.CERTIFICATE),

	/**
	 * Certificate not trusted by truststore
	 */
	CERTIFICATE_NOT_TRUSTED("Signing certificte is not trusted", XAdESValidationCategory.CERTIFICATE),

	/**
	 * Certificate Hash of signature is signed
	 */
	CERTIFICATE_HASH_SIGNED("Certificate hash is signed", XAdESValidationCategory.CERTIFICATE_HASH),

	/**
	 * DataObjectFormat invalid
	 */
	DATAOBJECTFORMAT_INVALID("The DataObject Format is invalid", XAdESValidationCategory.SIGNATURE),

	/**
	 * Any signature validation problem
	 */
	SIGNATURE_VALIDATION_ABORT("Cannot validate signature", XAdESValidationCategory.SIGNATURE),
	/**
	 * signature VALID status
	 */
	SIGNATURE_MATH_VALID("Valid signature math verification", XAdESValidationCategory.SIGNATURE_MATH),
	/**
	 * signature INDETERMINED status
	 */
	SIGNATURE_MATH_INDETERMINED("signature verification aborted", XAdESValidationCategory.SIGNATURE_MATH),
	/**
	 * signature INVALID status
	 */
	SIGNATURE_MATH_INVALID("Invalid signature math verification", XAdESValidationCategory.SIGNATURE_MATH),

	/**
	 * TimeStamp has VALID status
	 */
	TIME_STAMP_VALID("Time stamp is valid", XAdESValidationCategory.TIME_STAMP),
	/**
	 * If TimeStamp has a date that seems to be in the future
	 */
	TIME_STAMP_IN_THE_FUTURE("Time stamp date is not plausible and in future", XAdESValidationCategory.TIME_STAMP),
	/**
	 * TimeStamp is invalid
	 */
	TIME_STAMP_INVALID("Time stamp date is not valid", XAdESValidationCategory.TIME_STAMP),

	/**
	 * if TimeStamp is not matching the signatures date
	 */
	TIME_STAMP_DOES_NOT_MATCH_SIGNATURE("Time stamp not matching date of signature", XAdESValidationCategory.TIME_STAMP),
	/**
	 * TimeStamps signed data is not existing
	 */
	TIME_STAMP_SIGNED_DATA_NOT_EXISTING("Signatures signed data missing", XAdESValidationCategory.TIME_STAMP),
	/**
	 * TimeStamps signed data does not match the expected form
	 */
	TIME_STAMP_SIGNED_DATA_INVALID("Signatures signed data is of invalid format", XAdESValidationCategory.TIME_STAMP),

	/**
	 * Unlike its neighbours it has no doc comment. It is filed under CERTIFICATE, while the signed
	 * certificate hash reason uses CERTIFICATE_HASH.
	 */
	KEY_INFO_SIGNED("Certificates key info is signed", XAdESValidationCategory.CERTIFICATE),

	/**
	 * Signature does not contain a qualifying properties section
	 */
	PROPERTIES_QUALIFIYING_MISSING("Qualifying properties are missing in XAdES signature", XAdESValidationCategory.SIGNATURE_PROPERTY),
	/**
	 * Too many qualifying properties found
	 */
	PROPERTIES_TOO_MANY_ELEMENTS("Too many elements of qualifying properties found in XAdES signature", XAdESValidationCategory.SIGNATURE_PROPERTY),

	/**
	 * A signature must contain a date of signing to be a valid XAdES signature
	 */
	PROPERTIES_SIGNING_TIME_MISSING("Property signing time is missing in XAdES signature", XAdESValidationCategory.SIGNATURE_PROPERTY_SIGNING_TIME),

	/**
	 * C14N11 is not supported/implemented as verification format
	 */
	C14N11NOTSUPPORTED("C14N11 is not now supported as cannonisation format", XAdESValidationCategory.SIGNATURE),

	/**
	 * XPath/XSLT transforms are not processed during validation
	 */
	XPATHTRANSFORMDANGEROUS("XPATH Transforms may impose a risk when validating, so they will not be processed", XAdESValidationCategory.SIGNATURE),
	/**
	 * Shares its category and wording pattern with XPATHTRANSFORMDANGEROUS; the doc comment above
	 * covers both.
	 */
	XSLTTRANSFORMDANGEROUS("XSLT Transforms may impose a risk when validating, so they will not be processed", XAdESValidationCategory.SIGNATURE),

	/**
	 * General valid signed status as added reason
	 */
	SIGNATURE_TRUSTED("Signature signed by given trusted certificate", XAdESValidationCategory.SIGNATURE_MATH),
	/**
	 * problems with URI references as aditional reason for invalidation
	 */
	URIReferenceError("Problem with URI-Reference", XAdESValidationCategory.SIGNATURE),
	/**
	 * The lone semicolon closes the constant list after the trailing comma, so new constants can
	 * be added above it without touching this line.
	 */
	;

	/**
	 * Text meant for display in reports; every constant passes a non-null literal.
	 */
	private final String description;
	/**
	 * Never null, since every constant names a category.
	 */
	private final XAdESValidationCategory category;

	/**
	 * Enum constructors are implicitly private, so only the constants above can create instances.
	 */
	XAdESValidationReason(final String description, final XAdESValidationCategory category) {
		this.description = description;
		this.category = category;
	}

	/**
	 * Returns the fixed text; the constant's name() is the identifier that stays independent of
	 * this wording.
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * Lets callers sort reasons into groups; for example, TIME_STAMP_VALID and TIME_STAMP_INVALID
	 * both give TIME_STAMP.
	 */
	public XAdESValidationCategory getCategory() {
		return this.category;
	}

}
