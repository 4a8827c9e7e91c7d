/*
 * Resolves namespace prefixes for XPath over XAdES documents through a fixed two-way mapping
 * between the prefixes xades, xades141 and ds and their namespace URIs. A null argument stands for
 * the XAdES 1.3.2 namespace in both directions. Unknown values raise NullPointerException instead
 * of returning null, and listing prefixes is unsupported.
 */
package de.dalrefen.xadestoolbox.xml.xades;

import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;

public class XAdESNamespaceContext implements NamespaceContext {

	@Override
	public String getNamespaceURI(final String prefix) {
		if (prefix == null) {
			// default namespace
			return XAdESConstants._NS_XADES_1_3_2;
		} else if (prefix.equals(XAdESConstants._PREFIX_XADES)) {
			return XAdESConstants._NS_XADES_1_3_2;
		} else if (prefix.equals(XAdESConstants._PREFIX_XADES_141)) {
			return XAdESConstants._NS_XADES_1_4_1;
		} else if (prefix.equals(XAdESConstants._PREFIX_DS)) {
			return XAdESConstants._NS_XMLDSIG;
		} else {
			// Any prefix other than the three, including the empty string, ends here, so an XPath
			// expression that uses another prefix fails with this exception.
			throw new NullPointerException("Submitted XAdESNamespaceContext-prefix is unknown and could not return a namespace-URI");
		}
	}

	/**
	 * Not part of NamespaceContext; returns the URI that the null prefix maps to.
	 */
	public String getNamespaceURI() {
		return this.getNamespaceURI(null);
	}

	@Override
	public String getPrefix(final String namespaceURI) {
		if (namespaceURI == null) {
			// default namespace
			return XAdESConstants._PREFIX_XADES;
		} else if (namespaceURI.equals(XAdESConstants._NS_XADES_1_3_2)) {
			return XAdESConstants._PREFIX_XADES;
		} else if (namespaceURI.equals(XAdESConstants._NS_XADES_1_4_1)) {
			return XAdESConstants._PREFIX_XADES_141;
		} else if (namespaceURI.equals(XAdESConstants._NS_XMLDSIG)) {
			return XAdESConstants._PREFIX_DS;
		} else {
			throw new NullPointerException("Submitted XAdESNamespaceContext-namespace is unknown and could not return prefix");
		}
	}

	public String getPrefix() {
		return this.getPrefix(null);
	}

	@Override
	public Iterator<String> getPrefixes(final String namespaceURI) {
		throw new UnsupportedOperationException("Operation not supported by this implementation!");
	}

}
