package de.dalrefen.xadestoolbox.xml.signature.verification;

import de.dalrefen.xadestoolbox.xml.signature.util.XMLVerifyConstants;
import de.dalrefen.xadestoolbox.xml.signature.verification.exception.XMLSignatureParseException;
import de.dalrefen.xadestoolbox.xml.xades.XAdESNamespaceContext;

import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A Utility class which collects often used static methods
 */
public class XMLVerifyUtil {

    private static final String MSG_NO_SIGNATURE = "Verification abort: No signature available";
    private static final String MSG_MULTI_SIGNATURES = "Verification abort: Several signatures available";

    /**
     * The cached XPath of each thread, since an XPath is not thread-safe.
     */
    private static final ThreadLocal<XPath> xpath = new ThreadLocal<>();

    /**
     * Gets the only signature node from the document
     *
     * @param document
     * @return the signature as <code>Element</code>
     * @throws XMLSignatureParseException if no signature or more than one signature is available
     */
    public static Element getSignatureNode(final Document document)
            throws XMLSignatureParseException {
        // The search covers the whole document, so signatures nested at any depth are counted.
        NodeList sigNodeList = document.getElementsByTagNameNS(
                XMLSignature.XMLNS, "Signature");

        if (sigNodeList.getLength() == 0) {
            throw new XMLSignatureParseException(XMLVerifyConstants.MSG + MSG_NO_SIGNATURE);
        }

        // More than one signature is rejected here. Use getSignatureNodes to process several
        // signatures.
        if (sigNodeList.getLength() > 1) {
            throw new XMLSignatureParseException(XMLVerifyConstants.MSG + MSG_MULTI_SIGNATURES);
        }
        Node realNode = sigNodeList.item(0);
        if (realNode instanceof Element) {
            return (Element) realNode;
        } else {
            throw new RuntimeException("Signature is not an Element");
        }
    }

    /**
     * Get all signature nodes from document dom tree.
     * @param document where to fetch signatures from
     * @return list of all signature nodes
     * @throws XMLSignatureParseException if no signature is available
     */
    public static List<Node> getSignatureNodes(final Document document)
            throws XMLSignatureParseException {
        List<Node> signatures = new ArrayList<>();
        NodeList sigNodeList = document.getElementsByTagNameNS(
                XMLSignature.XMLNS, "Signature");

        // An empty list is never returned; a document without a signature throws instead.
        if (sigNodeList.getLength() == 0) {
            throw new XMLSignatureParseException(XMLVerifyConstants.MSG + MSG_NO_SIGNATURE);
        }
        for (int signatureCount = 0; signatureCount < sigNodeList.getLength(); signatureCount++) {
            signatures.add(sigNodeList.item(signatureCount));
        }

        return signatures;
    }

    /**
     * Get an element from a document by its Id
     * @param doc owning document
     * @param id to find
     * @return the found element
     */
    public static Element getElementById(Document doc, String id) {
        XPath xpath = createXPath();
        try {
            // The id is quoted as a literal so it cannot change the expression. Only the first
            // matching element in document order is returned. A failed evaluation yields null, the
            // same as no match.
            return (Element) xpath.evaluate("//*[@Id=" + toXPathLiteral(id) + "]", doc, XPathConstants.NODE);
        } catch (XPathExpressionException e) {
            return null;
        }
    }

    /**
     * Get an element from a dom tree by its id
     * @param context where to fetch from
     * @param id element id to fetch
     * @return the fetched node
     */
    public static Element getElementById(Element context, String id) {
        XPath xpath = createXPath();
        try {
            // Because the path starts with //, the search runs from the document root, not from
            // the context element. Matches outside context are found too.
            return (Element) xpath.evaluate("//*[@Id=" + toXPathLiteral(id) + "]", context, XPathConstants.NODE);
        } catch (XPathExpressionException e) {
            return null;
        }

    }

    /**
     * Quotes a value as an XPath string literal, so that quotes in it cannot change the expression.
     */
    private static String toXPathLiteral(String value) {
        // String.valueOf turns a null id into the text "null".
        String text = String.valueOf(value);
        if (text.indexOf('\'') < 0) {
            return "'" + text + "'";
        }
        if (text.indexOf('"') < 0) {
            return "\"" + text + "\"";
        }
        // When the value holds both kinds of quote, it is split on single quotes and rejoined with
        // concat. For example, a'b"c becomes concat('a', "'", 'b"c').
        return "concat('" + text.replace("'", "', \"'\", '") + "')";
    }

    /**
     * This method is needed in order to deal with unsigned signed Attributes. For
     * the sake of simplicity the result is based on the root Element of another
     * QualifyingPropertie as signed Attributes unterestingly do not provide an
     * Id attribute. Returns the node with the given namespace and name. In case
     * that more than one node with the given namespace and name are found the
     * first one is returned. If none could be found <code>null</code> is
     * returned.
     *
     * @param baseNode elements root node context
     * @param nameSpace the namespace of the element
     * @param name the name of the element
     * @return element or null
     */
    public static Element getNode(Element baseNode,
            String nameSpace,
            String name) {
        NodeList nodeList = baseNode.getElementsByTagNameNS(nameSpace, name);
        if (nodeList.getLength() == 0) {
            return null;
        }
        // The first match in document order wins, and it is cast to Element without a type check.
        return (Element) nodeList.item(0);
    }

    public static String getDigestAlgorithm(Element xadesElement) {
        Element digestMethodElement = XMLVerifyUtil.getNode(xadesElement,
                XMLSignature.XMLNS, "DigestMethod");
        if (digestMethodElement != null) {
            // getAttribute returns an empty string, not null, when the DigestMethod has no
            // Algorithm attribute.
            return digestMethodElement.getAttribute("Algorithm");
        }
        return null;
    }

    /**
     * Only the first DigestValue found in the subtree is read.
     */
    public static String getCertertificateDigest(Element xadesElement) {
        Element digestValueNode = XMLVerifyUtil.getNode(xadesElement,
                XMLSignature.XMLNS, "DigestValue");
        if (digestValueNode != null) {
            return digestValueNode.getTextContent();
        }
        return null;
    }

    public static XPath createXPath() {
        // The XPath is built once per thread with the XAdES namespace context, and that thread
        // reuses the same instance after that.
        if (xpath.get() == null) {
            XPathFactory xpf = XPathFactory.newInstance();
            XPath path = xpf.newXPath();

            XAdESNamespaceContext context = new XAdESNamespaceContext();
            path.setNamespaceContext(context);
            xpath.set(path);
        }
        return xpath.get();
    }

}
