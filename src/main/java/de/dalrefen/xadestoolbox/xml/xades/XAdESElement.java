/*
 * Wraps one DOM element of the XAdES qualifying properties and gives subclasses helpers to create
 * XAdES and XML-DSig elements, read child values and insert children in an order the subclass
 * declares. The wrapped element is the only state. Every read is a DOM namespace search in the
 * XAdES 1.3.2 namespace, which sees all descendants, not just direct children. Subclasses override
 * getTagOrder so that addChildElement keeps the content model order no matter in which order
 * children are added.
 */
package de.dalrefen.xadestoolbox.xml.xades;

import de.dalrefen.xadestoolbox.xml.signature.exception.XMLSignatureException;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base class for all XAdES &lt;QualifyingProperties/&gt; elements.
 */
public abstract class XAdESElement implements XAdESConstants {

	/**
	 * The DOM node that all reads and inserts act on; the constructor sets it to a non-null
	 * element, and it stays non-null unless a subclass reassigns it.
	 */
	protected Element element;

	/**
	 * This method has to be overwritten by sub-classes which want to ensure an
	 * order of child elements.
	 *
	 * @return the list of child element tags in the correct order or null if
	 *         there are no content model related constraints.
	 */
	protected List<String> getTagOrder() {
		// Null turns ordering off, and addChildElement then simply appends.
		return null;
	}

	/**
	 * Create a new XAdES wrapper element for the given DOM object.
	 *
	 * @param elem
	 *            the DOM element to wrap (MUST NOT be null)
	 * @throws NullPointerException
	 *             if elem is null
	 */
	public XAdESElement(final Element elem) {
		Objects.requireNonNull(elem, "Object need to be initialized with a valid element");
		this.element = elem;
	}

	protected Node appendChild(final Node newChild) {
		return this.element.appendChild(newChild);
	}

	/**
	 * Create a new XAdES element with the given element tag.
	 *
	 * @param parent
	 *            a DOM Document the new element shall have as owner document
	 * @param tagName
	 *            the tag name of the new element
	 * @return the new, empty XAdES element
	 */
	protected static Element createXAdESElement(final Document parent, final String tagName) {
		// The prefix is set separately because createElementNS receives only the local name, so
		// without setPrefix the element would have no prefix.
		final Element result = parent.createElementNS(_NS_XADES_1_3_2, tagName);
		result.setPrefix(_PREFIX_XADES);
		return result;
	}

	/**
	 * Create a new XAdES element with the given tag name in the owner document
	 * of the given element. The new element is not appended.
	 *
	 * @param parent
	 *            the element whose owner document creates the new element
	 * @param tagName
	 *            the tag name of the new element
	 * @return the new, empty XAdES element
	 */
	protected static Element createXAdESElement(final Element parent, final String tagName) {
		final Element result = parent.getOwnerDocument().createElementNS(_NS_XADES_1_3_2, tagName);
		result.setPrefix(_PREFIX_XADES);
		return result;
	}

	protected static Element createDSElement(final Document parent, final String tagName) {
		// Unlike the XAdES variants, no prefix is set, so the element keeps the unprefixed
		// qualified name it was created with.
		return parent.createElementNS(_NS_XMLDSIG, tagName);
	}

	protected static void addReturnToElement(final Element element) {
	}

	public Element getElement() {
		return this.element;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		// By the DOM contract, getAttribute yields an empty string rather than null when the Id
		// attribute is absent.
		return this.element.getAttribute(_ATT_ID);
	}

	protected void addChildElement(final XAdESElement child) throws XMLSignatureException {
		// Unwraps the child and applies the same ordering rule as for a plain DOM element.
		this.addChildElement(child.getElement());
	}

