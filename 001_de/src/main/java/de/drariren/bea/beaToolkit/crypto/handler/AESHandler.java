/*
 * Encrypts and decrypts data with AES under one raw key per instance, in either CBC or GCM mode; a
 * call uses GCM only when its algo string ends in "gcm" and falls back to CBC otherwise. CBC
 * results carry the IV as the first 16 bytes of the cipher text, while GCM results are returned as
 * a three-slot array of IV, cipher text and 16-byte tag. The key is stored as bytes, either
 * generated, given to the constructor or replaced by the setter, and every call builds its own
 * SecretKeySpec and Cipher from it. IV length and the in-memory size limit for files come from the
 * session's Configuration.
 */
package de.drariren.bea.beaToolkit.crypto.handler;

import de.brak.bea.application.dto.rest.EncryptedDataDTO;
import de.drariren.bea.beaToolkit.crypto.ByteArrayOutputStream2Parts;
import de.drariren.bea.clientSecurity.util.Configuration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Objects;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

public class AESHandler
{

  /** Fields */
  protected static Logger log = LogManager.getLogger(AESHandler.class);

  protected static final String ALGORITHM_NAME_AES_CBC = "AES/CBC/PKCS5Padding";

  protected static final String ALGORITHM_NAME_AES_GCM = "AES/GCM/NoPadding";

  private static final Logger LOG = LogManager.getLogger(AESHandler.class);

  /** Constants */
  private static final int DEFAULT_KEY_LENGTH = 256;

  private static final String ALGORITHM_NAME_KEYGENERATION = "AES";

  /** Fields */
  private static Random random = new SecureRandom();

  /**
   * Raw key bytes used by every call, stored by reference and shared with whatever array the
   * caller passed in.
   */
  private byte[] aesKeyByte;

  /**
   * Generates a fresh 256-bit key, so the instance can encrypt at once.
   */
  public AESHandler() throws GeneralSecurityException
  {
    initKeys();
  }

  public AESHandler(byte[] aesKey) throws GeneralSecurityException
  {
    initKeys(aesKey);
  }

  private void initKeys() throws GeneralSecurityException
  {
    // 256 bit length
    KeyGenerator generator = KeyGenerator.getInstance(ALGORITHM_NAME_KEYGENERATION);
    // A 256-bit length gives a 32-byte key array.
    generator.init(DEFAULT_KEY_LENGTH);
    SecretKey aesKey = generator.generateKey();
    initKeys(aesKey.getEncoded());
  }

  private void initKeys(byte[] aesKey) throws GeneralSecurityException
  {
    aesKeyByte = aesKey;
  }

  /**
   * Draws from the single static SecureRandom, which all instances share.
   */
  private byte[] createRandomIV(int ivLength)
  {
    byte[] result = new byte[ivLength];
    random.nextBytes(result);
    return result;
  }

  /**
   * Returns {IV, cipher text, tag} for GCM; for CBC only slot 1 is filled, with IV plus cipher
   * text, and slots 0 and 2 stay null.
   */
  public byte[][] encrypt(byte[] message, String algo, String sessionID) throws GeneralSecurityException
  {
    boolean gcm = algo != null && algo.endsWith("gcm");
    int tagLength = 16;

    byte[][] ret = new byte[3][];

    Cipher cipher = Cipher.getInstance(gcm ? ALGORITHM_NAME_AES_GCM : ALGORITHM_NAME_AES_CBC);

    // For CBC the configured length must be 16 or cipher.init throws; GCM takes other lengths.
    int ivLength = Configuration.getInstance(sessionID)
      .getConfiguration(Configuration.ConfigurationEnum.MESSAGE_SENDING_IV_LENGTH,
        Integer.class);
    byte[] usedIV = createRandomIV(ivLength);

    SecretKeySpec spec = new SecretKeySpec(aesKeyByte, "AES");

    cipher.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(usedIV));
    byte[] encryptedMessage = cipher.doFinal(message);

