package de.drariren.bea.beaToolkit.creator;

import de.brak.bea.application.dto.encryption.EncKeyInfo;
import de.brak.bea.application.dto.encryption.EncryptedObject;
import de.brak.bea.application.dto.rest.AttachmentDTO;
import de.brak.bea.application.dto.rest.EncryptedDataDTO;
import de.brak.bea.application.dto.rest.IdentityDTO;
import de.brak.bea.application.dto.rest.MessageDTO;
import de.brak.bea.application.dto.rest.MessageRecipientDTO;
import de.brak.bea.application.dto.rest.RecipientDTO;
import de.brak.bea.application.dto.rest.RecipientListDTO;
import de.brak.bea.osci.model.CoCoAttachmentMetaData;
import de.brak.bea.osci.vhn2.service.Vhn2CoCoCreator;
import de.brak.bea.osci.vhn2.service.impl.Vhn2CoCoCreatorImpl;
import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.communication.Communicator;
import de.drariren.bea.beaToolkit.communication.CommunicatorFactory;
import de.drariren.bea.beaToolkit.crypto.RSAEncrypter;
import de.drariren.bea.beaToolkit.crypto.util.VerificationUtil;
import de.drariren.bea.beaToolkit.exceptions.BeaException;
import de.drariren.bea.beaToolkit.osci.OSCIUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.crypto.InvalidCipherTextException;

/**
 * The Class MessageDTOCreator.
 */
public class MessageDTOCreator {

  /** The Constant LOG. */
  private static final Logger LOG = LogManager.getLogger(MessageDTOCreator.class);

  /** The single instance. */
  private static MessageDTOCreator instance = null;

  /** The vhn 2 coco creator. */
  private final Vhn2CoCoCreator vhn2CoCoCreator;

  /**
   * Constructor.
   */
  public MessageDTOCreator() {
    // The encoding is read from the context once, when the instance is created.
    this.vhn2CoCoCreator = new Vhn2CoCoCreatorImpl(BeaToolkitContext.getInstance().getDefaultEncoding());
  }

  /**
   * Gets the single instance of MessageDTOCreator.
   *
   * @return single instance of MessageDTOCreator
   */
  public synchronized static MessageDTOCreator getInstance() {
    // The lock makes the lazy creation happen once. The public constructor can still create
    // further instances.
    if (instance == null) {
      instance = new MessageDTOCreator();
    }
    return instance;
  }

  /**
   * Checks if is numeric.
   *
   * @param str
   *          the str
   * @return true, if is numeric
   */
  private static boolean isNumeric(final String str) {
    if (str == null) {
      return false;
    }
    // Requires at least one digit and nothing else. Signs, spaces and decimal points make it
    // false.
    return str.matches("\\d+");
  }

  /**
   * Gets the attachments.
   *
   * @param attachments
   *          the attachments
   * @return the attachments
   */
  public static Set<AttachmentDTO> getAttachments(final List<AttachmentDTO> attachments) {
    // Keeps the first attachment for each reference, with null counted as one reference. The
    // result is a HashSet, so the input order is lost.
    Set<AttachmentDTO> tmpAttachments = new HashSet<>();
    if (attachments == null)
      return tmpAttachments;
    Set<String> references = new HashSet<>();
    for (AttachmentDTO tmp : attachments) {
      if (references.contains(tmp.getReference()))
        continue;
      references.add(tmp.getReference());
      tmpAttachments.add(tmp);
    }
    return tmpAttachments;
  }

