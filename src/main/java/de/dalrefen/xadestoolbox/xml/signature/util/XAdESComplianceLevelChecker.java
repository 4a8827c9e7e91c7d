/*
 * Decides which XAdES conformance level an XMLSignatureFacade reaches. It runs the B, T, LT and
 * LTV checks in that order. Each check either returns its level or throws ComplianceLevelException
 * with a message citing the failed requirement. getComplianceLevel keeps the level of the last
 * check that returned, so a failure at any step caps the result at the level before it.
 * Canonicalization URIs are validated by one shared switch, which transform validation also falls
 * back to for unknown algorithms.
 */
package de.dalrefen.xadestoolbox.xml.signature.util;

import de.dalrefen.xadestoolbox.xml.signature.ComplianceLevel;
import de.dalrefen.xadestoolbox.xml.signature.ComplianceLevelException;
import de.dalrefen.xadestoolbox.xml.xades.XAdESConstants;
import de.dalrefen.xadestoolbox.xml.xades.properties.SignedDataObjectProperties;
import de.dalrefen.xadestoolbox.xml.xades.properties.SignedProperties;
import de.dalrefen.xadestoolbox.xml.xades.properties.property.Cert;
import de.dalrefen.xadestoolbox.xml.xades.properties.property.DataObjectFormat;
import de.dalrefen.xadestoolbox.xml.xades.properties.property.EncapsulatedTimeStamp;
import de.dalrefen.xadestoolbox.xml.xades.properties.property.SigningTime;
import de.dalrefen.xadestoolbox.xml.xades.properties.property.XAdESTimeStamp;
import de.dalrefen.xadestoolbox.xml.xades.properties.property.XMLTimeStamp;

import java.text.ParseException;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;

/**
 * The Class XAdESComplianceLevelChecker. <br>
 * Checks if a XMLSignature reaches the different XAdES-ComplianceLevels.
 */
public class XAdESComplianceLevelChecker implements XAdESConstants {

  /** The Constant LOGGER. */
  private static final Logger LOGGER = Logger.getLogger(
      XAdESComplianceLevelChecker.class.getName());

  /** Allowed canonicalization algorithms. */
  private static String[] ALLOWED_CANONICALIZATION = {
      _C14N11,
      "http://www.w3.org/2001/10/xml-exc-c14n#",
      "http://www.w3.org/TR/2001/REC-xml-c14n-20010315"
  };

  /** Disallowed canonicalization algorithms which may not be used. */
  private static String[] DISALLOWED_CANONICALIZATION = {
      _C14N11WITHCOMMENTS,
      "http://www.w3.org/2001/10/xml-exc-c14n#WithComments",
      "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments"
  };

  /** Allowed transformation algorithms which may be used. */
  private static String[] ALLOWED_TRANSFORMATIONS = {
      "http://www.w3.org/2000/09/xmldsig#base64",
      "http://www.w3.org/TR/1999/REC-xpath-19991116",
      "http://www.w3.org/2000/09/xmldsig#enveloped-signature",
      "http://www.w3.org/TR/1999/REC-xslt-19991116",
      "http://www.w3.org/2002/06/xmldsig-filter2",
      "http://schemas.openxmlformats.org/package/2006/RelationshipTransform"
  };

  /**
   * Private constructor.
   */
  private XAdESComplianceLevelChecker() {
  }

