package de.drariren.bea.beaToolkit.certificateCache;

import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.gov2.jca_provider.OCFPrivateKey;
import de.drariren.bea.beaToolkit.certificateCache.DisplayedAlias.TokenTyp;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds the alias lists shown in the certificate selection dialog, from the card key store and
 * from the soft key cache.
 */
public class AliasListFactory
{
  private static final Logger LOG = LogManager.getLogger(AliasListFactory.class);

  /**
   * The constructor value is an index into the boolean array from X509Certificate.getKeyUsage(): 0
   * digitalSignature, 1 nonRepudiation, 3 dataEncipherment.
   */
  public enum AliasFilterOption
  {
    /** Key zum Signieren */
    SIGNATURE(1),
    /** Key zum Verschlüsseln/Entschlüsseln */
    CRYPTO(3),
    /** Signatur- und Crypto-Cert zur Authentication verwenden */
    AUTHENTICATION(0);

    private final int expectedPosInKeyUsage;

    AliasFilterOption(int expectedPosInKeyUsage)
    {
      this.expectedPosInKeyUsage = expectedPosInKeyUsage;
    }

    public int getExpectedPosInKeyUsage()
    {
      return expectedPosInKeyUsage;
    }
  }


  /**
   * Liest alle für die Darstellung im Auswahldialog relevanten Aliase aus den Softwarezertifikaten und aus dem Chipkarten-KeyStore
   * anhand vordefinierter KeyUsage-Bits.
   *
   * @param keyCache der Cache, aus dem Aliase von Softzertifikaten ausgelesen werden
   * @param pCardKeystore der Key-Store aus dem Aliase von Chipkartenzertifikaten ausgelesen werden
   */
  public static List<DisplayedAlias> getAllAlias(AliasFilterOption filterBy, SoftKeyCache keyCache, KeyStore pCardKeystore)
    throws GeneralSecurityException,
    ParseException,
    IOException
  {
    // Card entries always come before software entries in the returned list.
    List<DisplayedAlias> result = new ArrayList<DisplayedAlias>();

    // Chipkartenzertifikate
    result.addAll(readAliasFromPCardKeyStore(filterBy, pCardKeystore));

    // Softwarezertifikate
    Iterator<SoftKeyCacheEntry> keyCacheIterator = keyCache.getEntries().iterator();
    while (keyCacheIterator.hasNext())
    {
      SoftKeyCacheEntry cacheEntry = keyCacheIterator.next();
      try
      {
        result.add(new DisplayedAlias(cacheEntry, TokenTyp.SOFTWARE));
      }
      catch (CertificateException | IOException | de.dalrefen.ci.asn1.ParseException | KeyStoreException e)
      {
        LOG.warn("Fehler beim Einlesen von CacheEntry[" + cacheEntry.getAlias() + "]", e);

        LOG.info("Korrigiere SoftKeyCache...");
        // Removes the failing entry through the iterator from the collection returned by
        // getEntries(), so iteration continues without it.
        keyCacheIterator.remove();
      }
    }

    return result;
  }


