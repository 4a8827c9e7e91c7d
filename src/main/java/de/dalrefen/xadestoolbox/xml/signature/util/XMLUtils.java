/*
 * Small DOM helpers shared by signing and verification: a namespace aware document builder and
 * the serialization of a DOM node to a stream.
 */
package de.dalrefen.xadestoolbox.xml.signature.util;

import de.dalrefen.xadestoolbox.xml.signature.exception.XMLSignatureException;

import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * DOM utility methods.
 */
public class XMLUtils {

	private XMLUtils() {
	}

	/**
	 * Create a new namespace aware document builder.
	 *
	 * @return the document builder
	 * @throws IllegalStateException
	 *             if the platform cannot configure one
	 */
	public static DocumentBuilder getDocumentBuilder() {
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			return factory.newDocumentBuilder();
		} catch (final ParserConfigurationException e) {
			throw new IllegalStateException("no namespace aware document builder", e);
		}
	}

	/**
	 * Write a DOM node as XML to the given stream; the stream is left open.
	 *
	 * @param node
	 *            the node to write, e.g. a whole document
	 * @param output
	 *            the stream to write to
	 * @throws XMLSignatureException
	 *             if the node cannot be written
	 */
	public static void transformXMLToStream(final Node node, final OutputStream output)
			throws XMLSignatureException {
		try {
			TransformerFactory.newInstance().newTransformer()
					.transform(new DOMSource(node), new StreamResult(output));
		} catch (final TransformerException e) {
			throw new XMLSignatureException("cannot write XML", e);
		}
	}
}
