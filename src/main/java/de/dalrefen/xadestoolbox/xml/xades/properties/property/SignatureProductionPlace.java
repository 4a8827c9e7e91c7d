/*
 * Wraps the xades:SignatureProductionPlace element: city, state or province, postal code and
 * country, each left out where it is null or empty.
 */
package de.dalrefen.xadestoolbox.xml.xades.properties.property;

import de.dalrefen.xadestoolbox.xml.xades.XAdESElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The xades:SignatureProductionPlace property.
 */
public class SignatureProductionPlace extends XAdESElement {

	/**
	 * Wrap a parsed xades:SignatureProductionPlace element.
	 *
	 * @param elem
	 *            the element to wrap
	 */
	public SignatureProductionPlace(final Element elem) {
		super(elem);
	}

	/**
	 * Create a new production place.
	 *
	 * @param doc
	 *            the document that owns the new element
	 * @param city
	 *            the city
	 * @param stateOrProvince
	 *            the state or province
	 * @param postalCode
	 *            the postal code
	 * @param countryName
	 *            the country
	 */
	public SignatureProductionPlace(final Document doc, final String city,
			final String stateOrProvince, final String postalCode, final String countryName) {
		super(createXAdESElement(doc, _TAG_SIGNATURE_PRODUCTION_PLACE));
		final String[][] parts = { { "City", city }, { "StateOrProvince", stateOrProvince },
				{ "PostalCode", postalCode }, { "CountryName", countryName } };
		for (final String[] part : parts) {
			if (part[1] != null && !part[1].isEmpty()) {
				final Element child = createXAdESElement(doc, part[0]);
				child.setTextContent(part[1]);
				appendChild(child);
			}
		}
	}
}
