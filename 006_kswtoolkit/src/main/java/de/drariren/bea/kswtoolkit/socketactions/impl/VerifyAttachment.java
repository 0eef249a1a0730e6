/*
 * Checks a detached signature file against its content file and returns the outcome as a
 * KanzleiVerificationResult. executeAction passes both files, together with the server URL and
 * certificate from the payload, to the SignatureValidator singleton. It then copies the status,
 * HTML and XML into the result.
 */
package de.drariren.bea.kswtoolkit.socketactions.impl;

import de.dalrefen.ci.asn1.ParseException;
import de.brak.bea.application.dto.rest.MessageDTO;
import de.brak.bea.application.dto.rest.VerificationResultDTO;
import de.drariren.bea.beaPayload.kanzleisoftware.KanzleiVerificationResult;
import de.drariren.bea.beaToolkit.validator.SignatureValidator;
import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitErrorCode;
import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitException;
import de.drariren.bea.kswtoolkit.payload.VerifyAttachmentPayload;
import de.drariren.bea.kswtoolkit.socketactions.KSWAction;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VerifyAttachment extends KSWAction<VerifyAttachmentPayload, KanzleiVerificationResult> {

  private static final Logger LOG = LogManager.getLogger(VerifyAttachment.class);

  /**
   * Returns VerifyAttachmentPayload.class.
   */
  @Override
  protected Class getPayloadClass() {
    return VerifyAttachmentPayload.class;
  }

  /**
   * verifies the attachment and returns the verification result back to the law firm software.
   *
   * @return the verification result
   * @throws KSWToolkitException
   *           if this action throws an exception, an error message will be sent to the law firm software.
   */
  @Override
  public KanzleiVerificationResult executeAction() throws KSWToolkitException {
    // List.of rejects null elements, so a missing signature or content file throws
    // NullPointerException here, outside the try. Index 0 is the signature file and index 1 is the
    // content file.
    List<File> files = List.of(payload.getSignatureFile(), payload.getContentFile());

    try {
      SignatureValidator validator = SignatureValidator.getInstance();
      // checkSignature does the validation, and getValidationResult turns its outcome into a
      // VerificationResultDTO, here given a fresh empty MessageDTO.
      VerificationResultDTO checkSignatureResult = validator.getValidationResult(new MessageDTO(),
                                                                                 validator.checkSignature(files.get(0),
                                                                                                          files.get(1),
                                                                                                          payload.getServerURL(),
                                                                                                          payload.getServerCert()));
      KanzleiVerificationResult resultDTO = new KanzleiVerificationResult();
      // A missing status is reported as FAILED. Otherwise the enum constant name, not a display
      // name, is sent back.
      if (checkSignatureResult.getStatus() == null) {
        resultDTO.setStatus(VerificationResultDTO.VerificationResultStatus.FAILED.name());
      }
      else {
        resultDTO.setStatus(checkSignatureResult.getStatus().name());
      }
      resultDTO.setHtml(checkSignatureResult.getHtml());
      resultDTO.setXml(checkSignatureResult.getXml());
      return resultDTO;
    }
    catch (ParseException | IOException | URISyntaxException e) {
      // Only these three exception types are mapped to VERIFY_ATTACHMENT_EXCEPTION, so runtime
      // exceptions from the validator propagate unchanged.
      LOG.error("Fehler beim Verifzieren eines Anhangs!", e);
      throw new KSWToolkitException(KSWToolkitErrorCode.VERIFY_ATTACHMENT_EXCEPTION);
    }
  }
}
