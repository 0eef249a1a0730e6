/*
 * Turns the payload's SOAP message into an internal message DTO and merges the Kanzlei message
 * content onto it. It then resolves the recipients and builds the message, encrypts its
 * attachments and the message itself with the payload's AES handler, and converts the result back
 * into a SOAP request. That request is extended with producer entries for the toolkit and the KSW.
 * The class also acts as the DTOCreatorParam handed to MessageDTOCreator, answering its callbacks
 * for session id, subject, body, message-key decryption and certificate loading from the payload
 * and the stored AES handler. Conversion, crypto and I/O failures are rethrown as
 * KSWToolkitException with one of two error codes.
 */
package de.drariren.bea.kswtoolkit.socketactions.impl;

import de.dalrefen.commons.net.http.ConnectionException;
import de.dalrefen.commons.net.http.ServerErrorException;
import de.brak.bea.application.dto.converter.MessageConverterUtil;
import de.brak.bea.application.dto.converter.MessageDtoWrapper;
import de.brak.bea.application.dto.encryption.EncKeyInfo;
import de.brak.bea.application.dto.rest.AttachmentDTO;
import de.brak.bea.application.dto.rest.EncryptedDataDTO;
import de.brak.bea.application.dto.rest.MessageDTO;
import de.brak.bea.application.dto.rest.RecipientDTO;
import de.brak.bea.application.dto.soap.dto.MessageProducerSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageRequestSoapDTO;
import de.drariren.bea.beaToolkit.ManufacturerConfigDTO;
import de.drariren.bea.beaToolkit.communication.CommunicatorFactory;
import de.drariren.bea.beaToolkit.converter.GetConverterFor;
import de.drariren.bea.beaToolkit.creator.DTOCreatorParam;
import de.drariren.bea.beaToolkit.creator.MessageDTOCreator;
import de.drariren.bea.beaToolkit.crypto.HandleCrypto;
import de.drariren.bea.beaToolkit.crypto.handler.AESHandler;
import de.drariren.bea.beaToolkit.exceptions.BeaConverterException;
import de.drariren.bea.beaToolkit.exceptions.BeaException;
import de.drariren.bea.kswtoolkit.KSWToolkit;
import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitErrorCode;
import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitException;
import de.drariren.bea.kswtoolkit.payload.EncryptMessagePayload;
import de.drariren.bea.kswtoolkit.socketactions.KSWAction;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.datatype.DatatypeConfigurationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.crypto.InvalidCipherTextException;

/**
 * Socket command for encrypting a message
 */
public class EncryptMessage extends KSWAction<EncryptMessagePayload, MessageRequestSoapDTO> implements DTOCreatorParam
{

  private static final Logger LOG = LogManager.getLogger(EncryptMessage.class);

  /**
   * Taken from the payload inside executeAction and read by getDecryptedMessageAESKey; it stays
   * null until executeAction has reached that assignment.
   */
  private AESHandler aesHandler;

  @Override
  protected Class<? extends EncryptMessagePayload> getPayloadClass()
  {
    return EncryptMessagePayload.class;
  }

  @Override
  public MessageRequestSoapDTO executeAction() throws KSWToolkitException
  {
    // The same wrapper is used at both ends: its metadata wrapper is updated after encryption and
    // then the whole wrapper is converted back to SOAP.
    final MessageDtoWrapper convertFromKanzlei = MessageConverterUtil.convertToDTO(payload.getMessage()
                                                                                          .getMessageSoapDTO());
    try
    {
      // The converted DTO serves as the base, and the payload's Kanzlei message is converted onto
      // it.
      MessageDTO mergedDTO = GetConverterFor.KanzleiMessage.toMessageDTO(convertFromKanzlei.getMessageDTO())
                                                           .convert(payload.getKanzleiMessage());
      // Assigned before createMessageDTO receives this instance, so any callback through
      // getDecryptedMessageAESKey finds the handler set.
      aesHandler = payload.getAesHandler();
      // The resolved list is written back into the metadata and also passed to createMessageDTO,
      // so both see the same recipients.
      final List<RecipientDTO> addressees = MessageDTOCreator.getInstance()
                                                             .getRecipientList(mergedDTO.getMetaData()
                                                                                        .getAddressee(),
                                                                               getSessionID());
      mergedDTO.getMetaData().setAddressee(addressees);
      // create the message DTO
      mergedDTO = MessageDTOCreator.getInstance().createMessageDTO(this, mergedDTO, addressees);
      // update attachments of message: just one encrypted message key
      mergedDTO.setAttachments(updateAttachmentsForMessage(mergedDTO, aesHandler));

      // encrypt
      HandleCrypto.ForMessage.encrypt(mergedDTO, aesHandler, this.getSessionID());

      // convert back to the SOAP-DTO
      convertFromKanzlei.getMetaDataWrapper().setMetaData(mergedDTO.getMetaData());
      // Only the metadata is copied back into the wrapper before conversion. Producer entries are
      // then appended to the SOAP object: first one per toolkit manufacturer config, then one per
      // KSW config, each in array order.
      final MessageRequestSoapDTO messageRequestSoapDTO = MessageConverterUtil.convertToSoap(convertFromKanzlei);
      // adds version information of BEAToolkit
      messageRequestSoapDTO.getMessageProducer().add(toMessageProducerInformation(KSWToolkit.getInstance()
                                                                                            .getKSWToolkitManufacturerConfig()));

      // adds version information of the KSW
      messageRequestSoapDTO.getMessageProducer().addAll(toMessageProducerInformation(KSWToolkit.getInstance()
                                                                                               .getKSWManufacturerConfig()));
      return messageRequestSoapDTO;
    }
    catch (GeneralSecurityException | DatatypeConfigurationException | JAXBException | IOException
      | URISyntaxException | IllegalStateException | InvalidCipherTextException | BeaException e)
    {
      // A converter failure is recognised directly or as the immediate cause only; one nested
      // deeper falls under the encryption error code. Both branches log the original exception and
      // throw a new one built from the error code alone.
      if (e instanceof BeaConverterException || e.getCause() instanceof BeaConverterException)
      {
        LOG.error(KSWToolkitErrorCode.BEA_CONVERTER_EXCEPTION.getErrorMessage(), e);
        throw new KSWToolkitException(KSWToolkitErrorCode.BEA_CONVERTER_EXCEPTION);
      }
      else
      {
        LOG.error(KSWToolkitErrorCode.ENCRYPTION_EXCEPTION.getErrorMessage(), e);
        throw new KSWToolkitException(KSWToolkitErrorCode.ENCRYPTION_EXCEPTION);
      }
    }

  }

