package de.drariren.bea.kswtoolkit.payload;

import de.drariren.bea.beaPayload.client.DefaultPayload;
import de.drariren.bea.beaToolkit.crypto.LocalCryptoInformation;

import java.io.File;

import lombok.Getter;
import lombok.Setter;

/**
 * Diese Klasse repräsentiert ein uebergebenes Payload eines LoginUser-Befehls. Sie beinhaltet alle
 * noetigen Info, um die Anmeldung durchzuführen.
 */
public class LoginUserPayload extends DefaultPayload
{
  /** Keystore-Datei fuer das Nutzer-Zertifikat. */
  private File keyStoreFile;
  
  /** Passwort zum Laden des Zertifikats. */
  private char[] passwd;
  
  /** Adresse. */
  private String address;
  
  /** Algorithmus fuer die Signatur der SAML-Anfragen. */
  private String sigAlgorithm;
  
  /** SAML-Anfrage. */
  private byte[] samlRequest;
  
  /** Algorithmus fuer die Verschluesselung des Session-Key. */
  private String asymmetricSessionKeyAlgorithm;
  
  /** Algorithmus fuer die Entschluesselung. */
  private String asymmetricMessageAlgorithm;

  /** Algorithmus fuer signatur. */
  private String signatureScheme;
  
  /** Algorithmus fuer die symmetrische Verschluesselung des Betreffs. */
  private String symmetricSubjectEncryption = "http://www.w3.org/2001/04/xmlenc#aes256-cbc";

  /** Bereits gewaehlte Krypto-Informationen; ohne sie wird Keystore-Datei oder Dialog genutzt. */
  @Getter
  @Setter
  private LocalCryptoInformation localCryptoInformation;

  /**
   * Getter fuer das Feld SigAlgorithm.
   * 
   * @return SigAlgorithm.
   */
  public String getSigAlgorithm()
  {
    // Null until set. Of all fields, only symmetricSubjectEncryption has a default.
    return this.sigAlgorithm;
  }
  
  /**
   * Setter fuer das Feld SigAlgorithm.
   * 
   * @param sigAlgorithm SigAlgorithm.
   */
  public void setSigAlgorithm(String sigAlgorithm)
  {
    this.sigAlgorithm = sigAlgorithm;
  }
  
  /**
   * Getter fuer das Feld SamlRequest.
   * 
   * @return SamlRequest.
   */
  public byte[] getSamlRequest()
  {
    // Returns the stored array itself, not a copy.
    return this.samlRequest;
  }
  
  /**
   * Setter fuer das Feld SamlRequest.
   * 
   * @param samlRequest SamlRequest.
   */
  public void setSamlRequest(byte[] samlRequest)
  {
    // Keeps the caller's array, so changing it afterwards changes the request held here.
    this.samlRequest = samlRequest;
  }
  
  /**
   * Getter fuer das Feld Adresse.
   * 
   * @return Adresse.
   */
  public String getAddress()
  {
    return this.address;
  }
  
  /**
   * Setter fuer das Feld Adresse.
   * 
   * @param address Adresse.
   */
  public void setAddress(String address)
  {
    // Stored as given, with no format check.
    this.address = address;
  }
  
  /**
   * Getter fuer das Feld KeyStoreFile.
   * 
   * @return KeyStoreFile.
   */
  public File getKeyStoreFile()
  {
    return keyStoreFile;
  }
  
  /**
   * Setter fuer das Feld KeyStoreFile.
   * 
   * @param keyStoreFile KeyStoreFile.
   */
  public void setKeyStoreFile(File keyStoreFile)
  {
    this.keyStoreFile = keyStoreFile;
  }
  
  /**
   * Getter fuer das Feld Passwort.
   * 
   * @return Passwort.
   */
  public char[] getPasswd()
  {
    // Returns the same char array that was set, so a caller wiping it after use also wipes it
    // here.
    return this.passwd;
  }
  
  /**
   * Setter fuer das Feld Passwort.
   * 
   * @param passwd Passwort.
   */
  public void setPasswd(char[] passwd)
  {
    // Stored by reference, not copied.
    this.passwd = passwd;
  }
  
  /**
   * Getter fuer das Feld asymmetricSessionKeyAlgorithm.
   * 
   * @return AsymmetricSessionKeyAlgorithm.
   */
  public String getAsymmetricSessionKeyAlgorithm()
  {
    return this.asymmetricSessionKeyAlgorithm;
  }
  
  /**
   * Setter fuer das Feld AsymmetricSessionKeyAlgorithm.
   * 
   * @param asymmetricSessionKeyAlgorithm AsymmetricSessionKeyAlgorithm.
   */
  public void setAsymmetricSessionKeyAlgorithm(String asymmetricSessionKeyAlgorithm)
  {
    // No check is made that the string names a supported algorithm.
    this.asymmetricSessionKeyAlgorithm = asymmetricSessionKeyAlgorithm;
  }
  
  /**
   * Getter fuer das Feld AsymmetricMessageAlgorithm.
   * 
   * @return AsymmetricMessageAlgorithm.
   */
  public String getAsymmetricMessageAlgorithm()
  {
    return this.asymmetricMessageAlgorithm;
  }
  
  
  /**
   * Setter fuer das Feld AsymmetricMessageAlgorithm.
   * 
   * @param asymmetricMessageAlgorithm AsymmetricMessageAlgorithm.
   */
  public void setAsymmetricMessageAlgorithm(String asymmetricMessageAlgorithm)
  {
    this.asymmetricMessageAlgorithm = asymmetricMessageAlgorithm;
  }

  /**
   * Getter fuer das Feld signatureScheme.
   * 
   * @return signatureScheme.
   */
  public String getSignatureScheme()
  {
    return this.signatureScheme;
  }
  
  
  /**
   * Setter fuer das Feld signatureScheme.
   * 
   * @param signatureScheme signatureScheme.
   */
  public void setSignatureScheme(String signatureScheme)
  {
    this.signatureScheme = signatureScheme;
  }

  /**
   * Setter fuer das Feld symmetricSubjectEncryption.
   * 
   * @param symmetricSubjectEncryption symmetricSubjectEncryption.
   */
  public void setSymmetricSubjectEncryption(String symmetricSubjectEncryption)
  {
    // Passing null replaces the default, and the getter then returns null instead of the
    // AES-256-CBC identifier.
    this.symmetricSubjectEncryption = symmetricSubjectEncryption;
    
  }

  public String getSymmetricSubjectEncryption()
  {
    // Defaults to the XML Encryption identifier for AES with a 256-bit key in CBC mode, unless the
    // setter replaced it.
    return symmetricSubjectEncryption;
  }
}
