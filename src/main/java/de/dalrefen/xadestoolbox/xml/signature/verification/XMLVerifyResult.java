package de.dalrefen.xadestoolbox.xml.signature.verification;

import de.dalrefen.algorithm_identifier.DigestAlgorithm;
import de.dalrefen.algorithm_identifier.PaddingAlgorithm;
import de.dalrefen.algorithm_identifier.SignatureAlgorithm;
import de.dalrefen.algorithm_identifier.gen.SignatureAlgorithmBase;
import de.dalrefen.xadestoolbox.xml.signature.ComplianceLevel;
import de.dalrefen.xadestoolbox.xml.signature.SignatureForm;
import de.dalrefen.xadestoolbox.xml.signature.util.XAdESComplianceLevelChecker;
import de.dalrefen.xadestoolbox.xml.signature.util.XMLSignatureFacade;
import de.dalrefen.xadestoolbox.xml.xades.XAdESValidationCategory;
import de.dalrefen.xadestoolbox.xml.xades.XAdESValidationReason;
import de.dalrefen.xadestoolbox.xml.xades.properties.property.CommitmentTypeIndication;
import de.dalrefen.xadestoolbox.xml.xades.properties.property.SignaturePolicyIdentifier;
import de.dalrefen.xadestoolbox.xml.xades.properties.property.SignatureProductionPlace;

import java.security.Provider;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.crypto.dsig.XMLSignature;

/**
 * Represents the signature verification result
 */
public class XMLVerifyResult {

    /**
     * Signal values are plain ints. RED, GREEN and YELLOW are 0, 1 and 2, so numeric order does
     * not run from worst to best. Compare signals with ==, never with < or >.
     */
    public final static int SIGNAL_RED = 0;

    public final static int SIGNAL_GREEN = 1;

    public final static int SIGNAL_YELLOW = 2;

    /**
     * Details are kept in insertion order and are never removed. Every validity and signal query
     * is recomputed from this list on each call.
     */
    private final List<XMLVerifyDetail> details = new ArrayList<>();

    private List<X509Certificate> certificates;

    private final SignatureForm signatureForm;

    private Provider provider;

    private XMLSignature signature;

    private XMLSignatureFacade signatureFacade;

    /**
     * This list is only appended to. Callers only ever get a copy of it from
     * getDetachedContentDataList.
     */
    private final List<DetachedContentData> detachedContentDataList;

    private X509Certificate signingCertificate;

    private Date signingTime;

    private SignatureProductionPlace place;

    private SignaturePolicyIdentifier signaturePolicyIdentifier;

    private CommitmentTypeIndication commitmentTypeIndication;

    private ComplianceLevel complianceLevel;

    /**
     * Creates XMLVerifyResult for XAdES verification
     *
     * @param signatureForm used
     */
    public XMLVerifyResult(SignatureForm signatureForm) {
        // The form may be null. isXAdESVerification treats null as a plain XMLDSig result. With a
        // null form, the isBESOrHigher, isTOrHigher and isCOrHigher checks throw a
        // NullPointerException.
        this.signatureForm = signatureForm;
        this.detachedContentDataList = new ArrayList<>();
    }

    /**
     * Creates XMLVerifyResult for XAdES verification with security provider (f. i.: PKCS11)
     *
     * @param signatureForm used
     * @param provider
     */
    public XMLVerifyResult(SignatureForm signatureForm, Provider provider) {
        this(signatureForm);
        this.provider = provider;
    }

    /**
     * Get the provider (maybe null if no provider in constructor).
     * @return security provider
     */
    Provider getProvider() {
        return provider;
    }

    /**
     * Adds a XMLVerifyDetails to result
     *
     * @param detail XMLVerifyDetails to add
     */
    public void addVerificationDetail(XMLVerifyDetail detail) {
        details.add(detail);
    }

    /**
     * Gets a list of all included certificates
     *
     * @return list
     */
    public List<X509Certificate> getCertificates() {
        return certificates;
    }

    /**
     * Gets the XMLSignature of this signature
     *
     * @return
     */
    public XMLSignature getSignature() {
        // This throws a NullPointerException until setSignatureFacade has been called. The
        // signature field is not read here.
        return this.signatureFacade.getXMLSignature();
    }

    public XMLSignatureFacade getSignatureFacade() {
        return this.signatureFacade;
    }

    /**
     * Gets all detached content data objects found in verification
     *
     * @return list
     */
    public List<DetachedContentData> getDetachedContentDataList() {
        // The list is copied so callers cannot add or remove entries in the result's own list.
        return new ArrayList<>(this.detachedContentDataList);
    }

    /**
     * Gets the SignatureForm
     *
     * @return
     */
    public SignatureForm getSignatureForm() {
        return this.signatureForm;
    }

