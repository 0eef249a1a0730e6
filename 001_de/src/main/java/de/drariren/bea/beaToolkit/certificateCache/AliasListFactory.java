/*
 * Builds the lists of DisplayedAlias entries that a caller offers for choosing a certificate. They
 * come from two sources: keys on a hardware card key store, filtered by one KeyUsage bit, and
 * entries of a SoftKeyCache, which are marked as software tokens. readAliasFromPCardKeyStore walks
 * the store twice, first to allocate a secure card context for each OCFPrivateKey and then to log
 * certificate details and keep matching aliases. For authentication it keeps an alias only if the
 * same card also holds a crypto alias, found through a nested call with the CRYPTO filter, and
 * then keeps one entry per card ID. getAllAlias puts hardware entries first and soft cache entries
 * after them.
 */
package de.drariren.bea.beaToolkit.certificateCache;

import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.gov2.jca_provider.OCFPrivateKey;
import de.drariren.pcard.MCardUtil;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds only static methods; the private constructor prevents instances.
 */
public class AliasListFactory
{
  private static final Logger LOG = LogManager.getLogger(AliasListFactory.class);
  
  /**
   * Zum Filtern der Eintraege nach KeyUsage
   */
  public enum AliasFilterOption
  {
                                        /* Expected at what pos in KeyUsage must be 'true' */
    /**
     * Filtert nach KeyUsage-Index #1 = nonRepudiation aka contentCommitment
     */
    SIGNATURE(1),
    /**
     * Filtert nach KeyUsage-Index #3 = dataEncipherment
     */
    CRYPTO(3),
    /**
     * Filtert nach KeyUsage-Index #0 = digitalSignature
     */
    AUTHENTICATION(0);
    
    /**
     * Index into the boolean array from X509Certificate.getKeyUsage(); the constants use 0, 1 and
     * 3, all within the nine standard KeyUsage bits.
     */
    private final int expectedPosInKeyUsage;
    
    private AliasFilterOption(final int expectedPosInKeyUsage_p)
    {
      this.expectedPosInKeyUsage = expectedPosInKeyUsage_p;
    }
    
    public int getExpectedPosInKeyUsage()
    {
      return this.expectedPosInKeyUsage;
    }
  }
  
  private AliasListFactory()
  {
  }
  
  /**
   * filterBy_p applies only to the hardware part; every soft cache entry that can be turned into a
   * DisplayedAlias is added whatever the filter. A null pCardKeystore_p adds no hardware entries.
   */
  public static List<DisplayedAlias> getAllAlias(final AliasFilterOption filterBy_p,
                                                 final SoftKeyCache keyCache_p,
                                                 final KeyStore pCardKeystore_p) throws GeneralSecurityException,
                                                                                ParseException,
                                                                                IOException

  {
    List<DisplayedAlias> result = new ArrayList<DisplayedAlias>();
    
    result.addAll(AliasListFactory.readAliasFromPCardKeyStore(filterBy_p, pCardKeystore_p));
    
    // Hole alle Aliasse aus dem SoftKeyCache, fehlerhafte Eintraege werden entfernt
    Iterator<SoftKeyCacheEntry> keyCacheIterator = keyCache_p.getEntries().iterator();
    
    while (keyCacheIterator.hasNext())
    {
      SoftKeyCacheEntry cacheEntry = keyCacheIterator.next();
      try
      {
        // Building the DisplayedAlias parses the cached entry, so a damaged entry fails here
        // rather than later when it is shown.
        result.add(new DisplayedAlias(cacheEntry, DisplayedAlias.TokenTyp.SOFTWARE));
      }
      catch (CertificateException | IOException | ParseException | KeyStoreException e)
      {
        LOG.warn("Fehler beim Einlesen von CacheEntry[" + cacheEntry.getAlias() + "]",
                 e);
        
        LOG.info("Korrigiere SoftKeyCache...");
        // Removes the entry through the iterator returned by getEntries(), which avoids a
        // ConcurrentModificationException while the loop is still running.
        keyCacheIterator.remove();
      }
    }
    return result;
  }
  
