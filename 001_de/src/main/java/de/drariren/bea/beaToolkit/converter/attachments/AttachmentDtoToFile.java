/*
 * Writes one attachment to a file and hashes its contents while doing so. Unless the attachment is
 * marked GCM with no IV, the data is decrypted first. For decryption, convert takes the encrypted
 * message key from the message given at construction and passes it, with the AESHandler, to
 * HandleCrypto. createFileFromAttachmentDTO then copies the stream into a temp file and compares
 * the Base64 digest with the DTO's hash value. Finally it renames the file to the attachment
 * reference inside the temp directory.
 */
package de.drariren.bea.beaToolkit.converter.attachments;

import de.brak.bea.application.dto.rest.AttachmentDTO;
import de.brak.bea.application.dto.rest.EncryptedDataDTO;
import de.brak.bea.application.dto.rest.MessageDTO;
import de.drariren.bea.beaToolkit.converter.BeaConverter;
import de.drariren.bea.beaToolkit.crypto.HandleCrypto;
import de.drariren.bea.beaToolkit.crypto.handler.AESHandler;
import de.drariren.bea.beaToolkit.exceptions.BeaAttachmentHashException;
import de.drariren.bea.beaToolkit.exceptions.BeaConverterException;
import de.drariren.bea.beaToolkit.io.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.DigestInputStream;
import java.security.GeneralSecurityException;
import java.util.Base64;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.crypto.InvalidCipherTextException;

public class AttachmentDtoToFile implements BeaConverter<AttachmentDTO, File> {

  private static final Logger LOG = LogManager.getLogger(AttachmentDtoToFile.class);

  /**
   * One message supplies the key for every attachment that this instance converts.
   */
  private MessageDTO messageDTO;
  private AESHandler aesHandler;

  public AttachmentDtoToFile(MessageDTO messageDTO, AESHandler aesHandler) {
    this.messageDTO = messageDTO;
    this.aesHandler = aesHandler;
  }

  @Override
  public File convert(AttachmentDTO source) throws BeaConverterException, BeaAttachmentHashException {
    try {
      // If the algorithm name ends in "gcm" and there is no IV, the bytes from getData() are only
      // hashed and written as they are, with no decryption. A null algorithm name takes the
      // decryption path.
      if (source.getSymEncAlgorithm() != null && source.getSymEncAlgorithm().endsWith("gcm") && source.getIv() == null) {
        return createFileFromAttachmentDTO(source, HandleCrypto.digestInputStream(new ByteArrayInputStream(source.getData()), source.getHashAlgorithm()));
      }
      // Only the first encrypted object and its first key info are used. If either array is empty,
      // an ArrayIndexOutOfBoundsException is thrown; it is not in the catch list, so it reaches
      // the caller unwrapped.
      EncryptedDataDTO encMessageKey = messageDTO.getEncryptedObject()[0].getEncKeyInfo()[0].getEncKey();
      try (DigestInputStream decryptStream = HandleCrypto.Attachment.decryptAndHashAttachmentAsStream(source, encMessageKey, aesHandler)) {
        return createFileFromAttachmentDTO(source, decryptStream);
      }

    } catch (GeneralSecurityException | IOException | IllegalStateException | InvalidCipherTextException e) {
      LOG.error("can not convert given attachment with the id " + source.getReference());
      throw new BeaConverterException(e);
    }
  }

  private File createFileFromAttachmentDTO(AttachmentDTO source, DigestInputStream decryptStream) throws IOException {
    File result = null;
    // The temp name is built from the message id, the FilenameUtils prefix of the reference (empty
    // for a relative name) and its extension; for example, "report.pdf" gives ".pdf".
    Path tempFile = Utils.createTempFile("" + messageDTO.getMessageId(), FilenameUtils.getPrefix(source.getReference()), "." + FilenameUtils.getExtension(source.getReference()));
    LOG.info("Starting attachment export to " + tempFile);
    // The copy drains the stream, so the digest covers every byte only after this call returns.
    Files.copy(decryptStream, tempFile, StandardCopyOption.REPLACE_EXISTING);

    // digest() finishes the hash and resets the digest, so it can be read only once per stream.
    String computedHash = Base64.getEncoder().encodeToString(decryptStream.getMessageDigest().digest());
    // If the DTO has no hash value, the check is skipped; on a mismatch, the written file is
    // deleted before the exception is thrown.
    if (source.getHashValue() != null && !computedHash.equals(source.getHashValue())) {
      Files.delete(tempFile);
      throw new BeaAttachmentHashException("Hashwert stimmt nicht mit den Angaben im Attachment überein!");
    }
    LOG.info("Attachment export finished, hashes match");

    // If the temp file has no parent or the reference is null, no rename happens and the method
    // returns null.
    if (tempFile.getParent() != null && source.getReference() != null) {
      Path parent = tempFile.getParent().normalize();
      // For a parent /tmp/x, the reference "sub/a.pdf" stays inside and is accepted. "../a.pdf"
      // normalizes to /tmp/a.pdf and fails the startsWith check. "." resolves to the parent
      // itself; both are rejected and the temp file is deleted.
      Path target = parent.resolve(source.getReference()).normalize();
      if (!target.startsWith(parent) || target.equals(parent)) {
        Files.delete(tempFile);
        throw new IOException("invalid attachment name: " + source.getReference());
      }
      result = target.toFile();
      // A failed rename removes the temp file and is reported as an IOException.
      if (!tempFile.toFile().renameTo(result)) {
        LOG.warn("could not rename file: " + tempFile);
        Files.delete(tempFile);
        throw new IOException("could not rename file: " + tempFile);
      }
    }

    return result;
  }



}