  /**
   * Checks if is compliance level_ b.
   *
   * @param signature the signature
   * @return the compliance level in fact of which one is reached
   * @throws ComplianceLevelException is thrown, if the signature does not
   * meet the ComplianceLevel-Requirements.
   */
  public static ComplianceLevel isComplianceLevel_B(
      final XMLSignatureFacade signature) throws ComplianceLevelException {

    // QualifyingProperties
    if (signature.getQualifyingProperties() == null) {
      throw new ComplianceLevelException("ComplianceLevel_B 6.1"
          + " is not met, because QualifyingProperties is not present.");
    }

    // The signing certificate
    if (signature.getSigningCertificate() == null) {
      throw new ComplianceLevelException("ComplianceLevel_B 6.2.1"
              + " is not met, because SigningCertificate is null");
    }

    // ds:SignedInfo
    final SignedInfo signedInfo = signature.getXMLSignature().getSignedInfo();

    // ds:SignedInfo->ds:CanonicalizationMethod
    final CanonicalizationMethod canonicalizationMethod =
        signedInfo.getCanonicalizationMethod();
    // A missing CanonicalizationMethod fails here, before its algorithm is read, so the string
    // switch below is not reached for this case.
    if (canonicalizationMethod == null) {
      throw new ComplianceLevelException("ComplianceLevel_B 6.2.2"
              + " is not met, because the canonicalization of the SignedInfo"
        + " element is mandatory.");
    }
    final String algorithm = canonicalizationMethod.getAlgorithm();
    // Unknown URIs throw, while the WithComments variants only log a warning and pass.
    checkCanonicalizationAlgorithm(algorithm);

    // List of ds:Reference
    final SignedProperties signedProperties = signature.getSignedProperties();
    // The 6.2.3 requirement is judged solely by whether getSignedProperties returns non-null.
    if (signedProperties == null) {
      throw new ComplianceLevelException("ComplianceLevel_B 6.2.3"
            + " is not met, because there shall be present a reference to "
            + "SignedProperties.");
    }
    // TODO: Check ObjectReference correspond to data
    //       objects related when no filters present.
    for (Reference reference : signature.getReferences()) {
      // Every transform of every reference is validated, and an empty transform list passes.
      final List<Transform> transforms = reference.getTransforms();
      for (final Transform transform : transforms) {
        checkTransformationAlgorithm(transform.getAlgorithm());
      }
    }

    // xades:SignedSignatureProperties->xades:SigningCertificate: 6.3.1
    final Cert signingCertificateHash = signature.getSigningCertificateHash();
    // The Cert entry must have no URI attribute, must have a digest, and must have neither issuer
    // name nor serial number; any single violation throws the 6.3.1 message.
    if (signingCertificateHash.getCertUri() != null) {
      throw new ComplianceLevelException("ComplianceLevel_B 6.3.1"
              + " is not met, because the xades:Cert entry contains the "
        + "attribute URI");
    }
    if (signingCertificateHash.getDigestValue() == null) {
      throw new ComplianceLevelException("ComplianceLevel_B 6.3.1"
          + " is not met, because the xades:Cert does not contain a valid "
          + "CertDigest entry");
    }
    if (signingCertificateHash.getX509IssuerName() != null
        || signingCertificateHash.getX509SerialNumber() != null) {
      throw new ComplianceLevelException("ComplianceLevel_B 6.3.1"
          + " is not met, because the xades:Cert shall not contain a"
          + " IssuerSerial entry");
    }

    // xades:SignedSignatureProperties->xades:SigningTime: 6.3.2
    try {
      // getSigningTime may throw ParseException, which is converted below into a 6.3.2 failure
      // carrying the parser message.
      final SigningTime signingTime = signature.getSigningTime();
      if (signingTime == null || signingTime.getDate() == null) {
        throw new ComplianceLevelException("ComplianceLevel_B 6.3.2"
                + " is not met, because no signing time present or not"
          + " parsable.");
      }
      final String signingTimeString = signingTime.getSigningTime();
      // Requires whole seconds and an explicit zone. A value ending in Z or in a signed offset
      // such as +05:30 matches, while fractional seconds or a missing zone are rejected.
      if (!signingTimeString.matches(
          "^\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}(Z|\\+\\d{2}:[0|3]0"
          + "|-\\d{2}:[0|3]0)$")) {
        throw new ComplianceLevelException("ComplianceLevel_B 6.3.2"
            + " is not met, because time is not in UTC-Format.");
      }
    } catch (ParseException ex) {
      throw new ComplianceLevelException("ComplianceLevel_B 6.3.2"
          + " is not met, because the signing time could not be parsed. "
          + ex.getMessage());
    }

    // xades:SignedDataObjectProperties->xades:DataObjectFormat: 6.3.3
    final SignedDataObjectProperties signedDataObjectProperties
        = signature.getSignedProperties().getSignedDataObjectProperties();
    // DataObjectFormat entries are optional, but each one present must carry both a MimeType and
    // an ObjectReference.
    if (signedDataObjectProperties != null) {
      final List<DataObjectFormat> dataObjectFormats =
          signedDataObjectProperties.getDataObjectFormats();
      if (dataObjectFormats != null) {
        for (DataObjectFormat dataObjectFormat : dataObjectFormats) {
          if (dataObjectFormat.getMimeType() == null) {
            throw new ComplianceLevelException("ComplianceLevel_B 6.3.3"
                + " is not met, beacuse no MimeType present.");
          }
          // TODO: Check for viable mimetype string
          if (dataObjectFormat.getObjectReference() == null) {
            throw new ComplianceLevelException("ComplianceLevel_B 6.3.3"
                + " is not met, because ObjectReference not present.");
          }
        }
      }
    }
    LOGGER.fine("Meet ComplianceLevel.B");
    return ComplianceLevel.B;
  }

