/*
 * Hands the subtree of one element to the XML signature API as a node-set: the element, its
 * attribute nodes and all its descendants with theirs, in document order. A reference that
 * canonicalizes this node-set digests the canonical form of the element.
 */
package de.dalrefen.xadestoolbox.xml.signature.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.NodeSetData;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A {@link NodeSetData} over the subtree of an element.
 */
public class NodeSetDataImpl implements NodeSetData<Node> {

	private final List<Node> nodes = new ArrayList<>();

	/**
	 * Collect the subtree of the given element.
	 *
	 * @param element
	 *            the root of the node-set
	 */
	public NodeSetDataImpl(final Element element) {
		collect(element);
	}

	private void collect(final Node node) {
		this.nodes.add(node);
		final NamedNodeMap attributes = node.getAttributes();
		if (attributes != null) {
			for (int i = 0; i < attributes.getLength(); i++) {
				this.nodes.add(attributes.item(i));
			}
		}
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			collect(child);
		}
	}

	@Override
	public Iterator<Node> iterator() {
		return this.nodes.iterator();
	}
}
