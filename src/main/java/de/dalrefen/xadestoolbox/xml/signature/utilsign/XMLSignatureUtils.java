/*
 * Maps a KeySupplier's JCA signature algorithm name through AlgorithmService to the XML DSig URIs
 * for ds:SignatureMethod and ds:DigestMethod. It also yields the root element of an input
 * document, either from inline DOM or by parsing its file. Both method builders look up the same
 * name, so the digest and signature methods agree, and an unknown name surfaces as
 * NoSuchAlgorithmException.
 */
package de.dalrefen.xadestoolbox.xml.signature.utilsign;

import de.dalrefen.algorithm_identifier.AlgorithmService;
import de.dalrefen.algorithm_identifier.SignatureAlgorithm;
import de.dalrefen.ecard.KeySupplier;
import de.dalrefen.ecard.core.ECardException;
import de.dalrefen.ecardmodel.model.DocumentBase;
import de.dalrefen.ecardmodel.model.InlineXMLInputDocument;
import de.dalrefen.ecardmodel.model.InputDocument;
import de.dalrefen.xadestoolbox.xml.signature.util.XMLUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Logger;

import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class XMLSignatureUtils {

    private static final Logger LOGGER = Logger.getLogger(XMLSignatureUtils.class.getName());

    /**
     * Creates the ds:SignatureMethod with the appropriate algorithms either for EC- or for RSA-PrivateKeys
     */
    public static SignatureMethod createSignatureMethod(final XMLSignatureFactory factory,
            final KeySupplier keySupplier)
                    throws ECardException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        String signatureAlgorithmName = keySupplier.getSignatureAlgorithm();
        SignatureAlgorithm algo = AlgorithmService.getSignatureForJCAName(signatureAlgorithmName);
        // An unknown name is reported with the name itself as the exception message.
        if (algo == null) {
            throw new NoSuchAlgorithmException(signatureAlgorithmName);
        }
        String algorithm = algo.getURI();
        // Without a URI, retries with "ECDSA" replaced by "CVC-ECDSA"; an unknown name then is
        // reported as NoSuchAlgorithmException too.
        if (algorithm == null || algorithm.isEmpty()) {
            algo = AlgorithmService.getSignatureForJCAName(signatureAlgorithmName.replaceAll("ECDSA", "CVC-ECDSA"));
            if (algo == null) {
                throw new NoSuchAlgorithmException(signatureAlgorithmName);
            }
            algorithm = algo.getURI();
        }

        // Null parameters request no parameter spec; the factory throws NoSuchAlgorithmException
        // if it does not support the URI.
        return factory.newSignatureMethod(algorithm, null);
    }

    /**
     * Creates the ds:DigestMethod with the appropriate algorithms either for EC- or for RSA-PrivateKeys
     */
    public static DigestMethod createDigestMethod(final XMLSignatureFactory factory,
            final KeySupplier keySupplier)
                    throws NoSuchAlgorithmException, ECardException, InvalidAlgorithmParameterException {
        String signatureAlgorithmName = keySupplier.getSignatureAlgorithm();
        SignatureAlgorithm algo = AlgorithmService.getSignatureForJCAName(signatureAlgorithmName);
        if (algo == null) {
            throw new NoSuchAlgorithmException(signatureAlgorithmName);
        }
        // Only the digest half of the signature algorithm is used, and unlike
        // createSignatureMethod there is no CVC-ECDSA retry here.
        String digest = algo.getDigestAlgorithm().getURI();
        return factory.newDigestMethod(digest, null);
    }

    public static Element getDocumentElement(DocumentBase documentBase) throws SAXException, IOException {
        Element documentElement;
        // Tested before InputDocument, so an object matching both types takes the inline path and
        // nothing is parsed.
        if (documentBase instanceof InlineXMLInputDocument) {
            InlineXMLInputDocument xml = (InlineXMLInputDocument) documentBase;
            Document inlineXML = xml.getInlineXML();
            // Returns the root of the inline DOM as it stands, without parsing.
            documentElement = inlineXML.getDocumentElement();
        } else if (documentBase instanceof InputDocument) {
            InputDocument input = (InputDocument) documentBase;
            // Parsing uses the builder settings from XMLUtils; SAXException and IOException
            // propagate to the caller.
            DocumentBuilder db = XMLUtils.getDocumentBuilder();
            FileInputStream is = null;
            try {
                is = new FileInputStream(input.getFile());
                Document document = db.parse(is);
                documentElement = document.getDocumentElement();
            } finally {
                // Closes the stream whether or not parsing succeeded; is stays null only if
                // opening the file failed.
                if (is != null) {
                    is.close();
                }
            }
        } else {
            // Any other DocumentBase type is rejected.
            throw new IllegalArgumentException("unknown input document type");
        }
        return documentElement;
    }
}