    if (gcm)
    {
      ret[0] = usedIV;
      // Java's GCM output ends with the 16-byte tag; a 100-byte message gives 116 bytes, split
      // into 100 bytes of cipher text and a 16-byte tag.
      ret[1] = new byte[encryptedMessage.length - tagLength];
      System.arraycopy(encryptedMessage, 0, ret[1], 0, encryptedMessage.length - tagLength);
      ret[2] = new byte[tagLength];
      System.arraycopy(encryptedMessage, encryptedMessage.length - tagLength, ret[2], 0, tagLength);
    }
    else
    {
      // With PKCS5 padding a 100-byte message encrypts to 112 bytes, so slot 1 holds 16 + 112 =
      // 128 bytes.
      ret[1] = new byte[encryptedMessage.length + usedIV.length];
      System.arraycopy(usedIV, 0, ret[1], 0, usedIV.length);
      System.arraycopy(encryptedMessage, 0, ret[1], usedIV.length, encryptedMessage.length);
    }

    return ret;
  }

  /**
   * Same result layout as the byte-array variant, but reads the file in 1 MB chunks and streams
   * the cipher text through memory or a temp file, depending on the file size.
   */
  public byte[][] encrypt(File inputFileToEncrypt, String algo, String sessionID)
    throws GeneralSecurityException, IOException
  {

    boolean gcm = algo != null && algo.endsWith("gcm");
    int tagLength = 16;

    byte[][] ret = new byte[3][];

    Cipher cipher = Cipher.getInstance(gcm ? ALGORITHM_NAME_AES_GCM : ALGORITHM_NAME_AES_CBC);

    int ivLength = Configuration.getInstance(sessionID)
      .getConfiguration(Configuration.ConfigurationEnum.MESSAGE_SENDING_IV_LENGTH,
        Integer.class);
    byte[] usedIV = createRandomIV(ivLength);

    FileInputStream inputStreamToEncrypt = new FileInputStream(inputFileToEncrypt);

    OutputStream os = null;
    File outputFile = null;
    FileInputStream fis = null;
    ByteArrayOutputStream baos = null;
    try
    {
      SecretKeySpec spec = new SecretKeySpec(aesKeyByte, "AES");

      cipher.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(usedIV));

      // read the content size to decide,
      // if the encryption and decryption should be done over the byte array
      // or over the temp file to reduce the memory consumption
      long inputFileSize = Files.size(inputFileToEncrypt.toPath());

      int maxFileSizeKBUsingMemory = Configuration.getInstance(sessionID)
        .getConfiguration(Configuration.ConfigurationEnum.ATTACHMENT_CRYPT_MAX_SINGLE_FILE_SIZE_KB_USING_MEMORY,
          Integer.class);
      // With a limit of 1024 KB, files over 1,048,576 bytes go through a temp file instead of a
      // growing in-memory buffer.
      if (inputFileSize > (1024L * maxFileSizeKBUsingMemory))
      {
        outputFile = Files.createTempFile(FileUtils.getTempDirectory().toPath(), inputFileToEncrypt.getName(), ".tmp")
          .toFile();
        os = new FileOutputStream(outputFile);
        // CBC output carries the IV in front of the cipher text
        if (!gcm)
          os.write(usedIV, 0, usedIV.length);
      }
      else if (gcm)
        os = new ByteArrayOutputStream2Parts(tagLength);
      else
      {
        os = new ByteArrayOutputStream();
        os.write(usedIV, 0, usedIV.length);
      }
      CipherOutputStream cos = new CipherOutputStream(os, cipher);

      byte[] buffer = new byte[1024 * 1024]; // 1MB buffer
      int bytesRead;
      int kbHandled = 0;
      bytesRead = inputStreamToEncrypt.read(buffer);
      while (bytesRead > 0)
      {
        cos.write(buffer, 0, bytesRead);
        // Integer division, so chunks under 1024 bytes add nothing; the figure only feeds the log
        // line.
        kbHandled += (bytesRead / 1024);
        log.info("encrypted " + kbHandled + " [kb] out of " + (inputFileSize / 1024L) + "[kb]");
        bytesRead = inputStreamToEncrypt.read(buffer);
      }
      // Closing the cipher stream runs the final cipher step, writing CBC padding or the GCM tag,
      // and closes os as well; the byte array is complete only after this.
      cos.close();
      inputStreamToEncrypt.close();

      if (outputFile != null)
      {
        os.close();
        // The temp file's whole content is read back into memory, so the splitting buffer can
        // separate the GCM tag here too.
        baos = gcm ? new ByteArrayOutputStream2Parts(tagLength) : new ByteArrayOutputStream();
        fis = new FileInputStream(outputFile);
        bytesRead = fis.read(buffer);
        while (bytesRead > 0)
        {
          baos.write(buffer, 0, bytesRead);
          bytesRead = fis.read(buffer);
        }
        fis.close();
        if (outputFile.exists())
          outputFile.delete();
      }
      else
        baos = (ByteArrayOutputStream)os;
    }
    finally
    {
      // Runs on both success and failure, so the temp file is removed even when encryption throws
      // part-way.
      inputStreamToEncrypt.close();
      if (os != null)
        os.close();
      if (fis != null)
        fis.close();
      if (outputFile != null && outputFile.exists())
        outputFile.delete();
    }

    byte[] encryptedMessage = baos.toByteArray();

    if (gcm)
    {
      ret[0] = usedIV;
      ret[1] = encryptedMessage;
      ret[2] = ((ByteArrayOutputStream2Parts)baos).toByteArray2ndPart();
    }
    else
      ret[1] = encryptedMessage;

    return ret;
  }

  /**
   * GCM draws a new 12-byte IV per call; the CBC branch returns only the cipher text in slot 1,
   * without an IV prefix.
   */
  public byte[][] encryptSubject(byte[] message, String algo) throws GeneralSecurityException
  {
    boolean gcm = algo != null && algo.endsWith("gcm");

    byte[][] ret = new byte[3][];
    Cipher cipher = Cipher.getInstance(gcm ? ALGORITHM_NAME_AES_GCM : ALGORITHM_NAME_AES_CBC);

    byte[] usedIV;
    if (gcm)
      usedIV = createRandomIV(12);
    else
      usedIV = new byte[16];
    SecretKeySpec spec = new SecretKeySpec(aesKeyByte, "AES");

    cipher.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(usedIV));
    byte[] encryptedMessage = cipher.doFinal(message);

    if (gcm)
    {
      int tagLength = 16;

      ret[0] = usedIV;
      ret[1] = new byte[encryptedMessage.length - tagLength];
      System.arraycopy(encryptedMessage, 0, ret[1], 0, encryptedMessage.length - tagLength);
      ret[2] = new byte[tagLength];
      System.arraycopy(encryptedMessage, encryptedMessage.length - tagLength, ret[2], 0, tagLength);
    }
    else
      ret[1] = encryptedMessage;

    return ret;
  }

  /**
   * Always CBC; the returned stream yields the IV first and then encrypts the plain stream lazily
   * as the caller reads, so plain must stay open until it is consumed.
   */
  public InputStream encrypt(InputStream plain, String sessionID) throws GeneralSecurityException
  {
    Cipher cipher = Cipher.getInstance(ALGORITHM_NAME_AES_CBC);

    int ivLength = Configuration.getInstance(sessionID)
      .getConfiguration(Configuration.ConfigurationEnum.MESSAGE_SENDING_IV_LENGTH,
        Integer.class);
    byte[] usedIV = createRandomIV(ivLength);

    SecretKeySpec spec = new SecretKeySpec(aesKeyByte, "AES");

    InputStream ivStream = new ByteArrayInputStream(usedIV);
    cipher.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(usedIV));

    return new SequenceInputStream(ivStream, new CipherInputStream(plain, cipher));
  }

  /**
   * For GCM the caller's IV is used; for CBC that argument is replaced by the first 16 bytes read
   * from the stream.
   */
  public InputStream decrypt(byte[] usedIV, InputStream encrypted, String algo) throws GeneralSecurityException
  {
    try
    {
      boolean gcm = algo != null && algo.endsWith("gcm");

      // DataInputStream adds no buffering, so readFully below consumes exactly the IV from
      // encrypted and the cipher stream starts right after it.
      DataInputStream encryptedDIS = new DataInputStream(encrypted);

      if (gcm)
      {
        Cipher cipher = Cipher.getInstance(ALGORITHM_NAME_AES_GCM);

        SecretKeySpec spec = new SecretKeySpec(aesKeyByte, "AES");

        cipher.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(usedIV));

        return new CipherInputStream(encrypted, cipher);
      }
      else
      {
        Cipher cipher = Cipher.getInstance(ALGORITHM_NAME_AES_CBC);
        usedIV = new byte[16];
        // A stream shorter than 16 bytes ends in an IOException here, which the catch below
        // rethrows as GeneralSecurityException.
        encryptedDIS.readFully(usedIV);
        SecretKeySpec spec = new SecretKeySpec(aesKeyByte, "AES");

        cipher.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(usedIV));
        return new CipherInputStream(encrypted, cipher);
      }
    }
    catch (IOException e)
    {
      LOG.error("Corrupted encrypted InputStream", e);
      throw new GeneralSecurityException("Corrupted encrypted InputStream", e);
    }

  }

  /**
   * Null or empty input returns an empty array without using the key, the IV or the tag.
   */
  public byte[] decrypt(byte[] usedIV, byte[] encrypted, byte[] tag, String algo)
    throws GeneralSecurityException
  {
    boolean gcm = algo != null && algo.endsWith("gcm");

    byte[] encryptedMessage;
    if (gcm)
    {

      if (encrypted == null || encrypted.length <= 0)
      {
        encryptedMessage = new byte[0];
      }
      else
      {
        Objects.requireNonNull(tag, "The value of the cryptographic 'tag' is null. The message is corrupted.");

        // Java's GCM decryption expects the tag after the cipher text, so the two are joined;
        // doFinal then checks the tag and throws if it does not match.
        encryptedMessage = new byte[encrypted.length + tag.length];
        System.arraycopy(encrypted, 0, encryptedMessage, 0, encrypted.length);
        System.arraycopy(tag, 0, encryptedMessage, encrypted.length, tag.length);
        SecretKeySpec spec = new SecretKeySpec(aesKeyByte, "AES");

        Cipher cipher = Cipher.getInstance(ALGORITHM_NAME_AES_GCM);

        cipher.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(usedIV));
        encryptedMessage = cipher.doFinal(encryptedMessage);
      }

    }
    else
    {
      if (encrypted == null || encrypted.length <= 0)
      {
        encryptedMessage = new byte[0];
      }
      else
      {
        // Expects the layout from encrypt: 128 bytes split into a 16-byte IV and 112 bytes of
        // cipher text.
        usedIV = new byte[16];
        byte[] realMessage = new byte[encrypted.length - usedIV.length];
        System.arraycopy(encrypted, 0, usedIV, 0, usedIV.length);
        System.arraycopy(encrypted, usedIV.length, realMessage, 0, realMessage.length);

        SecretKeySpec spec = new SecretKeySpec(aesKeyByte, "AES");

        Cipher cipher = Cipher.getInstance(ALGORITHM_NAME_AES_CBC);
        cipher.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(usedIV));
        encryptedMessage = cipher.doFinal(realMessage);

      }

    }
    return encryptedMessage;
  }

  /**
   * Decrypts GCM through Bouncy Castle directly; a null or empty value or IV gives an empty array.
   */
  public byte[] decrypt(EncryptedDataDTO encryptedDataDTO)
    throws GeneralSecurityException, IllegalStateException, InvalidCipherTextException
  {
    byte[] usedIV = encryptedDataDTO.getIv();
    byte[] realMessage = encryptedDataDTO.getValue();
    byte[] tag = encryptedDataDTO.getTag();

    byte[] encryptedMessage;

    if (realMessage == null || realMessage.length <= 0 || (usedIV == null || usedIV.length <= 0))
    {
      encryptedMessage = new byte[0];
    }
    else
    {
      encryptedMessage = new byte[tag.length + realMessage.length];
      System.arraycopy(realMessage, 0, encryptedMessage, 0, realMessage.length);
      System.arraycopy(tag, 0, encryptedMessage, realMessage.length, tag.length);

      // Tag size is given in bits, so a 16-byte tag becomes 128; no associated data is used.
      AEADParameters params =
        new AEADParameters(new KeyParameter(aesKeyByte), tag.length * 8, usedIV, null);

      GCMBlockCipher gcm = new GCMBlockCipher(new AESEngine());
      gcm.init(false, params);

      // For decryption the output size is the input minus the tag, so 116 input bytes give a
      // 100-byte buffer.
      int outsize = gcm.getOutputSize(encryptedMessage.length);
      byte[] out = new byte[outsize];
      int offOut = gcm.processBytes(encryptedMessage, 0, encryptedMessage.length, out, 0);
      // Checks the tag and throws InvalidCipherTextException when the data or tag was altered.
      gcm.doFinal(out, offOut);
      encryptedMessage = out;
    }

    return encryptedMessage;
  }

  /**
   * Returns the internal array itself, so changes made by the caller affect later calls.
   */
  public byte[] getAESKey()
  {
    return aesKeyByte;
  }

  /**
   * Replaces the key for all later calls on this instance; no length check is made here.
   */
  public void setAESKey(byte[] aesKey)
  {
    this.aesKeyByte = aesKey;
  }

}