  /**
   * Creates the encrypted message.
   *
   * @param callbackParams
   *          the callback params
   * @param mergedDTO
   *          the message dto
   * @param addressees
   *          the to
   * @param attachmentMetadataList
   *          the attachment metadata list
   * @return the encrypted message
   * @throws IOException
   *           Signals that an I/O exception has occurred.
   * @throws URISyntaxException
   *           the URI syntax exception
   * @throws GeneralSecurityException
   *           the security exception
   * @throws IllegalStateException
   *           the illegal state exception
   * @throws InvalidCipherTextException
   *           the invalid cipher text exception
   * @throws BeaException
   *           the authentication toolkit exception
   */
  public synchronized MessageDTO createMessageDTO(final DTOCreatorParam callbackParams, final MessageDTO mergedDTO,
    final List<RecipientDTO> addressees, final List<AttachmentDTO> attachmentMetadataList)
      throws IOException, URISyntaxException, GeneralSecurityException, IllegalStateException,
      InvalidCipherTextException, BeaException {

    // This overload does not add the XJustice reference and tolerates recipients without a
    // certificate.
    return createMessageDTO(callbackParams, mergedDTO, addressees, false, false, attachmentMetadataList);
  }

  public synchronized MessageDTO createMessageDTO(final DTOCreatorParam callbackParams, final MessageDTO mergedDTO,
    final List<RecipientDTO> addressees, final boolean addXJusticeReferenceToProjectCoCo) throws IOException, URISyntaxException, GeneralSecurityException, IllegalStateException, InvalidCipherTextException, BeaException {

    // This overload requires a certificate for every recipient and uses the DTO's own attachments.
    return createMessageDTO(callbackParams, mergedDTO, addressees, addXJusticeReferenceToProjectCoCo, true, mergedDTO.getAttachments());
  }

  private MessageDTO createMessageDTO(final DTOCreatorParam callbackParams, final MessageDTO mergedDTO,
    final List<RecipientDTO> addressees, final boolean addXJusticeReferenceToProjectCoCo, final boolean withMandatoryEncryption, final List<AttachmentDTO> attachmentMetadataList)
    throws IOException, URISyntaxException, GeneralSecurityException, IllegalStateException, InvalidCipherTextException, BeaException {
    // Only the message ID is logged, not the content.
    LOG.info("" + mergedDTO.getMessageId());

    // project_coco is preferred and beaMessage.json is the fallback. Their key info supplies the
    // message key for everything below.
    EncryptedObject defaultMessageEncKeyData = VerificationUtil.getInstance().getEncObject("project_coco", mergedDTO);
    if (defaultMessageEncKeyData == null) {
      defaultMessageEncKeyData = VerificationUtil.getInstance().getEncObject("beaMessage.json", mergedDTO);
    }
    if (defaultMessageEncKeyData == null) {
      throw new AssertionError("No encrypted object with name project_coco or beaMessage.json found.");
    }

    // Only the first key info of the found object is used. An empty key info array throws
    // ArrayIndexOutOfBoundsException here.
    EncKeyInfo encKeyInfo = defaultMessageEncKeyData.getEncKeyInfo()[0];
    if (attachmentMetadataList != null) {
      // Every attachment gets the same decrypted message key.
      byte[] messageKey = callbackParams.getDecryptedMessageAESKey(encKeyInfo.getEncKey());

      for (AttachmentDTO attachmentMetadataDTO : attachmentMetadataList) {
        LOG.info("attachmentMetadata: " + attachmentMetadataDTO.getReference());
        attachmentMetadataDTO.setKey(messageKey);
      }
    }

    // A missing signed flag is stored as false.
    if (mergedDTO.getMetaData().getMessageSigned() == null) {
      mergedDTO.getMetaData().setMessageSigned(false);
    }

    // Despite its name, this fills in the sender's certificate when it is missing.
    checkRecipientCertificate(callbackParams, mergedDTO.getMetaData().getSender());

    // Slot 0 keeps a copy of the existing key info and recipients fill slots from 1 on. A DL_RAK
    // recipient without a certificate is skipped without advancing cocoCounter, so the array then
    // ends with one null slot per skipped recipient.
    int cocoCounter = 1; // index 0 holds the default key info
    EncKeyInfo[] encKeyInfoProjectCoCo = createDefaultEncKeyInfo(addressees.size() + 1, encKeyInfo);
    for (RecipientDTO toLoop : addressees) {
      byte[] certificate = toLoop.getCertificate();
      if (certificate == null) {
        if (RecipientDTO.RecipientTypeDTO.DL_RAK == toLoop.getType()) {
          continue;
        }

        certificate = callbackParams.getCertificate(toLoop.getSafeId());

      }
      // The certificate can still be null after the callback lookup. With mandatory encryption
      // this aborts the whole message. Otherwise the recipient gets a slot with only its SAFE-ID
      // and no wrapped key.
      if (certificate == null) {
        if (withMandatoryEncryption) {
          throw new BeaException("Error loading certificate!");
        }
        else {
          EncKeyInfo tmpKeyForCoCo = new EncKeyInfo();
          tmpKeyForCoCo.setSafeId(toLoop.getSafeId());
          encKeyInfoProjectCoCo[cocoCounter] = tmpKeyForCoCo;

          cocoCounter++;
          continue;

        }
      }

      // Slot 0 holds the same encrypted key as encKeyInfo, so every recipient gets the same
      // message AES key, wrapped for their own certificate.
      encryptMessageKey(callbackParams.getDecryptedMessageAESKey(encKeyInfoProjectCoCo[0].getEncKey()), encKeyInfoProjectCoCo, cocoCounter, certificate, toLoop.getSafeId());
      cocoCounter++;
    }

    EncryptedObject projectCoCo;
    // Only the XJustice path passes the decrypted key, which adds a xjustiz_nachricht.xml entry if
    // one is missing.
    if (addXJusticeReferenceToProjectCoCo) {
      projectCoCo = getProjectCoco(mergedDTO, callbackParams.getDecryptedMessageAESKey(encKeyInfo.getEncKey()), attachmentMetadataList);
    }
    else {
      projectCoCo = getProjectCoco(mergedDTO, attachmentMetadataList);
    }

    projectCoCo.setEncKeyInfo(encKeyInfoProjectCoCo);

    List<EncryptedObject> newEncObjects = new ArrayList<>(3);
    newEncObjects.add(projectCoCo);

    // This replaces all encrypted objects of the DTO with the single new project CoCo. The
    // mergedDTO passed in is changed in place and returned.
    mergedDTO.setEncryptedObject(newEncObjects.toArray(EncryptedObject[]::new));

    return mergedDTO;
  }

