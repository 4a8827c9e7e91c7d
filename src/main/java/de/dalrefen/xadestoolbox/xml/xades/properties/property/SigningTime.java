/*
 * Wraps the xades:SigningTime element. Its text is an xsd:dateTime; a parsed element is checked
 * when it is wrapped, so a SigningTime that exists always has a date.
 */
package de.dalrefen.xadestoolbox.xml.xades.properties.property;

import de.dalrefen.xadestoolbox.xml.xades.XAdESElement;

import java.text.ParseException;
import java.util.Date;

import javax.xml.bind.DatatypeConverter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The xades:SigningTime property.
 */
public class SigningTime extends XAdESElement {

	private final Date date;

	/**
	 * Wrap a parsed xades:SigningTime element.
	 *
	 * @param elem
	 *            the element to wrap
	 * @throws ParseException
	 *             if its text is no xsd:dateTime
	 */
	public SigningTime(final Element elem) throws ParseException {
		super(elem);
		try {
			this.date = DatatypeConverter.parseDateTime(getSigningTime().trim()).getTime();
		} catch (final IllegalArgumentException e) {
			throw new ParseException("no xsd:dateTime: " + getSigningTime(), 0);
		}
	}

	/**
	 * Create a new signing time.
	 *
	 * @param doc
	 *            the document that owns the new element
	 * @param signingTime
	 *            the time as xsd:dateTime text, e.g. 2026-12-18T10:00:00Z
	 */
	public SigningTime(final Document doc, final String signingTime) {
		super(createXAdESElement(doc, _TAG_SIGNINGTIME));
		this.element.setTextContent(signingTime);
		this.date = null;
	}

	/**
	 * @return the parsed time of a wrapped element, null for a newly created one
	 */
	public Date getDate() {
		return this.date == null ? null : (Date) this.date.clone();
	}

	/**
	 * @return the time as written in the element
	 */
	public String getSigningTime() {
		return this.element.getTextContent();
	}
}
