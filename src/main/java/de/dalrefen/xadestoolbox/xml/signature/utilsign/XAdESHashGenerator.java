/*
 * Computes the digest of a DOM element the way an XML DSig reference would. It builds a signature
 * with one reference whose dereferencer returns a copy of the element, signs it with a throwaway
 * RSA key, and returns only that reference's digest value. The digest is taken after inclusive
 * C14N of the copy, which carries an added ds namespace declaration. getDummyKeySupplier supplies
 * two things: an algorithm name derived from the digest, which XMLSignatureUtils maps to the
 * DigestMethod and SignatureMethod, and a private key held in a static field for all later calls.
 */
package de.dalrefen.xadestoolbox.xml.signature.utilsign;

import de.dalrefen.algorithm_identifier.DigestAlgorithm;
import de.dalrefen.ecard.KeySupplier;
import de.dalrefen.ecard.core.ECardException;
import de.dalrefen.xadestoolbox.xml.signature.XmlSecurityHelper;
import de.dalrefen.xadestoolbox.xml.signature.util.NodeSetDataImpl;
import de.dalrefen.xadestoolbox.xml.signature.util.XMLUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XAdESHashGenerator {

    private static final Logger LOGGER = Logger.getLogger(XAdESHashGenerator.class.getName());

    /**
     * Created on the first call to getDummyKeySupplier and kept for the life of the class; later
     * calls reuse it whatever provider they pass.
     */
    private static KeyPair dummyKeyPair;

    /**
     * Generate the Hash over a {@link Element} with the given {@link DigestAlgorithm}
     * 
     * @param element
     *            The element to be hashed
     * @param provider
     *            The Security Provider to be used
     * @param hashAlgorithm
     *            The Hash algorithm to be used.
     * @return The Hash
     */
    public static byte[] generateXAdESHash(final Element element, final Provider provider,
            final DigestAlgorithm hashAlgorithm) {
        try {
            // This builder creates two fresh documents: resultDocument receives the marshalled
            // signature and elementContainer holds the copy to hash, so the caller's document is
            // not changed here.
            DocumentBuilder documentBuilder = XMLUtils.getDocumentBuilder();
            Document resultDocument = documentBuilder.newDocument();

            XMLSignatureFactory factory = XmlSecurityHelper.newXMLSignatureFactory();
            // The supplier's algorithm name, e.g. SHA256withRSA for a digest named SHA256, drives
            // both method lookups below, so the DigestMethod URI follows from hashAlgorithm.
            KeySupplier dummyKeySupplier = getDummyKeySupplier(provider, hashAlgorithm);
            DigestMethod dm = XMLSignatureUtils.createDigestMethod(factory, dummyKeySupplier);
            // Required by SignedInfo, although the signature value it produces is discarded.
            SignatureMethod signatureMethod = XMLSignatureUtils.createSignatureMethod(factory, dummyKeySupplier);

            // Inclusive C14N turns the dereferenced node set into the bytes that are digested; it
            // also makes the namespace declarations in scope, including the ds one added below,
            // part of those bytes.
            Transform transformC14N = factory.newTransform(CanonicalizationMethod.INCLUSIVE, (TransformParameterSpec) null);
            List<Transform> transforms = Collections.singletonList(transformC14N);

            List<Reference> referenceList = new ArrayList<Reference>();
            // No URI, type or Id; the custom dereferencer set below resolves the reference anyway.
            Reference reference = factory.newReference(null, dm, transforms, null, null);
            referenceList.add(reference);

            // Canonicalizes only SignedInfo before signing, so it has no effect on the reference
            // digest that is returned.
            CanonicalizationMethod canonicalization = factory.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE,
                    (C14NMethodParameterSpec) null);
            SignedInfo signedInfo = factory.newSignedInfo(canonicalization, signatureMethod, referenceList);

            KeyInfoFactory keyInfoFactory = factory.getKeyInfoFactory();

            // KeyInfo holds just a fixed subject name string, because the dummy supplier has no
            // certificate.
            X509Data x509data = keyInfoFactory.newX509Data(Collections.singletonList("CN=Dummy-Signer, O=Example Org, C=DE"));
            KeyInfo keyInfo = keyInfoFactory.newKeyInfo(Collections.singletonList(x509data));
            XMLSignature signature = factory.newXMLSignature(signedInfo, keyInfo);

            // Signs with the dummy private key and marshals the ds:Signature into the empty
            // resultDocument, which becomes its parent.
            DOMSignContext context = new DOMSignContext(dummyKeySupplier.getKey(), resultDocument);

            // separate document holding a copy of the element to be hashed
            Document elementContainer = documentBuilder.newDocument();

            // The deep import copies the whole subtree, so the digest covers the element with all
            // its descendants.
            final Element elementCopy = (Element) elementContainer
                    .importNode(element, true);
            // declare the ds namespace prefix on the copied element
            elementCopy.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");

            // the copy becomes the root element of the container document
            elementContainer.appendChild(elementCopy);

            // every reference resolves to the copied element
            context.setURIDereferencer(new URIDereferencer() {
                @Override
                public Data dereference(final URIReference uriRef, final XMLCryptoContext context)
                        throws URIReferenceException {
                    // Ignores the URI and returns a new node-set wrapper on each call, so the copy
                    // is the only data the reference can reach.
                    return new NodeSetDataImpl(elementCopy);
                }
            });

            // Signing first digests the transformed copy and stores that value in the reference,
            // then signs SignedInfo; either step can throw MarshalException or
            // XMLSignatureException.
            signature.sign(context);

            // Serializes the signed result document to standard output on every call.
            XMLUtils.transformXMLToStream(resultDocument, System.out);
            // The single reference sits at index 0; sign has set its digest value, and the
            // signature value itself is not returned.
            return signature.getSignedInfo().getReferences().get(0).getDigestValue();

        } catch (NoSuchAlgorithmException e) {
            // Each checked exception, including the toolbox's own XMLSignatureException and
            // ECardException, is rethrown unchecked with the original as cause.
            throw new RuntimeException("unhandled Exception", e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new RuntimeException("unhandled Exception", e);
        } catch (MarshalException e) {
            throw new RuntimeException("unhandled Exception", e);
        } catch (XMLSignatureException e) {
            throw new RuntimeException("unhandled Exception", e);
        } catch (de.dalrefen.xadestoolbox.xml.signature.exception.XMLSignatureException e) {
            throw new RuntimeException("unhandled Exception", e);
        } catch (ECardException e) {
            throw new RuntimeException("unhandled Exception", e);
        }
    }

    /**
     * Get dummy {@link KeySupplier} required to generate the signature.
     * 
     * @param provider
     *            security provider used to generate the dummy key pair
     * @param hashAlgorithm
     *            digest algorithm to use
     * @return {@link KeySupplier}
     */
    private static KeySupplier getDummyKeySupplier(final Provider provider, final DigestAlgorithm hashAlgorithm) {
        // the dummy key pair is generated once and reused afterwards

        if (dummyKeyPair == null) {
            try {
                // Looks up the RSA generator by the provider's name, so the provider must be
                // registered; an unknown name gives NoSuchProviderException, rethrown unchecked.
                // The key size is the generator's default, since initialize is never called.
                KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", provider.getName());
                dummyKeyPair = kpg.generateKeyPair();
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException("unhandled Exception", e);
            } catch (NoSuchProviderException e) {
                throw new RuntimeException("unhandled Exception", e);
            }
        }

        // A fresh anonymous supplier on each call; it captures the parameters, while its key comes
        // from the shared static pair.
        return new KeySupplier() {

            @Override
            public String getSignatureAlgorithm() {
                // Appends withRSA to the digest name; the result must be a JCA name that
                // AlgorithmService knows, or createDigestMethod throws NoSuchAlgorithmException.
                return hashAlgorithm.getName() + "withRSA";
            }


            @Override
            public PrivateKey getKey() {
                return dummyKeyPair.getPrivate();
            }


            public String getJCEProviderName() {
                return provider.getName();
            }


            @Override
            public Certificate getCertificate() {
                // No certificate exists for the dummy key.
                return null;
            }


            // Both getProviderImplementation variants return null for any requested interface.
            public <S> S getProviderImplementation(final Class<S> providerInterface,
                    final Provider referenceProvider)
                            throws ECardException {
                return null;
            }


            public <S> S getProviderImplementation(final Class<S> providerInterface,
                    final Provider referenceProvider,
                    final Object... args) throws ECardException {
                return null;
            }
        };
    }
}