  /**
   * Checks if is compliance level_ t.
   *
   * @param signature the signature
   * @return the compliance level in fact of which one is reached
   * @throws ComplianceLevelException is thrown, if the signature does not
   * meet the ComplianceLevel-Requirements.
   */
  public static ComplianceLevel isComplianceLevel_T(
      final XMLSignatureFacade signature) throws ComplianceLevelException {
    // A missing unsigned or unsigned-signature properties section causes a NullPointerException
    // here. getComplianceLevel catches it and keeps level B.
    final List<XAdESTimeStamp> time
        = signature.getUnsignedProperties()
            .getUnsignedSignatureProperties().getTimeStamp();
    // An empty timestamp list fails level T.
    if (time.size() < 1) {
      throw new ComplianceLevelException("ComplianceLevel_T 7"
          + " is not met, no SignatureTimeStamps found.");
    }
    for (XAdESTimeStamp signatureTimeStamp : time) {
      final List<EncapsulatedTimeStamp> encapsulatedTimeStamp
          = signatureTimeStamp.getEncapsulatedTimeStamp();
      final List<XMLTimeStamp> xmlTimeStamps
          = signatureTimeStamp.getXMLTimeStamps();
      // Null token lists count as zero, and each timestamp must hold exactly one token. One
      // encapsulated plus zero XML passes; zero plus zero, or two plus zero, throws.
      int size = ((encapsulatedTimeStamp != null)
          ? encapsulatedTimeStamp.size(): 0);
      size += ((xmlTimeStamps != null) ? xmlTimeStamps.size(): 0);
      if (size == 1) {
        // Just one EncapsulatedTimeStamp or XMLTimeStamp is allowed.
      } else {
        throw new ComplianceLevelException("ComplianceLevel_T 7"
            + " is not met, too much time-stamp tokens.");
      }
    }
    LOGGER.fine("Meet ComplianceLevel.T");
    return ComplianceLevel.T;
  }

  /**
   * Checks if is compliance level_ lt.
   *
   * @param signature the signature
   * @return the compliance level in fact of which one is reached
   * @throws ComplianceLevelException is thrown, if the signature does not
   * meet the ComplianceLevel-Requirements.
   */
  public static ComplianceLevel isComplianceLevel_LT(
      final XMLSignatureFacade signature) throws ComplianceLevelException {
    throw new ComplianceLevelException("ComplianceLevel_LT"
        + " check not implemented");
  }

