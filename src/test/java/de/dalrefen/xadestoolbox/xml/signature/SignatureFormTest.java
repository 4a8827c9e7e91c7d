/*
 * Checks that SignatureForm.valueOfEnum turns the toString value of every constant back into that
 * same constant, and that it throws IllegalArgumentException for any other string and for null.
 */
package de.dalrefen.xadestoolbox.xml.signature;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class SignatureFormTest {

	@Test
	void valueOfEnumMapsEachUrnBackAndRefusesAnythingElse() {
		for (final SignatureForm form : SignatureForm.values()) {
			assertSame(form, SignatureForm.valueOfEnum(form.toString()));
		}
		// The bare name "T" is expected to fail, so only the full toString value is accepted, not
		// the short constant name.
		assertThrows(IllegalArgumentException.class, () -> SignatureForm.valueOfEnum("T"));
		assertThrows(IllegalArgumentException.class, () -> SignatureForm.valueOfEnum(null));
	}
}