    /**
     * Gets the SigningCertificate found in SignatureVerification
     *
     * @return certificate
     */
    public X509Certificate getSigningCertificate() {
        return this.signingCertificate;
    }

    /**
     * Gets the Signature Signing time found in the SignedSignatureProperties
     *
     * @return null if not available
     */
    public Date getSigningTime() {
        // Date is mutable, so a clone is returned. The setter stores the caller's instance without
        // copying it.
        return signingTime == null ? null : (Date) signingTime.clone();
    }

    /**
     * Gets the Signature Production Place found in the SignedSignatureProperties
     *
     * @return null if not available
     */
    public SignatureProductionPlace getProductionPlace() {
        return this.place;
    }

    /**
     * Gets the SignaturePolicyIdentifier found in the SignedSignatureProperties
     *
     * @return null if not available
     */
    public SignaturePolicyIdentifier getSignaturePolicyIdentifier() {
        return this.signaturePolicyIdentifier;
    }

    /**
     * Gets all details of given category as list
     *
     * @param category
     * @return a list of XMLVerifyDetail
     */
    private List<XMLVerifyDetail> getDetails(XAdESValidationCategory category) {
        return getDetails(this.details, category);
    }

    /**
     * Filters a list of XMLVerifyDetail by a given category
     *
     * @param list
     * @param category
     * @return a list of XMLVerifyDetail
     */
    private List<XMLVerifyDetail> getDetails(List<XMLVerifyDetail> list,
            XAdESValidationCategory category) {
        List<XMLVerifyDetail> detailsOfCategory = new ArrayList<>();
        for (XMLVerifyDetail detail : list) {
            // Every stored detail must have a non-null category, or this filter throws a
            // NullPointerException.
            if (detail.getCategory().equals(category)) {
                detailsOfCategory.add(detail);
            }
        }
        return detailsOfCategory;
    }

    /**
     * Get all signature detals of a type
     * @param type of detail (error or ok)
     * @return list of all found details
     */
    public List<XMLVerifyDetail> getDetails(XMLVerifyDetail.Type type) {
        return getDetails(this.details, type);
    }

    /**
     * Gets all details of given reason as list
     *
     * @param reason
     * @return a list of XMLVerifyDetail
     */
    private List<XMLVerifyDetail> getDetails(XAdESValidationReason reason) {
        // Every stored detail must have a non-null reason, or this throws a NullPointerException.
        List<XMLVerifyDetail> detailsOfType = new ArrayList<>();
        for (XMLVerifyDetail detail : this.details) {
            if (detail.getReason().equals(reason)) {
                detailsOfType.add(detail);
            }
        }
        return detailsOfType;
    }

    /**
     * Filters a list of XMLVerifyDetail by a given type
     *
     * @param list
     * @param type
     * @return a list of XMLVerifyDetail
     */
    private List<XMLVerifyDetail> getDetails(List<XMLVerifyDetail> list,
            XMLVerifyDetail.Type type) {
        List<XMLVerifyDetail> detailsOfType = new ArrayList<>();
        for (XMLVerifyDetail detail : list) {
            if (detail.getType().equals(type)) {
                detailsOfType.add(detail);
            }
        }
        return detailsOfType;
    }

    /**
     * Get the math signal
     *
     * @return SIGNAL_RED/SIGNAL_YELLOW/SIGNAL_GREEN
     */
    public int getMathCheckSignal() {
        // Details are checked by severity: ERROR beats INDETERMINED, which beats OK. For example,
        // one OK and one ERROR detail together give RED.
        List<XMLVerifyDetail> mathDetails = this.getDetails(XAdESValidationCategory.SIGNATURE_MATH);
        // When no math check was recorded, the result is reported as undetermined (YELLOW), not as
        // valid.
        if (mathDetails == null || mathDetails.isEmpty()) {
            return SIGNAL_YELLOW;
        }

        if (!getDetails(mathDetails, XMLVerifyDetail.Type.ERROR).isEmpty()) {
            // Is there something failed
            return SIGNAL_RED;
        }
        if (!getDetails(mathDetails, XMLVerifyDetail.Type.INDETERMINED).isEmpty()) {
            // Is there something NOK
            return SIGNAL_YELLOW;
        }
        if (!getDetails(mathDetails, XMLVerifyDetail.Type.OK).isEmpty()) {
            // Is there something OK
            return SIGNAL_GREEN;
        }
        // This point is reached only if a math detail has a type other than ERROR, INDETERMINED or
        // OK.
        throw new RuntimeException("Unknown Type in Result");
    }