  /**
   * Returns an empty list for a null key store. Keys are read with a null password. An alias whose
   * key cannot be read is logged and skipped rather than aborting the whole list.
   */
  public static List<DisplayedAlias> readAliasFromPCardKeyStore(final AliasFilterOption filterBy_p,
                                                                final KeyStore keyStore_p) throws GeneralSecurityException,
                                                                                           ParseException
  {
    /* keyUsageString
     * Index: description
     * 0 digitalSignature
     * 1 nonRepudiation aka contentCommitment
     * 2 keyEncipherment
     * 3 dataEncipherment
     * 4 keyAgreement
     * 5 keyCertSign
     * 6 cRLSign
     * 7 encipherOnly
     * 8 decipherOnly */
    final String[] keyUsageString = {"digitalSignature",
                                     "nonRepudiation/qeS",
                                     "keyEncipherment",
                                     "dataEncipherment",
                                     "keyAgreement",
                                     "keyCertSign",
                                     "cRLSign",
                                     "encipherOnly",
                                     "decipherOnly"};
                                     
    List<DisplayedAlias> result = new ArrayList<DisplayedAlias>();
    if (null != keyStore_p)
    {
      // Zuerst fuer alle Karten einen sicheren Kartenkontext anlegen
      Enumeration<String> keyAliases = keyStore_p.aliases();
      // First pass: a secure card context must exist for each card before the second pass reads
      // keys and certificates from it.
      for (String alias : Collections.list(keyAliases))
      {
        Key key = null;
        try
        {
          key = keyStore_p.getKey(alias, null);
        }
        catch (Exception e)
        {
          LOG.error(e.toString(), e);
        }
        if (key instanceof OCFPrivateKey)
        {
          // Called once per OCFPrivateKey alias, so a card that holds several keys is passed here
          // several times.
          MCardUtil.allocateSecureCardContext(((OCFPrivateKey)key).getCardService()
                                                             .getCardObject(),
                                              keyStore_p);
        }
      }
      
      // Second pass enumerates the aliases afresh, because the enumeration from the first pass has
      // already been used up.
      final Enumeration<String> aliases = keyStore_p.aliases();
      for (String alias : Collections.list(aliases))
      {
        Key key = null;
        try
        {
          key = keyStore_p.getKey(alias, null);
        }
        catch (Exception e)
        {
          LOG.error(e.toString(), e);
        }
        X509Certificate certificate = (X509Certificate)keyStore_p.getCertificate(alias);
        Certificate certForX509 = Certificate.forX509(certificate); // Zum navigieren zur Auswertung der Zertifikatsinformation
        
        // Aliases lacking either a readable key or a certificate are left out of the result.
        if (certificate != null && key != null)
        {
          LOG.debug("Subject: " + certForX509.getSubject().getName());
          LOG.debug("Serialnumber: " + certForX509.getSerialNumber().getValueAsString() +
                    " / " + certForX509.getSerialNumber().getValueAsHexedString());
          LOG.debug("Issuer: " + certForX509.getIssuer().getName());
          LOG.debug("Algorithm: " + key.getAlgorithm());
          StringBuilder keyUsageStr = new StringBuilder();
          if (certificate.getKeyUsage() != null)
          {
            // Builds a debug string such as "digitalSignature = true / nonRepudiation/qeS = false
            // / ..."; a key usage array longer than nine entries logs an error for each extra
            // index instead of a name.
            for (int i = 0; i < certificate.getKeyUsage().length; i++)
            {
              if (i < keyUsageString.length)
              {
                keyUsageStr.append(keyUsageString[i] + " = " + certificate.getKeyUsage()[i] +
                                   " / ");
              }
              else
              {
                LOG.error("Kein KeyUsageNamen f\u00fcr den KeyUsageIndex " + i + " gefunden");
              }
            }
          }
          LOG.debug("KeyUsage: " + keyUsageStr);
          // Sind die KeyUsage Flags sauber gesetzt?
          if (certificate.getKeyUsage() != null &&
              // + gemaess Filter erwartetes Bit true
              certificate.getKeyUsage()[filterBy_p.expectedPosInKeyUsage])
          {
            
            // Signature certificates additionally need to be QC compliant; a certificate that has
            // the nonRepudiation bit but is not compliant is dropped.
            if (filterBy_p == AliasFilterOption.SIGNATURE)
            {
              // Filtern und Anzeigen nach QcCompliant
              if (CertificateStatus.getInstance()
                                   .isQcCompliant(certificate))
              {
                result.add(new DisplayedAlias(alias,
                                              certificate,
                                              DisplayedAlias.TokenTyp.HARDWARE));
              }
            }
            else
            {
              // Reached for CRYPTO and AUTHENTICATION; CRYPTO entries are added with no further
              // check.
              final DisplayedAlias displayedAlias = new DisplayedAlias(alias,
                                                                       certificate,
                                                                       DisplayedAlias.TokenTyp.HARDWARE);
                                                                       
              if (filterBy_p == AliasFilterOption.AUTHENTICATION)
              {
                //Finde das zugehoerige Crypto-Cert
                String cryptAlias = AliasListFactory.findCryptoAliasForHardwareToken(displayedAlias,
                                                                                     keyStore_p);
                // findCryptoAliasForHardwareToken reads the whole store again with the CRYPTO
                // filter, including the context allocation pass, for each authentication
                // candidate.
                if (cryptAlias == null)
                {
                  LOG.warn("Kein Crypt-Cert vorhanden also diese Karte nicht anzeigen");
                }
                else
                {
                  result.add(displayedAlias);
                }
              }
              else
              {
                result.add(displayedAlias);
              }
            }
          }
        }
      }
    }
    
    // Bei der Authentifizierung mit mehr als einem Eintrag: nur ein Zertifikat pro Karte behalten.
    if (filterBy_p.equals(AliasFilterOption.AUTHENTICATION) && result.size() > 1)
    {
      // Keyed by card ID, so each card contributes at most one authentication entry. Keys that are
      // not OCFPrivateKey, or whose lookup throws, are never put here and so disappear from the
      // result.
      Map<Long, DisplayedAlias> tmp = new HashMap<Long, DisplayedAlias>();
      result.forEach(displayedAlias ->
      {
        try
        {
          Key key = keyStore_p.getKey(displayedAlias.getAlias(), null);
          if (key instanceof OCFPrivateKey)
          {
            OCFPrivateKey ocfKey = (OCFPrivateKey)key;
            Long cardID = ocfKey.getCardService()
                                .getCardObject()
                                .getCardID();
            if (tmp.get(cardID) != null)
            {
              DisplayedAlias tmpAlias = tmp.get(cardID);
              X509Certificate tmpCert = (X509Certificate)keyStore_p.getCertificate(tmpAlias.getAlias());
              // Keeps the first entry unless it has the nonRepudiation bit. Example for card 7: A
              // has bits 0 and 1, then B has only bit 0, so B replaces A. In the reverse order B
              // stays, so the entry without nonRepudiation wins either way.
              if (tmpCert.getKeyUsage()[1])
              {
                // Bisheriger Eintrag hat NonRepudiation: durch aktuellen Eintrag ersetzen
                tmp.put(cardID, displayedAlias);
              }
            }
            else
            {
              tmp.put(cardID, displayedAlias);
            }
          }
        }
        catch (Exception e)
        {
          LOG.error(e.toString(), e);
        }
      });
      // The list now follows HashMap order, not key store order.
      result = new ArrayList<DisplayedAlias>(tmp.values());
    }
    
    LOG.info("Found {} alias(es) for filter option {}", result.size(), filterBy_p);
    
    return result;
  }
  
  /**
   * Findet Crypt-Alias zum gegebenen Hardwaretoken
   */
  public static String findCryptoAliasForHardwareToken(final DisplayedAlias signAlias_p,
                                                       final KeyStore keystore_p)
  {
    try
    {
      final List<DisplayedAlias> hardwareAlias = AliasListFactory.readAliasFromPCardKeyStore(AliasFilterOption.CRYPTO,
                                                                                             keystore_p);
      final OCFPrivateKey signKey = (OCFPrivateKey)keystore_p.getKey(signAlias_p.getAlias(),
                                                                     null);
                                                                     
      for (DisplayedAlias displayedAlias : hardwareAlias)
      {
        final OCFPrivateKey cryptoKey = (OCFPrivateKey)keystore_p.getKey(displayedAlias.getAlias(),
                                                                         null);
                                                                         
        if (signKey.getCardService()
                   .getCard()
                   .getCardID() == cryptoKey.getCardService()
                                            .getCard()
                                            .getCardID())
        {
          return displayedAlias.getAlias();
        }
      }
    }
    catch (GeneralSecurityException | ParseException e)
    {
      LOG.error(e.toString(), e);
    }
    
    return null;
  }
}
