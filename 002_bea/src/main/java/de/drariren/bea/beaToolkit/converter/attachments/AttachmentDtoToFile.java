/*
 * Turns an encrypted message attachment into a plain file on disk. The AES key is taken from the
 * owning message and the attachment is decrypted as a digesting stream. The decrypted bytes are
 * copied to a temp file, the resulting digest is checked against the attachment's hash, and the
 * file is then renamed to the attachment's reference name inside the temp file's directory. The
 * message and handler given to the constructor are reused for every convert call.
 */
package de.drariren.bea.beaToolkit.converter.attachments;

import de.dalrefen.commons.base64.Base64;
import de.brak.bea.application.dto.rest.AttachmentDTO;
import de.brak.bea.application.dto.rest.EncryptedDataDTO;
import de.brak.bea.application.dto.rest.MessageDTO;
import de.drariren.bea.beaToolkit.converter.BeaConverter;
import de.drariren.bea.beaToolkit.crypto.HandleCrypto;
import de.drariren.bea.beaToolkit.crypto.handler.AESHandler;
import de.drariren.bea.beaToolkit.exceptions.BeaAttachmentHashException;
import de.drariren.bea.beaToolkit.exceptions.BeaConverterException;
import de.drariren.bea.beaToolkit.io.Utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.DigestInputStream;
import java.security.GeneralSecurityException;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.crypto.InvalidCipherTextException;

/**
 * Hilfsklasse um AttachmentDTO nach File zu convertieren
 */
public class AttachmentDtoToFile implements BeaConverter<AttachmentDTO, File>
{

  private static final Logger LOG = LogManager.getLogger(AttachmentDtoToFile.class);
  private MessageDTO messageDTO;
  private AESHandler aesHandler;

  /**
   * One instance is bound to one message, because the decryption key comes from that message and
   * not from the attachment.
   */
  public AttachmentDtoToFile(MessageDTO messageDTO, AESHandler aesHandler)
  {
    this.messageDTO = messageDTO;
    this.aesHandler = aesHandler;
  }

  @Override
  public File convert(AttachmentDTO attachmentDTO) throws BeaConverterException, BeaAttachmentHashException
  {
    File attachFile = null;
    try
    {
      // Only index 0 of both arrays is used. An empty array throws ArrayIndexOutOfBoundsException,
      // which the catch below does not handle.
      EncryptedDataDTO aesKey = messageDTO.getEncryptedObject()[0].getEncKeyInfo()[0].getEncKey();
      //decrypt with AES
      try (DigestInputStream decryptAttachment = HandleCrypto.Attachment.decryptAttachmentAsStream(attachmentDTO, aesKey, aesHandler))
      {
        //Datei als Tempfile speichern
        Path tempDir = Utils.createTempFile(messageDTO.getMessageId() + "", FilenameUtils.getPrefix(attachmentDTO.getReference()), "." + FilenameUtils.getExtension(attachmentDTO.getReference()));
        LOG.info("Starting attachment export to " + tempDir);
        // The copy drains the stream, so the digest read afterwards covers every decrypted byte.
        // Existing content at the temp path is overwritten.
        Files.copy(decryptAttachment, tempDir, StandardCopyOption.REPLACE_EXISTING);

        //compare hashes
        String calc = Base64.toBase64String(decryptAttachment.getMessageDigest().digest());
        // A null hash on the attachment skips the check. Otherwise the Base64 text of the digest
        // must match exactly, and on a mismatch the temp file is deleted before the exception.
        if (attachmentDTO.getHashValue() != null && (calc == null || !calc.equals(attachmentDTO.getHashValue())))
        {
          Files.delete(tempDir);
          throw new BeaAttachmentHashException("Hashwert stimmt nicht den Angaben im Attachment überein!");
        }
        LOG.info("Attachment export finished, hashes match");

        // If the reference is null or the temp path has no parent, the file keeps its temp name
        // and the method returns null.
        if (tempDir != null && tempDir.getParent() != null && attachmentDTO.getReference() != null)
        {
          // Canonical paths resolve ".." and symlinks before the comparison. Exporting to /tmp/e,
          // a reference of "../x.pdf" resolves to /tmp/x.pdf and is rejected, and a reference of
          // "." resolves to /tmp/e itself and is also rejected.
          File exportDir = tempDir.getParent().toFile().getCanonicalFile();
          File target = new File(exportDir, attachmentDTO.getReference()).getCanonicalFile();
          if (target.equals(exportDir) || !target.toPath().startsWith(exportDir.toPath()))
          {
            Files.delete(tempDir);
            throw new IOException("Dateiname des Attachments liegt außerhalb des Exportverzeichnisses: "
                                  + attachmentDTO.getReference());
          }
          attachFile = new File(tempDir.getParent().toString(), attachmentDTO.getReference());
          // A failed rename is logged, the temp file is deleted and an exception is thrown.
          if (!tempDir.toFile().renameTo(attachFile))
          {
            LOG.warn("could not rename file: " + tempDir);
            Files.delete(tempDir);
            throw new IOException("could not rename file: " + tempDir + " to " + attachFile);
          }
        }
      }
    }
    catch (GeneralSecurityException | IOException | IllegalStateException | InvalidCipherTextException e)
    {
      LOG.error("can not convert given attachment with the id " + attachmentDTO.getReference());
      // Crypto and I/O failures, including the path and rename checks above, reach the caller
      // wrapped with their cause.
      throw new BeaConverterException(e);
    }
    return attachFile;
  }
}