    /**
     * Get the hash signal
     *
     * @return SIGNAL_RED/SIGNAL_YELLOW/SIGNAL_GREEN
     */
    public int getHashCheckSignal() {
        List<XMLVerifyDetail> hashDetails = this.getDetails(XAdESValidationCategory.CERTIFICATE_HASH);
        // Unlike the math signal, having no certificate-hash details at all gives GREEN.
        if (!getDetails(hashDetails, XMLVerifyDetail.Type.ERROR).isEmpty()) {
            return SIGNAL_RED;
        }
        if (!getDetails(hashDetails, XMLVerifyDetail.Type.INDETERMINED).isEmpty()) {
            return SIGNAL_YELLOW;
        }
        return SIGNAL_GREEN;
    }

    /**
     * Return true if Signature Policy was used in the signature.
     *
     * @return signature policy used
     */
    public boolean isSignaturePolicyUsed() {
        return this.isEPES();
    }

    /**
     * Returns whether the signature is valid or not
     *
     * @return true if valid
     */
    public boolean isResultValid() {
        // Valid means no ERROR or INDETERMINED detail in any category. An empty detail list
        // therefore counts as valid.
        if (getDetails(XMLVerifyDetail.Type.ERROR).isEmpty()
                && getDetails(XMLVerifyDetail.Type.INDETERMINED).isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Returns whether a SigningTime was available or not(used for
     * SignatureInformations)
     *
     * @return true if available
     */
    public boolean isSigningTimeAvailable() {
        List<XMLVerifyDetail> signingTimeDetails = this
                .getDetails(XAdESValidationCategory.SIGNATURE_PROPERTY_SIGNING_TIME);
        // An error recorded for the signing time overrides a signing time that has been set, and
        // the method reports it as unavailable.
        if (!getDetails(signingTimeDetails, XMLVerifyDetail.Type.ERROR).isEmpty()) {
            return false;
        }

        return this.signingTime != null;
    }

    /**
     * Returns whether a ProductionPlace was available or not (used for
     * SignatureInformations)
     *
     * @return true if available
     */
    public boolean isProductionPlaceAvailable() {
        return this.place != null;
    }

    /**
     * Return true if the signature was from a XAdES verification and false if it
     * was only XmlDSig
     *
     * @return
     */
    boolean isXAdESVerification() {
        return this.signatureForm != null;
    }

    /**
     * Check if the result is EPES
     *
     * @return true if EPES
     */
    public boolean isEPES() {
        return this.signaturePolicyIdentifier != null;
    }

    /**
     * Check if the result is BES or higher
     *
     * @return true if BES
     */
    boolean isBESOrHigher() {
        // These checks depend on the SignatureForm constants being declared in ascending order,
        // from BES through T to C. Reordering the enum changes every result.
        return this.signatureForm.ordinal() >= SignatureForm.BES.ordinal();
    }

    /**
     * Check if the result is T or higher
     *
     * @return true if T
     */
    boolean isTOrHigher() {
        return this.signatureForm.ordinal() >= SignatureForm.T.ordinal();
    }

    /**
     * Check if the result is C or higher
     *
     * @return true if C
     */
    boolean isCOrHigher() {
        return this.signatureForm.ordinal() >= SignatureForm.C.ordinal();
    }

    /**
     * Set the signatures certificates
     *
     * @param certificates
     */
    void setCertificates(List<X509Certificate> certificates) {
        // The list is copied so later changes to the caller's list do not affect the result. A
        // null argument throws a NullPointerException.
        this.certificates = new ArrayList<>(certificates);
    }

    /**
     * @param signingCertificate the signingCertificate to set
     */
    void setSigningCertificate(X509Certificate signingCertificate) {
        this.signingCertificate = signingCertificate;
    }

    /**
     * Set facade of signature
     *
     * @param signature
     */
    void setSignatureFacade(XMLSignatureFacade signature) {
        this.signatureFacade = signature;
    }

    /**
     * Set signing time of signature
     *
     * @param signingTime
     */
    void setSigningTime(Date signingTime) {
        this.signingTime = signingTime;
    }

    /**
     * @param place the place to set
     */
    void setSignatureProductionPlace(SignatureProductionPlace place) {
        this.place = place;
    }

    /**
     * @param signaturePolicyIdentifier the signaturePolicyIdentifier to set
     */
    void setSignaturePolicyIdentifier(SignaturePolicyIdentifier signaturePolicyIdentifier) {
        this.signaturePolicyIdentifier = signaturePolicyIdentifier;
    }

    /**
     * Adds a DetachedContentData to result
     *
     * @param detachedContentData to add
     */
    void addDetachedContentData(DetachedContentData detachedContentData) {
        this.detachedContentDataList.add(detachedContentData);
    }

    /**
     * Check if the result uses C14N 1.1 transformation (which is not supported)
     * @return true if C14N 1.1 was used
     */
    public boolean isC14N11Used() {
        // These flags are derived from the recorded detail reasons. A transform counts as used
        // only if the verifier recorded that reason.
        return !getDetails(XAdESValidationReason.C14N11NOTSUPPORTED).isEmpty();
    }

    /**
     * Check if the result uses XSLT transformation (which is not
     * secure)
     * @return true if XSLT was used
     */
    public boolean isXSLTTransformUsed() {
        return !getDetails(XAdESValidationReason.XSLTTRANSFORMDANGEROUS).isEmpty();
    }

    /**
     * Check if the result uses XPATH transformation (which is not
     * secure)
     * @return true if XPATH was used
     */
    public boolean isXPATHTransformUsed() {
        return !getDetails(XAdESValidationReason.XPATHTRANSFORMDANGEROUS).isEmpty();
    }

    /**
     * Gets the signature algorithm used as URI (as xmldsig constant)
     * @return URI of algorithm used
     */
    public String getXMLDSigAlgorithmIdentifier() {
        SignatureAlgorithm algorithem = getAlgorithm();
        if (algorithem != null) {
            return algorithem.getURI();
        }
        return null;
    }

    private SignatureAlgorithm getAlgorithm() {
        // This throws a NullPointerException until a facade has been set. The algorithm getters
        // below only guard against a null algorithm.
        return signatureFacade.getSignatureAlgorithm();
    }

    /**
     * Gets the signature algorithm as human-readable string
     * @return name of algorithm used
     */
    public String getSignatureAlgorithm() {
        SignatureAlgorithm algorithem = getAlgorithm();
        if (algorithem != null) {
            return algorithem.getName();
        }
        return null;
    }

    /**
     * Gets the digest algorithm as human-readable string
     * @return name of algorithm used
     */
    public String getDigestAlgorithm() {
        SignatureAlgorithm algorithem = getAlgorithm();
        if (algorithem != null) {
            DigestAlgorithm digest = algorithem.getDigestAlgorithm();
            if (digest != null) {
                return digest.getName();
            }
        }
        return null;
    }

    /**
     * Gets the padding algorithm as human-readable string
     * @return name of algorithm used
     */
    public String getPaddingAlgorithm() {
        SignatureAlgorithm algorithem = getAlgorithm();
        if (algorithem != null) {
            PaddingAlgorithm padding = algorithem.getPaddingAlgorithm();
            if (padding != null) {
                return padding.getName();
            }
        }
        return null;
    }

    /**
     * Gets the cipher algorithm as human-readable string
     * @return name of algorithm used
     */
    public String getCipherAlgorithm() {
        SignatureAlgorithm algorithem = getAlgorithm();
        if (algorithem != null) {
            SignatureAlgorithmBase base = algorithem.getBaseAlgorithm();
            if (base != null) {
                return base.name();
            }
        }
        return null;
    }

    /**
     *
     * @return CommitmentTypeIndication
     */
    public CommitmentTypeIndication getCommitmentTypeIndication() {
        return this.commitmentTypeIndication;
    }

    /**
     * Set CommitmentTypeIndication
     * @param commitmentTypeIndication
     */
    void setCommitmentTypeIndication(CommitmentTypeIndication commitmentTypeIndication) {
        this.commitmentTypeIndication = commitmentTypeIndication;
    }

    /**
     * Gets the compliance level of the signature
     * @return compliance level
     */
    public ComplianceLevel getComplianceLevel() {
        // The compliance level is computed on each call from the facade. The complianceLevel field
        // is not used here.
        return XAdESComplianceLevelChecker.getComplianceLevel(getSignatureFacade());
    }

    /**
     * Gets a toString of the result with all details
     *
     * @return string
     */
    @Override
    public String toString() {
        // Only the details and the signed properties are printed. Certificates, the form and the
        // algorithms are left out.
        StringBuffer result = new StringBuffer("Result ");

        result.append("Details: [\n");
        for (XMLVerifyDetail detail : this.details) {
            result.append("   " + detail.toString() + " \n");
        }

        result.append("Signing Certificate: "
                + (this.signingCertificate != null ? this.signingCertificate : "null") + "\n");
        result.append("Signing Time: " + (this.signingTime != null ? this.signingTime : "null")
                + "\n");
        result.append("SignatureProductionPlace: " + (this.place != null ? this.place : "null")
                + "\n");
        result.append("SignaturePolicyIdentifier: "
                + (this.signaturePolicyIdentifier != null ? this.signaturePolicyIdentifier : "null")
                + "\n");
        result.append("CommitmentTypeIndication: "
                + (this.commitmentTypeIndication != null ? this.commitmentTypeIndication : "null")
                + "\n");
        result.append("]\n");
        return result.toString();
    }

}
