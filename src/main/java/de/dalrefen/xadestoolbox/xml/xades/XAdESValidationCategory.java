/*
 * Groups the validation reasons by the part of a signature they concern.
 */
package de.dalrefen.xadestoolbox.xml.xades;

public enum XAdESValidationCategory {

	CERTIFICATE,
	CERTIFICATE_HASH,
	SIGNATURE,
	SIGNATURE_FORM,
	SIGNATURE_PROPERTY,
	SIGNATURE_PROPERTY_SIGNING_TIME,
	SIGNATURE_POLICY,
	SIGNATURE_MATH,
	TIME_STAMP

}
