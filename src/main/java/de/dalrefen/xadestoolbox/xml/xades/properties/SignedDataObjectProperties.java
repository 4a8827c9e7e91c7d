/*
 * Wraps the xades:SignedDataObjectProperties element, which describes the signed data objects:
 * their formats and the commitment the signer makes, in the order of the XAdES content model.
 */
package de.dalrefen.xadestoolbox.xml.xades.properties;

import de.dalrefen.xadestoolbox.xml.signature.exception.XMLSignatureException;
import de.dalrefen.xadestoolbox.xml.xades.XAdESElement;
import de.dalrefen.xadestoolbox.xml.xades.properties.property.CommitmentTypeIndication;
import de.dalrefen.xadestoolbox.xml.xades.properties.property.DataObjectFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The xades:SignedDataObjectProperties element of a signature.
 */
public class SignedDataObjectProperties extends XAdESElement {

	private static final List<String> TAG_ORDER = Arrays.asList(_TAG_DATA_OBJECT_FORMAT,
			_TAG_COMMITMENT_TYPE_INDICATION);

	/**
	 * Wrap a parsed xades:SignedDataObjectProperties element.
	 *
	 * @param elem
	 *            the element to wrap
	 */
	public SignedDataObjectProperties(final Element elem) {
		super(elem);
	}

	/**
	 * Create new, empty signed data object properties.
	 *
	 * @param doc
	 *            the document that owns the new element
	 */
	public SignedDataObjectProperties(final Document doc) {
		super(createXAdESElement(doc, _TAG_SIGNED_DATA_OBJECT_PROPERTIES));
	}

	@Override
	protected List<String> getTagOrder() {
		return TAG_ORDER;
	}

	/**
	 * Add a data object format at its place in the content model.
	 *
	 * @param dataObjectFormat
	 *            the format to add
	 * @throws XMLSignatureException
	 *             if the child cannot be inserted
	 */
	public void addDataObjectFormat(final DataObjectFormat dataObjectFormat)
			throws XMLSignatureException {
		addChildElement(dataObjectFormat);
	}

	/**
	 * @return the data object formats, maybe empty, never null
	 */
	public List<DataObjectFormat> getDataObjectFormats() {
		final List<DataObjectFormat> result = new ArrayList<>();
		for (final Element child : getChildren(_TAG_DATA_OBJECT_FORMAT)) {
			result.add(new DataObjectFormat(child));
		}
		return result;
	}

	/**
	 * @return the commitment type indication, or null if there is not exactly one
	 */
	public CommitmentTypeIndication getCommitmentTypeIndication() {
		final Element child = getSingleChild(_TAG_COMMITMENT_TYPE_INDICATION);
		return child == null ? null : new CommitmentTypeIndication(child);
	}
}
