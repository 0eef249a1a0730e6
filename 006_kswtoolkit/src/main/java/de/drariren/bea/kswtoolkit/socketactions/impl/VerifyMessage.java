/*
 * Verifies a received message. The payload message is converted to a MessageDTO and decrypted with
 * the payload's AES handler. It is then rebuilt as an OSCI message, which the SignatureValidator
 * checks. The encrypted object named project_coco must be present, because the OSCI builder needs
 * it. Every failure, including those raised explicitly inside the try, leaves as a
 * KSWToolkitException with VERIFY_MESSAGE_EXCEPTION.
 */
package de.drariren.bea.kswtoolkit.socketactions.impl;

import de.brak.bea.application.dto.converter.MessageConverterUtil;
import de.brak.bea.application.dto.converter.MessageDtoWrapper;
import de.brak.bea.application.dto.encryption.EncryptedObject;
import de.brak.bea.application.dto.rest.MessageDTO;
import de.brak.bea.application.dto.rest.VerificationResultDTO;
import de.drariren.bea.beaPayload.kanzleisoftware.KanzleiVerificationResult;
import de.drariren.bea.beaToolkit.crypto.HandleCrypto;
import de.drariren.bea.beaToolkit.crypto.util.VerificationUtil;
import de.drariren.bea.beaToolkit.validator.SignatureValidator;
import de.drariren.bea.clientSecurity.util.Configuration;
import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitErrorCode;
import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitException;
import de.drariren.bea.kswtoolkit.payload.VerifyMessagePayload;
import de.drariren.bea.kswtoolkit.socketactions.KSWAction;

import java.util.Date;

public class VerifyMessage extends KSWAction<VerifyMessagePayload, KanzleiVerificationResult> {

  /**
   * Returns VerifyMessagePayload.class.
   */
  @Override
  protected Class getPayloadClass() {
    return VerifyMessagePayload.class;
  }

  /**
   * executes the verification of a message.
   *
   * @return the verification result
   * @throws KSWToolkitException
   *           if this action throws an exception, an error message will be sent to the law firm software.
   */
  @Override
  public KanzleiVerificationResult executeAction() throws KSWToolkitException {
    KanzleiVerificationResult result = new KanzleiVerificationResult();
    try {
      // convert message to MessageDTO
      MessageDtoWrapper messageDTOwrapper = MessageConverterUtil.convertToDTO(payload.getMessage());
      MessageDTO messageDTO = messageDTOwrapper.getMessageDTO();

      // decrypt message
      HandleCrypto.ForMessage.decrypt(messageDTO, payload.getAesHandler());

      // find the encrypted object named project_coco
      EncryptedObject enc = null;
      // This finds the first object named project_coco. enc is reset to null after each mismatch,
      // so it stays null after the loop unless a match broke out early, which also covers an empty
      // array.
      for (int i = 0; i < messageDTO.getEncryptedObject().length; i++) {
        enc = messageDTO.getEncryptedObject()[i];
        if (enc.getEnc_name() != null && enc.getEnc_name().equals("project_coco")) {
          break;
        }
        enc = null;
      }
      if (enc == null) {
        // This is caught by the catch-all below and replaced by a new exception with the same
        // code.
        throw new KSWToolkitException(KSWToolkitErrorCode.VERIFY_MESSAGE_EXCEPTION);
      }

      // Set reception timestamp if not yet set
      if (messageDTO.getMetaData().getReceptionTime() == null) {
        // The zugegangen date fills a missing reception time. If both are null, the gap is only
        // logged and verification continues.
        Date zugegangen = messageDTO.getMetaData().getZugegangen();
        if (zugegangen == null) {
          logger.warn("reception and zugegangen timestamps are NULL for message " + messageDTO.getMessageId());
        }
        else {
          messageDTO.getMetaData().setReceptionTime(zugegangen);
        }
      }

      // verify osci-message
      boolean includeAttachmentsAdditionallyAsBase64Data = (boolean)Configuration.getInstance(payload.getSessionID())
                                                                                 .getConfiguration(Configuration.ConfigurationEnum.ATTACHMENT_INCLUDE_ADDTIONAL_ATTACHMENT_BASE64_IN_OSCI_MESSAGE_FOR_VERIFY,
                                                                                                   Boolean.class);
      // Builds the OSCI file and its attachments from the decrypted message and the project_coco
      // object, using the same AES handler and session.
      VerificationUtil.OSCIMessage osciMessage = VerificationUtil.getInstance()
                                                                 .createOSCIMessage(messageDTO,
                                                                                    enc,
                                                                                    payload.getAesHandler(),
                                                                                    payload.getSessionID());
      VerificationResultDTO verificationResult = SignatureValidator.getInstance()
                                                                   .checkOSCIFile(osciMessage.getOsciFile(),
                                                                                  osciMessage.getAttachments(),
                                                                                  messageDTO,
                                                                                  payload.getSessionID());

      // A null result from the validator becomes VERIFY_MESSAGE_EXCEPTION instead of being
      // returned.
      if (verificationResult == null) {
        throw new KSWToolkitException(KSWToolkitErrorCode.VERIFY_MESSAGE_EXCEPTION);
      }

      result.setHtml(verificationResult.getHtml());
      result.setXml(verificationResult.getXml());
      // A null status throws NullPointerException here, which the catch-all also maps to
      // VERIFY_MESSAGE_EXCEPTION. The status is sent as its display name.
      result.setStatus(verificationResult.getStatus().getDisplayName());
      return result;

    }
    catch (Exception e) {
      // The original exception is neither logged nor chained here.
      throw new KSWToolkitException(KSWToolkitErrorCode.VERIFY_MESSAGE_EXCEPTION);
    }
  }
}
