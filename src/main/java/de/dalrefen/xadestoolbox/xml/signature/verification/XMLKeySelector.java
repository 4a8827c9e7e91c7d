package de.dalrefen.xadestoolbox.xml.signature.verification;

import java.security.KeyException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.keyinfo.X509Data;

/**
 * Extracting public key out of KeyInfo- or X509Data-element.
 * The certificate found in an X509Data-element is not checked for trust here.
 */
public class XMLKeySelector extends KeySelector {

	private static final String MSG_LOG = "[XML Key Select] ";

	/**
	 * Check KeyInfo-element for KeyValues and/or X509Data-element. It tries extract a public key in detail.
	 */
	public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose,
			AlgorithmMethod method, XMLCryptoContext context)
			throws KeySelectorException {

		if (keyInfo == null) {
	       throw new KeySelectorException(MSG_LOG+"KeyInfo object is null");
		}
		SignatureMethod sm = null;
		if (method instanceof SignatureMethod){
			sm = (SignatureMethod) method;
		} else 
			throw new KeySelectorException(MSG_LOG+"Algorithm method "+ method +" is of wrong instance");

		List<XMLStructure> contentList = keyInfo.getContent();
		for (XMLStructure xmlStructure : contentList){

			// Condition: KeyInfo element should have a KeyValue element
			if (xmlStructure instanceof KeyValue ){
				try {
					PublicKey pk = ((KeyValue) xmlStructure).getPublicKey();
					if (pk == null)
						continue;
					// Compare algorithm from key with the one the SignatureMethod URI names, e.g. RSA in "...#rsa-sha256"
					else if ( Arrays.asList( sm.getAlgorithm().toUpperCase().split("[#-]") ).contains( pk.getAlgorithm() ) ){
						return new XMLKeySelectorResult(pk);
					}
				} catch (KeyException e) {
					throw new KeySelectorException(e);
				}
			}

			// Condition: KeyInfo element might have a X509Data element
			if (xmlStructure instanceof X509Data){
				List<?> xmlStructureList = ((X509Data) xmlStructure).getContent();

				for (Object xmlValue : xmlStructureList){
					if ( xmlValue instanceof X509Certificate){
						PublicKey pk = ((X509Certificate) xmlValue).getPublicKey();
						return new XMLKeySelectorResult(pk);
					}
				}
			}
		}
		throw new KeySelectorException("Key not found");
	}
}
