/*
 * Encrypts and decrypts byte arrays and streams with AES in CBC or GCM mode, using one raw key
 * held per instance. A caller-supplied algorithm string chooses the mode: GCM only when it ends
 * with lowercase "gcm", otherwise CBC. CBC output carries its IV as the first 16 bytes, and the
 * CBC decrypt paths read it back from there. GCM keeps IV, ciphertext and tag apart, so the three
 * slots returned by encrypt feed decrypt(usedIV, encrypted, tag, algo). The EncryptedDataDTO path
 * decrypts GCM data through the Bouncy Castle engine instead of a JCA Cipher.
 */
package de.drariren.bea.beaToolkit.crypto.handler;

import de.brak.bea.application.dto.rest.EncryptedDataDTO;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

public class AESHandler {

  private static final Logger LOG = LogManager.getLogger(AESHandler.class);
  private static final int DEFAULT_KEY_LENGTH = 256;
  protected static final String ALGORITHM_NAME_AES_CBC = "AES/CBC/PKCS5Padding";
  protected static final String ALGORITHM_NAME_AES_GCM = "AES/GCM/NoPadding";
  private static final String ALGORITHM_NAME_KEYGENERATION = "AES";
  /**
   * Raw key bytes, stored as passed in; their length (16, 24 or 32) picks AES-128, 192 or 256 each
   * time a SecretKeySpec is built from them.
   */
  private byte[] aesKeyByte;
  /**
   * Static, so one SecureRandom produces the IVs for every instance.
   */
  private static Random random = new SecureRandom();

  /**
   * create handler using a new 256 bit key
   */
  public AESHandler() throws GeneralSecurityException {
    this.initKeys();
  }

  /**
   * create this crypto handler using an existing key
   *
   * @param aesKey the raw AES key
   * @throws GeneralSecurityException
   */
  public AESHandler(byte[] aesKey) throws GeneralSecurityException {
    this.initKeys(aesKey);
  }

  /**
   * KeyGenerator "AES" initialised to 256 bits yields a 32-byte encoded key, which then takes the
   * same path as a caller-supplied key.
   */
  private void initKeys() throws GeneralSecurityException {
    KeyGenerator generator = KeyGenerator.getInstance(ALGORITHM_NAME_KEYGENERATION);
    generator.init(DEFAULT_KEY_LENGTH);
    SecretKey aesKey = generator.generateKey();

    this.initKeys(aesKey.getEncoded());
  }

  private void initKeys(byte[] aesKey) throws GeneralSecurityException {
    this.aesKeyByte = aesKey;
  }

  private byte[] createRandomIV() {
    byte[] result = new byte[16];
    random.nextBytes(result);
    return result;
  }

  /**
   * Used only by encryptSubject's GCM branch; encrypt uses the 16-byte IV for both modes.
   */
  private byte[] createRandomIV_12() {
    byte[] result = new byte[12];
    random.nextBytes(result);
    return result;
  }