  /**
   * Gets the recipient list.
   *
   * @param addressees
   *          the recipients
   * @param sessionID
   *          the session ID
   * @return the recipient list
   * @throws BeaException
   *           the authentication toolkit exception
   */
  public List<RecipientDTO> getRecipientList(final List<RecipientDTO> addressees, final String sessionID) throws BeaException {
    List<RecipientDTO> result = new ArrayList<>();
    for (RecipientDTO recipient : addressees) {
      String safeID = recipient.getSafeId();
      LOG.debug("recipient-id={}", safeID);

      // A SAFE-ID of digits only is taken as a distribution list ID. The list is replaced by its
      // members, and it is dropped when it is missing or empty.
      if (!isNumeric(safeID)) {
        result.add(recipient);
        continue;
      }

      LOG.debug("distribution-list-id={}", safeID);
      RecipientListDTO recipientListDTO = CommunicatorFactory.getCommunicator().getDistributionList(safeID, sessionID);
      if ((recipientListDTO != null) && !recipientListDTO.getRecipients().isEmpty()) {
        result.addAll(recipientListDTO.getRecipients());
      }
    }

    LOG.debug("recipient-list={}", result);
    return result;
  }

  /**
   * Check recipient certificate.
   *
   * @param callbackParams
   *          the callback params
   * @param recipient
   *          the recipient
   * @throws IOException
   *           Signals that an I/O exception has occurred.
   * @throws URISyntaxException
   *           the URI syntax exception
   * @throws BeaException
   *           the authentication toolkit exception
   */
  private void checkRecipientCertificate(final DTOCreatorParam callbackParams, final RecipientDTO recipient) throws IOException, URISyntaxException, BeaException {
    byte[] certificate = recipient.getCertificate();
    if (certificate == null) {
      recipient.setCertificate(callbackParams.getCertificate(recipient.getSafeId()));
    }
  }