  /**
   * Liest alle für die filterBy relevanten Aliase aus dem PC/SC/PKCS11-KeyStore aus.
   * Filter/Kriterium ist ein im KeyUsage eines Zertifikats gesetztes KeyUsage-Bit.
   * @param filterBy Constante, die das zu filternde Bit identifiziert
   * @param keyStore Key- bzw. Zertifikatspeicher aus dem die List der Aliase von Zertifikaten mit gesetztem <code>filterBy</code>-Bit bestimmt wird
   */
  public static List<DisplayedAlias> readAliasFromPCardKeyStore(AliasFilterOption filterBy, KeyStore keyStore)
    throws GeneralSecurityException,
    ParseException
  {
    // Display names indexed by key usage bit position, used only for debug output.
    String[] keyUsageString = new String[]{"digitalSignature", "nonRepudiation/qeS", "keyEncipherment",
                                           "dataEncipherment", "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly"};

    List<DisplayedAlias> result = new ArrayList<>();
    // A null key store yields no card aliases. The AUTHENTICATION reduction below still runs on
    // the empty list and leaves it unchanged.
    if (keyStore != null)
    {
      // um die SecureContext mit dem Kartenreader gebunden zu halten, muss das Objekt am besten in einer extra Schleife noch vor der Hauptschliefe allokiert werden
      for (String alias : Collections.list(keyStore.aliases()))
      {
        Key key = null;
        try
        {
          // Keys are read without a password. A failing lookup is only logged, and that alias gets
          // no card context.
          key = keyStore.getKey(alias, null);
        }
        catch (Exception e)
        {
          LOG.error(e.toString(), e);
        }
        if (key instanceof OCFPrivateKey)
        {
          MCardUtil.allocateSecureCardContext(((OCFPrivateKey)key).getCardService().getCardObject(),
                                              keyStore);
        }
      }

      for (String alias : Collections.list(keyStore.aliases()))
      {
        Key key = null;
        try
        {
          key = keyStore.getKey(alias, null);
        }
        catch (Exception e)
        {
          LOG.error(e.toString(), e);
        }

        X509Certificate certificate = (X509Certificate)keyStore.getCertificate(alias);
        Certificate certForX509 = Certificate.forX509(certificate);

        // Aliases lacking a certificate or a key never appear in the result.
        if (certificate == null || key == null)
        {
          // certificate darf nicht leer sein
        }
        else
        {
          LOG.debug("Subject " + certForX509.getSubject().getName());
          LOG.debug("Serialnumber " + certForX509.getSerialNumber().getValueAsString() + " / " + certForX509.getSerialNumber().getValueAsHexedString());
          LOG.debug("Issuer " + certForX509.getIssuer().getName());
          LOG.debug("Algorithm " + key.getAlgorithm());
          StringBuilder keyUsageStr = new StringBuilder();
          if (certificate.getKeyUsage() != null)
          {
            for (int i = 0; i < certificate.getKeyUsage().length; i++)
            {
              if (i < keyUsageString.length)
              {
                keyUsageStr.append(keyUsageString[i] + " = " + certificate.getKeyUsage()[i] + " / ");
              }
              else
              {
                LOG.error("Kein KeyUsageNamen für den KeyUsageIndex " + i + " gefunden");
              }
            }
          }
          LOG.debug(keyUsageStr.toString());
          // der KeyUsage Wert kann durchaus auch null sein
          if (certificate.getKeyUsage() != null
            // Bitsfür Signatur und Crypto gefunden
            && certificate.getKeyUsage()[filterBy.expectedPosInKeyUsage])
          {
            if (filterBy == AliasFilterOption.SIGNATURE)
            {
              // Signature certificates must also have QES status. A set nonRepudiation bit alone
              // is not enough.
              if (CertificateStatus.getInstance().isQes(certificate))
              {
                result.add(new DisplayedAlias(alias, certificate, TokenTyp.HARDWARE));
              }
            }
            else
            {
              DisplayedAlias displayedAlias = new DisplayedAlias(alias, certificate, TokenTyp.HARDWARE);
              if (filterBy == AliasFilterOption.AUTHENTICATION)
              {
                // This call reads the list again with CRYPTO, which never reaches this branch, so
                // it does not recurse further.
                String cryptAlias = findCryptoAliasForHardwareToken(displayedAlias, keyStore);
                if (cryptAlias == null)
                {
                  LOG.warn("Kein Crypt-Cert vorhanden also diese Karte nicht anzeigen");
                  continue;
                }
              }

              result.add(displayedAlias);
            }
          }
        }
      }
    }

    // Keeps one alias per card ID. A stored alias is replaced only when its certificate has
    // nonRepudiation set. Example: card 7 lists its signature alias, then its crypto alias; only
    // the crypto alias is kept. Aliases whose key is not an OCFPrivateKey, or whose lookup throws,
    // are dropped. With a single result this step is skipped, so that entry is kept unchecked.
    if (filterBy.equals(AliasFilterOption.AUTHENTICATION) && result.size() > 1)
    {
      // Bei Verfügbarkeit von 2 Zertifikaten (Crypto/Signatur) auf der gleichen Karte
      // darf nur ein Zertifikat (Crypto) zur Anmeldung angeboten werden
      Map<Long, DisplayedAlias> tmp = new HashMap<>();
      result.forEach(displayedAlias -> {
        try
        {
          Key key = keyStore.getKey(displayedAlias.getAlias(), null);
          if (key instanceof OCFPrivateKey)
          {
            OCFPrivateKey ocfKey = (OCFPrivateKey)key;
            Long cardID = ocfKey.getCardService().getCardObject().getCardID();
            if (tmp.get(cardID) != null)
            {
              DisplayedAlias tmpAlias = tmp.get(cardID);
              X509Certificate tmpCert = (X509Certificate)keyStore.getCertificate(tmpAlias.getAlias());
              if (tmpCert.getKeyUsage()[1])
              {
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
      // The result order follows HashMap iteration, not the key store order.
      result = new ArrayList<>(tmp.values());
    }
    return result;
  }


  /**
   * Sucht das Crypto-Cert einer Hardwarekarte heraus, auf dem das signAlias Signatur-Cert/Key liegt.
   *
   * @param signAlias repräsentiert das Signatur-Cert und wird mit Verschlüsselungscerts/keys abgeglichen
   * @param keystore der KeyStore, der die Cert-/Key-Einträge enthält
   * @return das zum signAlias zusammengehörige Crypto-Cert/Key-Alias beim Vorhandensein einer HardwareKarte, sonst null
   */
  public static String findCryptoAliasForHardwareToken(final DisplayedAlias signAlias, KeyStore keystore)
  {
    try
    {
      // Von allen Karten nur das Crypto-Cert auslesen und hier reinlegen
      List<DisplayedAlias> hardwareAlias = readAliasFromPCardKeyStore(AliasFilterOption.CRYPTO, keystore);

      // Returns the first crypto alias whose key sits on the same card as the signature key. A
      // GeneralSecurityException or ParseException is logged and gives null.
      OCFPrivateKey signKey = (OCFPrivateKey)keystore.getKey(signAlias.getAlias(), null);
      for (DisplayedAlias cryptAlias : hardwareAlias)
      {
        OCFPrivateKey cryptoKey = (OCFPrivateKey)keystore.getKey(cryptAlias.getAlias(), null);

        if (signKey.getCardService().getCard().getCardID() == cryptoKey.getCardService().getCard().getCardID())
        {
          return cryptAlias.getAlias();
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