  /**
   *
   * @param message
   * @return for GCM {usedIV, encrypted_without_tag, tag}; for CBC {null, usedIV_followed_by_encrypted, null}
   * @throws GeneralSecurityException
   */
  public byte[][] encrypt(byte[] message, String algo) throws GeneralSecurityException {
    // The check is case-sensitive: "aes256gcm" selects GCM, while "AES-GCM" or null falls through
    // to CBC.
    boolean gcm = algo != null && algo.endsWith("gcm");
    // No GCMParameterSpec is given, so the split below relies on the provider's default 128-bit
    // tag, which doFinal appends to the ciphertext.
    int tagLength = 16;
    byte[][] ret = new byte[3][];
    Cipher cipher = Cipher.getInstance(gcm ? ALGORITHM_NAME_AES_GCM : ALGORITHM_NAME_AES_CBC);
    byte[] usedIV = createRandomIV();
    SecretKeySpec spec = new SecretKeySpec(aesKeyByte, ALGORITHM_NAME_KEYGENERATION);
    cipher.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(usedIV));
    byte[] encryptedMessage = cipher.doFinal(message);
    // Example: a 20-byte message gives 36 bytes from doFinal, split into ret[1] of 20 bytes and
    // ret[2] of 16, with ret[0] holding the IV.
    if (gcm) {
      ret[0] = usedIV;
      ret[1] = new byte[encryptedMessage.length - tagLength];
      System.arraycopy(encryptedMessage, 0, ret[1], 0, encryptedMessage.length - tagLength);
      ret[2] = new byte[tagLength];
      System.arraycopy(encryptedMessage, encryptedMessage.length - tagLength, ret[2], 0, tagLength);
    } else {
      // Example: PKCS5 pads a 20-byte message to 32 bytes, so ret[1] is 48 bytes with the IV
      // first; ret[0] and ret[2] stay null.
      ret[1] = new byte[encryptedMessage.length + usedIV.length];
      System.arraycopy(usedIV, 0, ret[1], 0, usedIV.length);
      System.arraycopy(encryptedMessage, 0, ret[1], usedIV.length, encryptedMessage.length);
    }
    return ret;
  }

  /**
   * Like encrypt, but GCM uses a 12-byte IV and CBC returns the bare ciphertext in ret[1] without
   * any IV in front.
   */
  public byte[][] encryptSubject(byte[] message, String algo) throws GeneralSecurityException {
    boolean gcm = algo != null && algo.endsWith("gcm");
    byte[][] ret = new byte[3][];
    Cipher cipher = Cipher.getInstance(gcm ? ALGORITHM_NAME_AES_GCM : ALGORITHM_NAME_AES_CBC);
    // In the CBC branch this freshly allocated array is the IV, and it is not returned.
    byte[] usedIV = new byte[16];
    if (gcm) {
      usedIV = createRandomIV_12();
    }
    SecretKeySpec spec = new SecretKeySpec(aesKeyByte, ALGORITHM_NAME_KEYGENERATION);
    cipher.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(usedIV));
    byte[] encryptedMessage = cipher.doFinal(message);
    if (gcm) {
      int tagLength = 16;
      ret[0] = usedIV;
      ret[1] = new byte[encryptedMessage.length - tagLength];
      System.arraycopy(encryptedMessage, 0, ret[1], 0, encryptedMessage.length - tagLength);
      ret[2] = new byte[tagLength];
      System.arraycopy(encryptedMessage, encryptedMessage.length - tagLength, ret[2], 0, tagLength);
    } else {
      ret[1] = encryptedMessage;
    }
    return ret;
  }

  /**
   * CBC only, and nothing is read from plain until the caller reads the returned stream.
   */
  public InputStream encrypt(InputStream plain) throws GeneralSecurityException {
    Cipher cipher = Cipher.getInstance(ALGORITHM_NAME_AES_CBC);
    byte[] usedIV = this.createRandomIV();
    SecretKeySpec spec = new SecretKeySpec(this.aesKeyByte, ALGORITHM_NAME_KEYGENERATION);
    ByteArrayInputStream ivStream = new ByteArrayInputStream(usedIV);
    cipher.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(usedIV));
    // The IV stream comes first, so the output matches the IV-prefixed layout that the CBC branch
    // of decrypt(InputStream) reads back.
    return new SequenceInputStream(ivStream, new CipherInputStream(plain, cipher));
  }

  /**
   * For GCM the IV comes from usedIV, and the stream must hold ciphertext followed by tag; for CBC
   * the usedIV argument is ignored.
   */
  public InputStream decrypt(byte[] usedIV, InputStream encrypted, String algo) throws GeneralSecurityException {
    try {
      boolean gcm = algo != null && algo.endsWith("gcm");
      DataInputStream encryptedDIS = new DataInputStream(encrypted);
      if (gcm) {
        Cipher cipher = Cipher.getInstance(ALGORITHM_NAME_AES_GCM);
        SecretKeySpec spec = new SecretKeySpec(this.aesKeyByte, ALGORITHM_NAME_KEYGENERATION);
        cipher.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(usedIV));
        return new CipherInputStream(encrypted, cipher);
      } else {
        Cipher cipher = Cipher.getInstance(ALGORITHM_NAME_AES_CBC);
        usedIV = new byte[16];
        // DataInputStream adds no buffer of its own, so readFully takes exactly the first 16 bytes
        // from encrypted and the CipherInputStream below starts at the ciphertext.
        encryptedDIS.readFully(usedIV);
        SecretKeySpec spec = new SecretKeySpec(this.aesKeyByte, ALGORITHM_NAME_KEYGENERATION);
        cipher.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(usedIV));
        return new CipherInputStream(encrypted, cipher);
      }
    } catch (IOException ex) {
      LOG.error("Corrupted encrypted InputStream", ex);
      throw new GeneralSecurityException("Corrupted encrypted InputStream", ex);
    }
  }

  /**
   *
   * @param usedIV the IV, only used for GCM; for CBC it is read from the start of encrypted
   * @param encrypted the encrypted data
   * @param tag the GCM authentication tag
   * @return the decrypted data, empty if nothing was encrypted
   * @throws GeneralSecurityException
   */
  public byte[] decrypt(byte[] usedIV, byte[] encrypted, byte[] tag, String algo) throws GeneralSecurityException {
    boolean gcm = algo != null && algo.endsWith("gcm");
    if (gcm) {
      // Empty or null input returns an empty array at once, without checking the tag.
      if (encrypted == null || encrypted.length <= 0) {
        return new byte[0];
      }
      // The JCA GCM cipher expects the tag appended to the ciphertext, so the two arrays returned
      // separately by encrypt are joined again.
      byte[] realMessage = new byte[encrypted.length + tag.length];
      System.arraycopy(encrypted, 0, realMessage, 0, encrypted.length);
      System.arraycopy(tag, 0, realMessage, encrypted.length, tag.length);
      SecretKeySpec spec = new SecretKeySpec(aesKeyByte, ALGORITHM_NAME_KEYGENERATION);
      Cipher cipher = Cipher.getInstance(ALGORITHM_NAME_AES_GCM);
      cipher.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(usedIV));
      return cipher.doFinal(realMessage);
    } else {
      if (encrypted == null || encrypted.length <= 0) {
        return new byte[0];
      }
      // The usedIV argument is replaced; encrypted must hold at least the 16 IV bytes, or the
      // array size below goes negative.
      usedIV = new byte[16];
      byte[] realMessage = new byte[encrypted.length - usedIV.length];
      System.arraycopy(encrypted, 0, usedIV, 0, usedIV.length);
      System.arraycopy(encrypted, usedIV.length, realMessage, 0, realMessage.length);
      SecretKeySpec spec = new SecretKeySpec(aesKeyByte, ALGORITHM_NAME_KEYGENERATION);
      Cipher cipher = Cipher.getInstance(ALGORITHM_NAME_AES_CBC);
      cipher.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(usedIV));
      return cipher.doFinal(realMessage);
    }
  }

  /**
   * Decrypts GCM data held as separate IV, ciphertext and tag, returning an empty array when the
   * value or IV is null or empty; the tag must then be non-null.
   */
  public byte[] decrypt(EncryptedDataDTO encryptedDataDTO)
      throws GeneralSecurityException, IllegalStateException, InvalidCipherTextException {
    byte[] usedIV = encryptedDataDTO.getIv();
    byte[] realMessage = encryptedDataDTO.getValue();
    byte[] tag = encryptedDataDTO.getTag();
    if (realMessage != null && realMessage.length > 0 && usedIV != null && usedIV.length > 0) {
      byte[] combined = new byte[tag.length + realMessage.length];
      System.arraycopy(realMessage, 0, combined, 0, realMessage.length);
      System.arraycopy(tag, 0, combined, realMessage.length, tag.length);
      // The tag length in bits comes from the tag itself (16 bytes gives 128), and no associated
      // data is passed.
      AEADParameters params = new AEADParameters(new KeyParameter(aesKeyByte), tag.length * 8, usedIV, null);
      GCMBlockCipher gcm = new GCMBlockCipher(new AESEngine());
      gcm.init(false, params);
      // Example: a 32-byte value plus a 16-byte tag gives combined = 48, and getOutputSize in
      // decrypt mode returns 32.
      int outsize = gcm.getOutputSize(combined.length);
      byte[] out = new byte[outsize];
      int offOut = gcm.processBytes(combined, 0, combined.length, out, 0);
      // doFinal checks the tag and throws InvalidCipherTextException when it does not match.
      gcm.doFinal(out, offOut);
      return out;
    } else {
      return new byte[0];
    }
  }

  /**
   * Returns the stored array itself, so changes the caller makes to it alter the key.
   */
  public byte[] getAESKey() {
    return this.aesKeyByte;
  }

  /**
   * Every later call builds its key spec from this array, so the change takes effect at once.
   */
  public void setAESKey(byte[] aesKey) {
    this.aesKeyByte = aesKey;
  }
}