  /**
   * Creates the default enc key info.
   *
   * @param size
   *          the number of object
   * @param defaultValue
   *          the default value
   * @return the enc key info[]
   */
  private EncKeyInfo[] createDefaultEncKeyInfo(final int size, final EncKeyInfo defaultValue) {
    // Only slot 0 is filled. The caller must fill the others.
    EncKeyInfo[] result = new EncKeyInfo[size];

    // New EncKeyInfo and EncryptedDataDTO objects are created, so setting fields on result[0] does
    // not change the source key info.
    result[0] = new EncKeyInfo();
    result[0].setEncCertificate(defaultValue.getEncCertificate());
    result[0].setSafeId(defaultValue.getSafeId());

    result[0].setEncKey(new EncryptedDataDTO());
    result[0].getEncKey().setIv(defaultValue.getEncKey().getIv());
    result[0].getEncKey().setTag(defaultValue.getEncKey().getTag());
    result[0].getEncKey().setValue(defaultValue.getEncKey().getValue());
    return result;
  }

  /**
   * Encrypt a message key
   *
   * @param decryptedMessageAESKey
   *          the decrypted message AES key
   * @param encKeyInfo
   *          the enc key info
   * @param counter
   *          the counter
   * @param certificate
   *          the certificate
   * @param safeID
   *          the safe ID
   * @throws IOException
   *           Signals that an I/O exception has occurred
   * @throws GeneralSecurityException
   *           the general security exception
   */
  private void encryptMessageKey(final byte[] decryptedMessageAESKey, final EncKeyInfo[] encKeyInfo,
    final int counter, final byte[] certificate, final String safeID) throws IOException,
      GeneralSecurityException {
    EncKeyInfo tmpKeyForCoCo = new EncKeyInfo();

    // The certificate is re-encoded below, so the stored bytes are the parsed certificate's
    // encoding.
    CertificateFactory certFactory = CertificateFactory.getInstance("X509");
    X509Certificate generateCertificate = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(certificate));

    tmpKeyForCoCo.getEncKey().setValue(RSAEncrypter.encrypt(decryptedMessageAESKey, generateCertificate));
    // The RSA-wrapped key carries no IV or tag, so values from a template must not remain.
    tmpKeyForCoCo.getEncKey().setIv(null);
    tmpKeyForCoCo.getEncKey().setTag(null);
    tmpKeyForCoCo.setEncCertificate(generateCertificate.getEncoded());
    tmpKeyForCoCo.setSafeId(safeID);

