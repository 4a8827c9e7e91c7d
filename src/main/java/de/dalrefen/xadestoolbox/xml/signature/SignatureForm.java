/*
 * Maps each AdES signature form to its OASIS DSS profile URN, and toString returns that URN
 * instead of the constant name. valueOfEnum does the reverse lookup: it finds the constant whose
 * URN equals the given text.
 */
package de.dalrefen.xadestoolbox.xml.signature;

public enum SignatureForm {
	/**
	 * Basic Electronic Signature.
	 */
	BES("urn:oasis:names:tc:dss:1.0:profiles:AdES:forms:BES"),
	/**
	 * Explicit Policy Based Elektronic Signature.
	 */
	EPES("urn:oasis:names:tc:dss:1.0:profiles:AdES:forms:EPES"),
	/**
	 * XAdES-T-Form. 
	 */
	T("urn:oasis:names:tc:dss:1.0:profiles:AdES:forms:ES-T"),
	/**
	 * XAdES-C-Form. 
	 */
	C("urn:oasis:names:tc:dss:1.0:profiles:AdES:forms:ES-C"),
	/**
	 * XAdES-X-Form.
	*/
	X("urn:oasis:names:tc:dss:1.0:profiles:AdES:forms:ES-X"),
	/**
	* XAdES-X Long-Form<br>
	* Extended Long Form (XL).
	*/
	XL("urn:oasis:names:tc:dss:1.0:profiles:AdES:forms:ES-X-L"),
	/**
	* XAdES-A-Form.
	*/
	A("urn:oasis:names:tc:dss:1.0:profiles:AdES:forms:ES-A");

	/**
	 * Set once by the constructor. The URN suffix does not always match the constant name: T maps
	 * to ES-T and XL maps to ES-X-L.
	 */
	private String uri;

  /**
	 * Default constructor.
	 * @param _uri The URN of the signature form
	 */
	private SignatureForm(String _uri) {
		uri = _uri;
	}

	/**
	 * Get URN of signature form.
	 * 
	 * @return {@link String} URN of Signature Form
	 */
	@Override
	public String toString() {
		return uri;
	}

	/**
	 * Get Enum of signature form from uri.
	 * 
	 * @param _uri the uri of the signature form
	 * @return {@link SignatureForm} Enum
	 */
	public static SignatureForm valueOfEnum(String _uri) {
		// Linear scan over values() using exact, case-sensitive equals on the URN, so a URN ending
		// in ES-X-L yields XL.
		for (SignatureForm item : values())
			if (item.toString().equals(_uri))
				return item;
		// Reached for null, for any unmatched text, and for a bare constant name such as "T",
		// because only full URNs match.
		throw new IllegalArgumentException("not a valid value of SignatureForm: " + _uri);
	}
}