	/**
	 * Add a new child element of the given element tag. The element is created
	 * at a correct position as specified by the element order rule provided by
	 * the {@link #getTagOrder()} method.
	 *
	 * @param child
	 *            a DOM element to add as a child
	 * @throws XMLSignatureException
	 *             if the childLocalName does not name a valid child element
	 *             (correct order) of this node
	 */
	protected void addChildElement(final Element child) throws XMLSignatureException {
		final List<String> tagOrder = this.getTagOrder();
		if (tagOrder != null) {
			final String localName = child.getLocalName();
			// A child whose local name is not in the order list is rejected before anything is
			// inserted, so the DOM stays unchanged on that failure.
			final int indexOfNewElement = tagOrder.indexOf(localName);
			if (indexOfNewElement == -1) {
				throw new XMLSignatureException("element not valid: " + localName);
			}
			Node predecessor = null;
			final NodeList childNodes = this.element.getChildNodes();
			// Walks the existing children and stops at the first element ranked after the new one.
			// Every node before it becomes the predecessor, including text nodes and elements
			// whose names are not listed (index -1). Example with order [A, B, C] and children A,
			// C: adding B keeps A as predecessor, breaks at C and inserts B between them. Adding
			// another A also breaks at C, so a duplicate lands after the existing equal.
			for (int i = 0; i < childNodes.getLength(); i++) {
				final Node childNode = childNodes.item(i);
				if (childNode instanceof Element) {
					final Element childElement = (Element) childNode;
					final int indexOfPredecessor = tagOrder.indexOf(childElement.getLocalName());
					if (indexOfPredecessor > indexOfNewElement) {
						// sorted node list
						break;
					}
				}

				predecessor = childNode;
			}
			// The new child goes directly after the last node that may precede it.
			if (predecessor != null) {
				// a null next sibling makes insertBefore append
				this.element.insertBefore(child, predecessor.getNextSibling());
			} else {
				// Reached when the first node is already an element ranked after the new one, or
				// when there are no children; in that case getFirstChild is null and insertBefore
				// appends.
				this.element.insertBefore(child, this.element.getFirstChild());
			}
		} else {
			this.element.appendChild(child);
		}
	}

	/**
	 * Get the only descendant with the given element name in the XAdES
	 * namespace.
	 *
	 * @param _tagName
	 *            e.g. {@code EncapsulatedTimeStamp} for a single
	 *            EncapsulatedTimeStamp child element.
	 *
	 * @return <li>the only element with the given element name
	 *         <li>null otherwise
	 */
	protected Element getSingleChild(final String _tagName) {
		return getSingleChild(this.element, _tagName);
	}

	/**
	 *
	 * @param _tagName
	 * @return null if there is not exactly one such child
	 * @see XAdESElement#getSingleChild(String)
	 */
	protected String getSingleChildValue(final String _tagName) {
		return this.getSingleChildValue(_tagName, null);
	}

	/**
	 *
	 * @param _tagName
	 * @param defaultValue
	 * @return the text of the child, or defaultValue if there is not exactly
	 *         one such child
	 * @see XAdESElement#getSingleChild(String)
	 */
	protected String getSingleChildValue(final String _tagName, final String defaultValue) {
		final Element e = this.getSingleChild(_tagName);
		// getTextContent joins the text of all descendants of the match. The default is returned
		// both when no element is found and when several are found.
		return e == null ? defaultValue : e.getTextContent();
	}

	/**
	 * Get all DOM descendants with the given element tag name
	 *
	 * @param _tagName
	 *            element tag name in the XAdES namespace
	 * @return a list of DOM nodes, maybe empty, but never {@code null}
	 */
	protected List<Element> getChildren(final String _tagName) {
		// The live NodeList is copied, so the returned list stays fixed if the DOM changes later;
		// it holds matches at any depth, in document order.
		final NodeList nodeList = this.element.getElementsByTagNameNS(_NS_XADES_1_3_2, _tagName);
		final List<Element> result = new LinkedList<Element>();
		for (int i = 0; i < nodeList.getLength(); i++) {
			result.add((Element) nodeList.item(i));

		}
		return result;
	}

	private static Element getSingleChild(final Element _parent, final String _tagName) {
		final NodeList nodeList = _parent.getElementsByTagNameNS(_NS_XADES_1_3_2, _tagName);
		// Zero matches and more than one match both yield null, so callers cannot tell a missing
		// element from a repeated one.
		if (nodeList.getLength() != 1) {
			return null;
		}

		return (Element) nodeList.item(0);
	}

}
