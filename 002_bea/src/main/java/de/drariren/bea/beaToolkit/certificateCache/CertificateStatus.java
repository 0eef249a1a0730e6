/*
 * Classifies a certificate by the issuer list it appears in. getStates fills a map from issuer
 * subject names to a quality level, reading three PKCS#12 keystores bundled as classpath
 * resources, and check looks up a certificate's issuer name in that map. isQes turns the level
 * into a yes/no answer through the shared singleton. The map lives on the instance and is filled
 * by the first call that finds it empty, so every lookup through getInstance shares one load.
 */
package de.drariren.bea.beaToolkit.certificateCache;

import de.dalrefen.ci.BSource;
import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.ci.asn1.x509.Name;
import de.drariren.bea.beaToolkit.io.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CertificateStatus
{
  /**
   * Created lazily by getInstance; the map held by this object is what all lookups read.
   */
  static CertificateStatus instance;
  public static CertificateStatus getInstance()
  {
    if (instance == null) {
      instance = new CertificateStatus();
    }
    return instance;
  }
  
  
 
  /**
   * The map keys are subject names of issuer certificates, so matching the checked certificate's
   * issuer name finds the level of the CA that issued it. A name found in no bundled keystore
   * yields STATUS_INDETERMINED (-1), and exceptions from loading the keystores propagate to the
   * caller.
   */
  public int check(Certificate cert) throws ParseException, KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException, CertificateException, IOException {
    Map<Name, Integer> states = getStates();
    if (states.containsKey(cert.getIssuer())) {
      return ((Integer)states.get(cert.getIssuer()));
    }
    return -1;
  }
  
  private static final Logger LOG = LogManager.getLogger(CertificateStatus.class);
  public static final int CERTFIFCATE_INVALID = -2;
  
  
  public static final int STATUS_INDETERMINED = -1;
  public static final int QUALITY_ADVANCED = 0;
  public static final int QUALITY_QUALIFIED = 1;
  public static final int QUALITY_ACCREDITED = 2;
  
  /**
   * Filled only by getStates, with values QUALITY_ADVANCED, QUALITY_QUALIFIED or
   * QUALITY_ACCREDITED.
   */
  Map<Name, Integer> states = new HashMap<Name, Integer>();
  
  
  
  /**
   * Loads run in the order advanced, qualified, accredited, and each put replaces an existing key.
   * A subject in several keystores therefore keeps the level of the last file: present in both
   * advanced and accredited gives 2. A missing resource is skipped, and if none is found the map
   * stays empty so the next call tries again. An exception from a later keystore leaves the
   * earlier entries in the map, so later calls do not reload.
   */
  private Map<Name, Integer> getStates() throws KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException, CertificateException, IOException {
    if (states.isEmpty()) {
      char[] pin = "123456".toCharArray();
      KeyStore keyStore = null;
      InputStream in = CertificateStatus.class.getResourceAsStream("/issuers/issuerAdvanced.p12");
      if (in != null) {
        try {
          // The "BC" provider must be registered, otherwise getInstance throws
          // NoSuchProviderException out of this method.
          keyStore = KeyStore.getInstance("PKCS12","BC");
          keyStore.load(in, pin);
        } finally {
          // Closing in finally releases the stream also when load fails, and that exception still
          // propagates.
          Utils.closeStream(in);
        } 
        Enumeration<String> e = keyStore.aliases();
        while (e.hasMoreElements()) {
          try {
            Certificate c = Certificate.forX509((X509Certificate)keyStore.getCertificate((String)e.nextElement()));
            states.put(c.getSubject(), Integer.valueOf(0));
          } catch (ParseException ex) {
            // An entry that cannot be parsed is skipped, so one bad certificate does not stop the
            // rest of the keystore.
            LOG.debug("", ex);
          } 
        } 
      } 
      
      in = CertificateStatus.class.getResourceAsStream("/issuers/issuerQualified.p12");
      if (in != null) {
        try {
          keyStore = KeyStore.getInstance("PKCS12", "BC");
          keyStore.load(in, pin);
        } finally {
          Utils.closeStream(in);
        } 
        Enumeration<String> e = keyStore.aliases();
        while (e.hasMoreElements()) {
          try {
            Certificate c = Certificate.forX509((X509Certificate)keyStore.getCertificate((String)e.nextElement()));
            states.put(c.getSubject(), Integer.valueOf(1));
          } catch (ParseException ex) {
            LOG.debug("", ex);
          } 
        } 
      } 
      
      in = CertificateStatus.class.getResourceAsStream("/issuers/issuerAccredited.p12");
      if (in != null) {
        try {
          keyStore = KeyStore.getInstance("PKCS12", "BC");
          keyStore.load(in, pin);
        } finally {
          Utils.closeStream(in);
        } 
        Enumeration<String> e = keyStore.aliases();
        while (e.hasMoreElements()) {
          try {
            // Parses the DER encoding directly instead of using forX509; an encoding failure here
            // is a CertificateException and leaves this method.
            Certificate c = new Certificate(new BSource(keyStore.getCertificate((String)e.nextElement()).getEncoded()));
            states.put(c.getSubject(), Integer.valueOf(2));
          } catch (ParseException ex) {
            LOG.debug("", ex);
          } 
        } 
      } 
    } 
    return states;
  }


/**
 * Only QUALITY_QUALIFIED and QUALITY_ACCREDITED give true. An unknown issuer, an advanced issuer,
 * any other code and any exception all give false, so callers cannot tell an error from a
 * non-qualified certificate.
 */
public boolean isQes(X509Certificate certificate) {
	try {
	int status = CertificateStatus.getInstance().check(Certificate.forX509(certificate));
	switch (status) {
		case CertificateStatus.CERTFIFCATE_INVALID:
			LOG.info("CERTFIFCATE_INVALID");
			return false;
		case CertificateStatus.STATUS_INDETERMINED:
			LOG.info("STATUS_INDETERMINED");
			return false;
		case CertificateStatus.QUALITY_ADVANCED:
			LOG.info("QUALITY_ADVANCED");
			return false;
		case CertificateStatus.QUALITY_QUALIFIED:
			LOG.info("QUALITY_QUALIFIED");
			return true;
		case CertificateStatus.QUALITY_ACCREDITED:
			LOG.info("QUALITY_ACCREDITED");
			return true;
		default:
			LOG.info("STATUS_INDETERMINED");
			return false;
	}
	} catch (KeyStoreException | NoSuchProviderException | NoSuchAlgorithmException | CertificateException | ParseException e) {
		LOG.error(e.toString(), e);
		return false;
	} catch (IOException e) {
		// An IOException falls through to the final return false.
		LOG.error(e.toString(), e);
	}
	return false;
}
}