  /**
   * Maps each config in array order, so the result has the same length and order as the array; a
   * null array makes the loop throw NullPointerException.
   */
  private List<MessageProducerSoapDTO> toMessageProducerInformation(ManufacturerConfigDTO[] manufacturerConfigDTOs)
  {
    List<MessageProducerSoapDTO> messageProducerSoapDTOs = new ArrayList<MessageProducerSoapDTO>();
    for ( ManufacturerConfigDTO mcd : manufacturerConfigDTOs )
    {
      messageProducerSoapDTOs.add(toMessageProducerInformation(mcd));
    }
    return messageProducerSoapDTOs;
  }

  private MessageProducerSoapDTO toMessageProducerInformation(ManufacturerConfigDTO manufacturerConfigDTO)
  {
    MessageProducerSoapDTO messageProducerSoapDTO = new MessageProducerSoapDTO();
    // A null config still yields an empty producer entry rather than being skipped.
    if (manufacturerConfigDTO == null)
    {
      return messageProducerSoapDTO;
    }
    messageProducerSoapDTO.setProducer(manufacturerConfigDTO.getProducer());
    messageProducerSoapDTO.setProductNameAndVersion(manufacturerConfigDTO.getProductNameAndVersion());
    messageProducerSoapDTO.setRegistrationId(manufacturerConfigDTO.getRegistrationId());
    return messageProducerSoapDTO;
  }

  /**
   * Builds the replacement attachment list. Attachments that already have a hash value pass
   * through unchanged, and every other one is encrypted against the first key info of the first
   * encrypted object. For example, [A with hash, B without] becomes [A, B'], where B' is newly
   * encrypted and carries B's type. A null attachment list yields an empty list, which then
   * replaces the message's attachments.
   */
  private List<AttachmentDTO> updateAttachmentsForMessage(final MessageDTO message, final AESHandler aesHandler)
    throws GeneralSecurityException,
    IOException,
    URISyntaxException,
    IllegalStateException,
    InvalidCipherTextException
  {
    List<AttachmentDTO> result = new ArrayList<>();
    List<AttachmentDTO> attachments = message.getAttachments();
    EncKeyInfo encKeyInfo = message.getEncryptedObject()[0].getEncKeyInfo()[0];
    // only one encrypted AES-key is used
    EncryptedDataDTO encMessageKey = encKeyInfo.getEncKey();
    // The certificate is parsed before the null check on attachments, so key info and certificate
    // bytes must be valid even when there are no attachments. A parse failure is a
    // GeneralSecurityException and ends up as the encryption error.
    X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X509")
                                                                      .generateCertificate(new ByteArrayInputStream(encKeyInfo.getEncCertificate()));

    if (attachments == null)
    {
      return result;
    }

    for ( AttachmentDTO attachment : attachments )
    {
      // A non-null hash value is taken as the mark of an attachment that is already encrypted.
      if (attachment.getHashValue() != null)
      {
        //attachment was already encrypted
        result.add(attachment);
        continue;
      }
      // encrypt attachment using the encrypted message key
      AttachmentDTO attachmentDTO = HandleCrypto.Attachment.encrypt(attachment.getData(),
                                                                    encMessageKey,
                                                                    aesHandler,
                                                                    message.getSymEncAlgorithm(),
                                                                    certificate,
                                                                    attachment.getReference(),
                                                                    attachment.getAlias(),
                                                                    attachment.getSizeKB(),
                                                                    this.getSessionID());
      // set type
      attachmentDTO.setType(attachment.getType());
      // The encrypt call returns a new DTO, so the type has to be copied over from the source
      // attachment before it is added.
      result.add(attachmentDTO);
    }

    return result;
  }

  @Override
  public String getSessionID()
  {
    // This session id is used for recipient lookup, message and attachment encryption, and
    // certificate loading.
    return this.payload.getSessionID();
  }

  @Override
  public String getMessageSubject()
  {
    return payload.getKanzleiMessage().getSubject();
  }

  @Override
  public String getMessageBody()
  {
    return payload.getKanzleiMessage().getBody();
  }

  @Override
  public byte[] getDecryptedMessageAESKey(final EncryptedDataDTO encryptedMessageKey) throws GeneralSecurityException,
    IllegalStateException,
    InvalidCipherTextException
  {
    // Decrypts a message key with the handler stored during executeAction; called before that
    // assignment, this dereferences null.
    return aesHandler.decrypt(encryptedMessageKey);
  }

  @Override
  public byte[] getCertificate(String saveID) throws ConnectionException,
    ServerErrorException,
    IOException,
    URISyntaxException,
    BeaException
  {
    // Fetches the certificate bytes for the given id through the communicator within the payload's
    // session.
    return CommunicatorFactory.getCommunicator().loadCertificate(saveID, getSessionID());
  }
}
