/*
 * Checks that LocalIdResourceResolver resolves a same-document URI of the form #id to the single
 * element whose Id attribute matches, even when the id holds a single or double quote. It must
 * refuse a URI without "#", an id that matches no element and an id shared by two elements.
 */
package de.dalrefen.xadestoolbox.xml.signature.util;

import static de.dalrefen.xadestoolbox.xml.signature.TestSigner.parse;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.xml.security.utils.resolver.ResourceResolverContext;
import org.apache.xml.security.utils.resolver.ResourceResolverException;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class LocalIdResourceResolverTest {

	private final LocalIdResourceResolver resolver = new LocalIdResourceResolver();

	private final Document document;

	LocalIdResourceResolverTest() throws Exception {
		// The Id of "a" holds an apostrophe and the Id of "b" holds both kinds of quote, the
		// apostrophe written as an entity. Elements "c" and "d" share the id "dup".
		document = parse("<root><a Id=\"it's\"/><b Id='say \"it&apos;s\"'/><c Id='dup'/><d Id='dup'/></root>");
	}

	/** The context Santuario builds for a ds:Reference whose URI attribute has the given value. */
	private ResourceResolverContext context(final String uri) {
		// The attribute is created by the test document, so it is the only link from the context
		// to the elements the resolver must find.
		final Attr attr = document.createAttributeNS(null, "URI");
		attr.setValue(uri);
		return new ResourceResolverContext(attr, null, true);
	}

	@Test
	void idsWithQuotesResolveToTheirElement() throws Exception {
		final Element root = document.getDocumentElement();
		assertTrue(resolver.engineCanResolveURI(context("#it's")));
		// getSubNode must return the matching element itself, checked by identity.
		assertSame(root.getFirstChild(), resolver.engineResolveURI(context("#it's")).getSubNode());
		assertTrue(resolver.engineCanResolveURI(context("#say \"it's\"")));
		assertSame(root.getFirstChild().getNextSibling(), resolver.engineResolveURI(context("#say \"it's\"")).getSubNode());
	}

	@Test
	void noMatchOrTwoMatchesAreRefused() {
		// A URI without the leading "#" is not taken as a local id.
		assertFalse(resolver.engineCanResolveURI(context("it's")));
		assertFalse(resolver.engineCanResolveURI(context("#missing")));
		assertThrows(ResourceResolverException.class, () -> resolver.engineResolveURI(context("#missing")));
		// engineCanResolveURI accepts "#dup", yet resolving it throws because two elements carry
		// that id.
		assertTrue(resolver.engineCanResolveURI(context("#dup")));
		assertThrows(ResourceResolverException.class, () -> resolver.engineResolveURI(context("#dup")));
	}
}
