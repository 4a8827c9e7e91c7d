/*
 * Stand-in for the maker's ASN.1 parser (not available from any registry): the common type of
 * the certificates found in a certificate set.
 */
package de.dalrefen.ci.asn1.x509;

/**
 * A certificate as found in a certificate set; cast it to {@link Certificate} to read it.
 */
public interface FlatCertificate {
}
