/*
 * Makes sure the Apache Santuario XML signature provider is registered with the JCA, then hands
 * out DOM XMLSignatureFactory instances from it. useApacheXMLDSigProvider loads the provider class
 * by reflection and registers it only when its version reaches the minimum; otherwise it just
 * logs. newXMLSignatureFactory calls that method first. It then requests the factory by provider
 * name when registration worked, and falls back to the default DOM factory when it did not.
 * Registration is JVM-wide state, so the method is synchronized, and once the provider is present
 * later calls only re-check its version.
 */
package de.dalrefen.xadestoolbox.xml.signature;

import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.util.logging.Logger;

import javax.xml.crypto.dsig.XMLSignatureFactory;

public final class XmlSecurityHelper {
  private static final Logger LOGGER = Logger.getLogger(XmlSecurityHelper.class.getName());

  /**
   * fully qualified classname of the Apache security provider, necessary to load it.
   *
   * use with Class.forName();
   */
  public static final String CLASSNAME_SANTUARIO_XMLDSIGRI =
	  "org.apache.jcp.xml.dsig.internal.dom.XMLDSigRI";

  /**
   * name of the (Sun Java) JCE Java XMLDSig Provider.
   */
  public static final String PROVIDER_NAME_JAVA_XMLD_SIG = "XMLDSig";

  /**
   * The name of the Apache XML Security Provider.
   */
  public static final String PROVIDER_NAME_APACHE_XMLD_SIG = "ApacheXMLDSig";

  /**
   * This is the minimum version of the Apache XML security framework that is
   * needed for RSA-PSS and ECDSA.
   */
  public static final double PROVIDER_VERSION_APACHE_XMLD_SIG_MINIMUM = 2.05;

  /**
   * The mechanism type that we want to use at the moment.
   */
  public static final String MECHANISM_TYPE_XMLD_SIG_DOM = "DOM";

  /**
   * Find and install Santuario if not installed.
   *
   * This function tries to determine with Reflection if Santuario exists and if
   * so how up to date it is. If it is not installed already it will be
   * installed. We need the whole "Santuario" stuff because without it we might
   * not get access to RSA_PSS and related.
   *
   * This function can be called a lot without any effect but will be
   * synchronized at the beginning.
   */
  public static synchronized void useApacheXMLDSigProvider() {
    // The lookup by provider name chooses between loading and registering a new provider and
    // version-checking one that is already present.
    if (Security.getProvider(PROVIDER_NAME_APACHE_XMLD_SIG) == null) {
      // provider was not added before

      // use Reflection to get hold of a Class<?>
      Class<?> providerClass = null;
      try {
        // Loading by class name keeps Santuario optional at runtime. If the class is missing, the
        // exception is caught below and nothing is registered.
        providerClass = Class.forName(CLASSNAME_SANTUARIO_XMLDSIGRI);

        //instantiate the provider
        Provider p = (Provider) providerClass.newInstance();

        //install provider, if version is correct.
        double version = p.getVersion();
        // A provider reporting 2.05 or higher is added. One reporting, for example, 1.5 is only
        // logged at fine level and stays unregistered.
        if (version >= PROVIDER_VERSION_APACHE_XMLD_SIG_MINIMUM) {
          // Security.addProvider appends at the lowest preference, so unnamed getInstance calls
          // still favour earlier providers. That is why newXMLSignatureFactory asks for this
          // provider by name.
          Security.addProvider(p);
        } else {
          LOGGER.fine("old version of Apache XML Security used, newer algorithms as ECDSA or RSA with PSS might not work: "
              + version
            + " (recommended: " + PROVIDER_VERSION_APACHE_XMLD_SIG_MINIMUM + "+)");
        }
      } catch (Exception ex) {
      }
    } else {
			// Provider was found. Checking version.
			Provider provider = Security.getProvider(PROVIDER_NAME_APACHE_XMLD_SIG);
			double version = provider.getVersion();
			// An already registered provider is kept even when older than the minimum; the only
			// effect is a fine-level log message.
			if (version < PROVIDER_VERSION_APACHE_XMLD_SIG_MINIMUM) {
				LOGGER.fine("old version of Apache XML Security used, newer algorithms as ECDSA or RSA with PSS might not work: "
						+ version
						+ " (recommended: " + PROVIDER_VERSION_APACHE_XMLD_SIG_MINIMUM + "+)");
			}
		}
  }

  /**
   * This function initializes the XMLSignatureFactory.
   *
   * If the Apache XML Security Provider is installed, the factory is taken
   * from it, otherwise the default XMLSignatureFactory is used.
   *
   * @return the xml signature factory
   */
  public static XMLSignatureFactory newXMLSignatureFactory() {
    //make sure that the Apache XML Security Provider is installed and active
    useApacheXMLDSigProvider(); // sync!

    // Checked after useApacheXMLDSigProvider has run, so a provider added by that call is seen
    // here.
    if (Security.getProvider(PROVIDER_NAME_APACHE_XMLD_SIG) == null) {

			// This might return an JDK XMLDSig without support for RSA-PSS and ECDSA.
			return XMLSignatureFactory.getInstance(MECHANISM_TYPE_XMLD_SIG_DOM);

    } else {
      try {
        // Naming the provider returns the Santuario implementation rather than whichever DOM
        // factory ranks first in the provider list.
        return XMLSignatureFactory.getInstance(MECHANISM_TYPE_XMLD_SIG_DOM,
		            PROVIDER_NAME_APACHE_XMLD_SIG);
      } catch (NoSuchProviderException ex) {
        // we shouldn't get here, because we tried to get Apache XML Security
        return null;
      }
    }
  }
}
