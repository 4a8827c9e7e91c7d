/*
 * Plugs into Santuario's resolver SPI to resolve same-document references of the form "#id". It
 * searches the owning document with XPath for any element whose Id attribute equals the fragment.
 * engineCanResolve accepts a reference when at least one element matches. engineResolve needs
 * exactly one match and wraps it as XMLSignatureInput. On failure it throws a
 * ResourceResolverException, built reflectively through the (String, Attr, String) constructor
 * when the library has it, otherwise through the String-based one. The context-based overrides
 * only unpack attr and baseUri and delegate.
 */
package de.dalrefen.xadestoolbox.xml.signature.util;

import java.lang.reflect.Constructor;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.utils.resolver.ResourceResolverContext;
import org.apache.xml.security.utils.resolver.ResourceResolverException;
import org.apache.xml.security.utils.resolver.ResourceResolverSpi;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * this class resolve local id attribute '{@code Id}' returned by
 * {@code Reference#getURI()} to the right parts of document.
 * 
 */
public class LocalIdResourceResolver extends ResourceResolverSpi {
	/**
		 * {@link Constructor} for {@link ResourceResolverException} of
		 * XML-Security 1.x.<br>
		 * Needed if XML-Security is used in version 1.x.
		 */
		private static Constructor<ResourceResolverException> xmlSec1xResourceResolverExceptionConstructor;

	/**
	 * Looks up the (String, Attr, String) constructor each time a resolver is built. If the
	 * library lacks it, the exception is swallowed and the field stays null, which makes
	 * throwResourceResolverException return without throwing.
	 */
	private static synchronized void initXmlSec1xResourceResolverExceptionConstructor() {
		try {
			xmlSec1xResourceResolverExceptionConstructor = ResourceResolverException.class
					.getConstructor(String.class, Attr.class, String.class);
		} catch (Exception ex) {
		}
	}

	/**
	 * Throws through the reflected constructor when it exists and returns normally otherwise, so
	 * the caller must still throw its own exception afterwards.
	 */
	private static synchronized void throwResourceResolverException(String msgID,
			Attr uri, String BaseURI) throws ResourceResolverException {
		if (xmlSec1xResourceResolverExceptionConstructor == null)
			return;
		try {
			throw xmlSec1xResourceResolverExceptionConstructor.newInstance(msgID, uri, BaseURI);
		} catch (ResourceResolverException ex) {
			// The throw statement inside the try is caught by this clause, which re-raises the
			// created exception unchanged so it bypasses the generic handler below.
			throw ex;
		} catch (Exception ex) {
			// Any reflection failure, such as an access or instantiation error, becomes an
			// unchecked exception that keeps the original as its cause.
			throw new RuntimeException(
					"failed to create XmlSecurity 1.x ResourceResolverException using reflection: "
							+ ex.getMessage(), ex);
		}
	}

	private static final String DEFAULT_EXCEPTION_MSG_ID = "signature.Verification.MissingID";
	/**
	 * Only references starting with this character are handled. It is cut off before the id is
	 * placed in the XPath.
	 */
	private static final String LOCAL_ID_PREFIX = "#";
	private final XPathFactory xpathFactory = XPathFactory.newInstance();
	private final XPath xpath = xpathFactory.newXPath();

	/**
	 * Every new resolver repeats the static constructor lookup. The result is the same each time,
	 * so repeated construction only costs the reflection call.
	 */
	public LocalIdResourceResolver() {
		// Initialize item for old ResourceResolverException from
		// XML-Security 1.x
		initXmlSec1xResourceResolverExceptionConstructor();
	}

	/**
	 * create a xpath which can be used to find a {@code Id} attribute to the
	 * content of this document.
	 * 
	 * @param localURI
	 *                The uri returned by {@code Reference#getURI()}
	 * @return The xpath string.
	 */
	private String createXPathElementWithLocalAttributeId(String localURI) {
		// we assume that there is an prefix starting the local_uri, so we
		// deliver for this case the right result.
		return "//child::*[@Id=" + toXPathLiteral(localURI.substring(LOCAL_ID_PREFIX.length())) + "]";
	}

	/**
	 * Quotes the given value as an XPath string literal, so that quotes in
	 * the value cannot change the expression.
	 * 
	 * @param value
	 *                The value to quote
	 * @return The XPath string literal.
	 */
	private static String toXPathLiteral(String value) {
		// Picks the quoting style. A value without apostrophes goes in single quotes, so obj1
		// becomes 'obj1'.
		if (value.indexOf('\'') < 0)
			return "'" + value + "'";
		// A value with apostrophes but no double quotes goes in double quotes, so it's becomes
		// "it's".
		if (value.indexOf('"') < 0)
			return "\"" + value + "\"";
		// A value with both kinds splits each apostrophe out through concat. For a'b"c the result
		// is concat('a',"'",'b"c'), which XPath evaluates back to the original text.
		return "concat('" + value.replace("'", "',\"'\",'") + "')";
	}

	/**
	 * check if this resolver can resolve given uri to the document.
	 * 
	 * @param uri
	 *                The uri returned by {@code Reference#getURI()}
	 * @param BaseURI
	 *                The base URI
	 * @return true if resolver can resolve uri
	 */
	public boolean engineCanResolve(Attr uri, String BaseURI) {
		// Rejects references that are missing, do not start with '#', or are detached from any
		// document, before any XPath work is done.
		if (uri == null)
			return false;

		String uriToFind = uri.getNodeValue();
		if (!uriToFind.startsWith(LOCAL_ID_PREFIX))
			return false;
		Document doc = uri.getOwnerDocument();
		if (doc == null) {
			return false;
		}

		try {
			NodeList nodeList = (NodeList) xpath.evaluate(
					createXPathElementWithLocalAttributeId(uriToFind),
					doc.getDocumentElement(), XPathConstants.NODESET);
			// One or more matching elements count as resolvable. Duplicate ids therefore pass here
			// but make engineResolve throw, since it needs exactly one match.
			if (nodeList != null && nodeList.getLength() > 0) {
				return true;
			} else {
				return false;
			}
		} catch (XPathExpressionException ex) {
			// A malformed expression is reported as not resolvable rather than raised as an error.
			return false;
		}
	}

	@Override
	public boolean engineCanResolveURI(ResourceResolverContext context) {
		// Adapts the context-based SPI to the Attr-based method; a null context.attr makes
		// engineCanResolve answer false.
		return engineCanResolve(context.attr, context.baseUri);
	}

	/**
	 * resolve the given uri to the referenced element of the document.
	 * 
	 * @param uri
	 *                The uri returned by {@code Reference#getURI()}
	 * @param BaseURI
	 *                The base URI
	 * @return the referenced element as signature input
	 * @throws ResourceResolverException
	 *                if the uri does not reference exactly one element
	 */
	public XMLSignatureInput engineResolve(Attr uri, String BaseURI)
			throws ResourceResolverException {
		// the prefix LOCAL_ID_PREFIX is removed when the xpath is created.
		String uriToFind = uri.getNodeValue();
		Document doc = uri.getOwnerDocument();

		try {
			NodeList nodeList = (NodeList) xpath.evaluate(
					createXPathElementWithLocalAttributeId(uriToFind),
					doc.getDocumentElement(), XPathConstants.NODESET);
			// For "#obj1" the expression is //child::*[@Id='obj1']. Exactly one hit becomes the
			// signature input; zero or several hits fall through to the exception.
			if (nodeList.getLength() == 1) {
				return new XMLSignatureInput(nodeList.item(0));
			}
		} catch (XPathExpressionException ex) {
			// referenced uri not found, handled below
		}
		// Tries the reflected constructor first. When it is unavailable this returns, and the
		// String-based constructor below is used, so every non-matching case ends in an exception.
		throwResourceResolverException(DEFAULT_EXCEPTION_MSG_ID, uri, BaseURI);
		throw new ResourceResolverException(DEFAULT_EXCEPTION_MSG_ID, uri
				.getNodeValue(), BaseURI);
	}

	/** {@inheritDoc} */
	@Override
	public XMLSignatureInput engineResolveURI(ResourceResolverContext context)
			throws ResourceResolverException {
		return engineResolve(context.attr, context.baseUri);
	}
}