    encKeyInfo[counter] = tmpKeyForCoCo;
  }

  /**
   * Gets the project coco.
   *
   * @param mergedDTO
   *          the message dto
   * @param attachmentMetadataList
   *          the attachment metadata list
   * @return the project coco
   * @throws BeaException
   *           the authentication toolkit exception
   * @throws IOException
   *           Signals that an I/O exception has occurred.
   */
  EncryptedObject getProjectCoco(final MessageDTO mergedDTO, final List<AttachmentDTO> attachmentMetadataList) throws BeaException, IOException {
    return getProjectCoco(mergedDTO, null, attachmentMetadataList);
  }

  /**
   * Gets the project coco.
   *
   * @param mergedDTO
   *          the merged DTO
   * @param attachmentKey
   *          the attachment key
   * @param attachmentMetadataList
   *          the attachment metadata list
   * @return the project coco
   * @throws IOException
   *           Signals that an I/O exception has occurred
   * @throws BeaException
   *           the authentication toolkit exception
   */
  EncryptedObject getProjectCoco(final MessageDTO mergedDTO, final byte[] attachmentKey, final List<AttachmentDTO> attachmentMetadataList) throws IOException, BeaException {
    LOG.info("create project CoCo");
    EncryptedObject projectCoCo = new EncryptedObject();
    projectCoCo.setEnc_name("project_coco");

    List<CoCoAttachmentMetaData> attachmentsInfo;
    // With a key, per-recipient XJustice files and Nachrichtentext.txt are left out. A plain
    // xjustiz_nachricht.xml that is present is kept and not added again.
    if (attachmentKey != null) {
      List<AttachmentDTO> tempAttachmentMetadataList = new ArrayList<>();
      boolean xjusticeReferenceAvailable = false;
      if (attachmentMetadataList != null) {
        List<MessageRecipientDTO> recipients = mergedDTO.getMetaData().getMessageRecipients();

        for (AttachmentDTO attachmentMetadata : attachmentMetadataList) {
          if (!isExternalJusticeAttachment(attachmentMetadata, mergedDTO.getMessageId(), recipients)
            && !attachmentMetadata.getReference().equalsIgnoreCase("Nachrichtentext.txt")) {
            tempAttachmentMetadataList.add(attachmentMetadata);
          }
          if (attachmentMetadata.getReference().equalsIgnoreCase("xjustiz_nachricht.xml")) {
            xjusticeReferenceAvailable = true;
          }
        }
      }

      // The added entry has only a reference and the key.
      if (!xjusticeReferenceAvailable) {
        AttachmentDTO xjusticeAttachmentMetadata = new AttachmentDTO();
        xjusticeAttachmentMetadata.setReference("xjustiz_nachricht.xml");
        xjusticeAttachmentMetadata.setKey(attachmentKey);
        tempAttachmentMetadataList.add(xjusticeAttachmentMetadata);
      }
      attachmentsInfo = OSCIUtils.getAttachmentsMetaData(tempAttachmentMetadataList);
    }
    else {
      // Without a key, the list is passed on unchanged, even when it is null.
      attachmentsInfo = OSCIUtils.getAttachmentsMetaData(attachmentMetadataList);
    }

    projectCoCo.setEnc_data(vhn2CoCoCreator.getProjectCoco(attachmentsInfo, mergedDTO.getSymEncAlgorithm()));

    return projectCoCo;
  }

  /**
   * Matches names like "xjustiz_nachricht_<messageId>_<base64 SAFE-ID>.xml", ignoring case.
   * Example: messageId 42 and SAFE-ID "AB" give "xjustiz_nachricht_42_QUI.xml". A null recipient
   * list never matches.
   */
  private boolean isExternalJusticeAttachment(final AttachmentDTO attachmentMetadata, final Long messageId, final List<MessageRecipientDTO> recipients) {
    if (recipients == null) {
      return false;
    }

    // getBytes uses the platform default charset, so non-ASCII SAFE-IDs depend on it.
    return recipients.stream()
      .anyMatch(recipient -> StringUtils.equalsIgnoreCase(attachmentMetadata.getReference(),
        "xjustiz_nachricht_" + messageId + "_" + Base64.getEncoder().withoutPadding().encodeToString(recipient.getSafeId().getBytes()) + ".xml"));
  }

  /**
   * Gets the senders IdentityDTO
   * 
   * @param messageDTO
   *          containing the senders SAFE-ID
   * @param sessionId
   *          for fetching the IdentityDTO
   * @return the sender's identity
   * @throws BeaException
   *           if loading the identity fails
   */
  private IdentityDTO getSenderIdentity(final MessageDTO messageDTO, final String sessionId) throws BeaException {
    // Without a communicator an empty identity is returned instead of failing.
    Communicator communicator = CommunicatorFactory.getCommunicator();
    IdentityDTO identity;
    if (communicator != null) {
      identity = communicator.loadIdentity(messageDTO.getMetaData().getSender().getSafeId(), sessionId);
    }
    else {
      identity = new IdentityDTO();
    }
    return identity;
  }

}