  /**
   * Checks if is compliance level_ ltv.
   *
   * @param signature the signature
   * @return the compliance level in fact of which one is reached
   * @throws ComplianceLevelException is thrown, if the signature does not
   * meet the ComplianceLevel-Requirements.
   */
  public static ComplianceLevel isComplianceLevel_LTV(
      final XMLSignatureFacade signature) throws ComplianceLevelException {
    throw new ComplianceLevelException("ComplianceLevel_LTV"
        + " check not implemented");
  }

  /**
   * Gets the compliance level.
   *
   * @param signature the signature
   * @return The ComplianceLevel as it is reached.
   */
  public static ComplianceLevel getComplianceLevel(
      final XMLSignatureFacade signature) {
    // Returned unchanged when the B check already fails.
    ComplianceLevel complianceLevel = ComplianceLevel.NONE;
    // Each assignment happens only if its check returns. If B passes and T throws, the exception
    // skips the remaining calls and B is returned.
    try {
      complianceLevel = isComplianceLevel_B(signature);
      complianceLevel = isComplianceLevel_T(signature);
      complianceLevel = isComplianceLevel_LT(signature);
      complianceLevel = isComplianceLevel_LTV(signature);
    } catch (ComplianceLevelException ex) {
      LOGGER.warning(ex.getMessage());
    } catch (NullPointerException ex) {
      // A NullPointerException from absent properties is treated like a failed check: it is
      // logged, and the level reached so far is kept.
      LOGGER.warning(ex.getMessage());
    }
    return complianceLevel;
  }

  /**
   * Check canonicalization algorithm.
   *
   * @param algorithm the algorithm
   * @throws ComplianceLevelException the compliance level exception
   */
  private static void checkCanonicalizationAlgorithm(
      final String algorithm) throws ComplianceLevelException {
    // A String switch compares with equals, so matching is exact and case-sensitive.
    switch (algorithm) {
      case _C14N11:
      case "http://www.w3.org/2001/10/xml-exc-c14n#":
      case "http://www.w3.org/TR/2001/REC-xml-c14n-20010315":
        LOGGER.fine("Using canonicalization algorithm '"
            + algorithm + "', that may be used.");
        break;
      // The WithComments forms are tolerated but logged at warning level.
      case _C14N11WITHCOMMENTS:
      case "http://www.w3.org/2001/10/xml-exc-c14n#WithComments":
      case "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments":
        LOGGER.warning("Using canonicalization algorithm '"
            + algorithm + "', that should not be used.");
        break;
      // Any other URI fails with the 6.2.2 message, including URIs that arrive here from the
      // transform check.
      default:
        throw new ComplianceLevelException("ComplianceLevel_B 6.2.2"
            + " is not met, because the canonicalization method is unknown. "
            + algorithm);
    }
  }

  /**
   * Check transformation algorithm.
   *
   * @param algorithm the algorithm
   * @throws ComplianceLevelException the compliance level exception
   */
  private static void checkTransformationAlgorithm(
      final String algorithm) throws ComplianceLevelException {
    // The six listed transforms pass silently. Any other algorithm goes through the
    // canonicalization check, so a c14n transform is accepted, a WithComments one only warns, and
    // anything else throws.
    switch (algorithm) {
      case "http://www.w3.org/2000/09/xmldsig#base64":
      case "http://www.w3.org/TR/1999/REC-xpath-19991116":
      case "http://www.w3.org/2000/09/xmldsig#enveloped-signature":
      case "http://www.w3.org/TR/1999/REC-xslt-19991116":
      case "http://www.w3.org/2002/06/xmldsig-filter2":
      case "http://schemas.openxmlformats.org/package/2006/RelationshipTransform":
        // All allowed.
        break;
      default:
        LOGGER.fine("Used algorithm '" + algorithm
            + "' in transformation is unknown. We need to check"
            + " if it is a canonicalization algorithm.");
        checkCanonicalizationAlgorithm(algorithm);
        break;
    }
  }
}
