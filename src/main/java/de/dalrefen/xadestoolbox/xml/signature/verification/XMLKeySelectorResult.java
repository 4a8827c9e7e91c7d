/*
 * Holds the public key that XMLKeySelector picks and returns it unchanged through the
 * KeySelectorResult interface.
 */
package de.dalrefen.xadestoolbox.xml.signature.verification;

import java.security.Key;
import java.security.PublicKey;

import javax.xml.crypto.KeySelectorResult;

public class XMLKeySelectorResult implements KeySelectorResult  {

	private final PublicKey key;
		
	public XMLKeySelectorResult(PublicKey pk) {
		key = pk;
	}
	
	public Key getKey() {
		return key;
	}	
}
