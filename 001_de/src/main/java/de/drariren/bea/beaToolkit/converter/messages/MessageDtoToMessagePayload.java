package de.drariren.bea.beaToolkit.converter.messages;

import de.brak.bea.application.dto.encryption.EncryptedObject;
import de.brak.bea.application.dto.rest.EncryptedDataDTO;
import de.brak.bea.application.dto.rest.MessageDTO;
import de.brak.bea.application.dto.rest.Vhn2AttachmentDTO;
import de.brak.bea.osci.exceptions.BeaOsciLibException;
import de.brak.bea.osci.vhn2.service.BusinessCardTransformer;
import de.brak.bea.osci.vhn2.service.impl.BusinessCardTransformerImpl;
import de.drariren.bea.beaPayload.common.AttachmentInformation;
import de.drariren.bea.beaPayload.common.MessagePayload;
import de.drariren.bea.beaToolkit.converter.BeaConverter;
import de.drariren.bea.beaToolkit.crypto.handler.AESHandler;
import de.drariren.bea.beaToolkit.exceptions.BeaConverterException;
import de.drariren.bea.beaToolkit.io.Utils;
import de.drariren.bea.beaToolkit.osci.CoCoReader;
import de.drariren.bea.beaToolkit.osci.model.Nachricht;
import de.drariren.bea.beaToolkit.util.Vhn2Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBException;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

/**
 * Builds a MessagePayload from a MessageDTO. The message body is decrypted with aesHandler for
 * sessionId, and sessionId is also stored in the result.
 */
@NoArgsConstructor
@AllArgsConstructor
public class MessageDtoToMessagePayload implements BeaConverter<MessageDTO, MessagePayload>
{

  /**
   * Logger for the converter.
   */
  private static final Logger LOG = LogManager.getLogger(MessageDtoToMessagePayload.class);

  /**
   * Instance of the AESHandler to be used.
   */
  private AESHandler aesHandler;

  /**
   * Identification of the user session.
   */
  private String sessionId;

  /**
   * Converts a MessageDTO (From VHN) object to a MessagePayload (From BeaLib) .
   * There are multiple Attachments - Messagebody and ProjectCoco.
   *
   * @param messageDTO the MessageDTO to convert, must not be null
   * @return the MessagePayload after convert
   */
  @Override
  public MessagePayload convert(MessageDTO messageDTO) throws BeaConverterException
  {
    MessagePayload result = new MessagePayload();
    boolean isVhn2Content = Vhn2Util.checkForVhn2Content(messageDTO);

    result.setMessageId(messageDTO.getMessageId());
    result.setOriginalMessageId(messageDTO.getOriginalMessageId());
    result.setCopyAttachments(messageDTO.getCopyAttachments());
    result.setMetaData(messageDTO.getMetaData());
    result.setStructureType(messageDTO.getStructureType());
    result.setSignStructureData(messageDTO.getSignStructureData());
    result.setSubjectType(Objects.toString(messageDTO.getOsciSubject(), null));
    result.setVersion(messageDTO.getVersion());
    // getMetaData() must not be null. A missing subject or subject value leaves the subject null.
    // The subject bytes are decoded as UTF-8.
    result.setMessageSubject(Optional.ofNullable(messageDTO.getMetaData().getSubject())
                               .map(EncryptedDataDTO::getValue)
                               .map(subject -> new String(subject, StandardCharsets.UTF_8))
                               .orElse(null));
    // The HTML fields start as empty strings, so they are never null even when no business card is
    // rendered.
    result.setHtmlMessageOutput("");
    result.setHtmlBusinessCard("");
    // A null attachment list becomes an empty list. Entries keep the order of the DTO list.
    result.setAttachmentInformationList(Optional.ofNullable(messageDTO.getAttachments())
                                          .orElse(new ArrayList<>())
                                          .stream()
                                          .map(attachmentDTO -> AttachmentInformation.builder()
                                                                                     .attachmentName(attachmentDTO.getReference())
                                                                                     .attachmentAlias(attachmentDTO.getAlias())
                                                                                     .order(attachmentDTO.getOrder())
                                                                                     .signedDocumentName(attachmentDTO.getSignedDocumentName())
                                                                                     .build())
                                          .collect(Collectors.toList()));

    // handling for MessageBody and ProjectCoco
    try
    {
      Optional<EncryptedObject> projectCoco = Arrays.stream(messageDTO.getEncryptedObject()).filter(e -> StringUtils.equalsIgnoreCase(e.getEnc_name(), "project_coco"))
            .findAny();

      String messageBody = null;
      if (Utils.hasMessageBodyAttachment(messageDTO))
      {
        messageBody = Utils.getMessageBodyFromAttachment(messageDTO, aesHandler, sessionId);
      }
      if (messageBody == null && projectCoco.isPresent())
      {
        CoCoReader reader = new CoCoReader(projectCoco.get().getEnc_data());
        if (reader.getXmlContent("nachricht.xml") != null)
        {
          messageBody = reader.mapXmlContent("nachricht.xml", Nachricht.class).getFreitext();
        }
      }

      // The body is set only when a body attachment or the container's nachricht.xml gave one.
      // Otherwise the payload keeps its own default.
      if (messageBody != null)
      {
        result.setMessageBody(messageBody);
      }

      if (isVhn2Content)
      {
        Optional<Vhn2AttachmentDTO> vhnFile = Vhn2Util.getVhnFile(messageDTO.getVhn2Attachments());
        if (vhnFile.isPresent())
        {
          BusinessCardTransformer bcTransformer = new BusinessCardTransformerImpl();
          // The card is rendered only for VHN2 content that has a VHN file. The HTML is built from
          // that file's raw data.
          result.setHtmlBusinessCard(bcTransformer.transformToHtml(new ByteArrayInputStream(vhnFile.get().getData())));
        }
      }

    }
    catch (BeaOsciLibException | IOException | JAXBException e)
    {
      // The exception is logged and rethrown as a BeaConverterException, so no partial payload is
      // returned.
      LOG.error(e.toString(), e);
      throw new BeaConverterException(e.toString(), e);
    }

    // This runs after the try block, so session and algorithm are set only when it succeeded.
    result.setSessionID(sessionId);
    result.setSymEncAlgorithm(messageDTO.getSymEncAlgorithm());

    return result;
  }

  /**
   * Extracts the postbox owner safeId that is embedded at the end of the usertexttemplate.
   * With VHN, KanzleiSoftware can specify a usertexttemplate that has this schema
   * "VHN-Berechtigte/r: {0}, {1} mit der SAFE-ID {2} für {3} mit der SAFE-ID {4}".
   * In the current plugin context we need to extract the safeId from this string.
   *
   * @param textTemplateString the usertexttemplate
   * @return the postbox owner safeId (BRAK-...)
   */
  String extractPostboxOwnerSafeIdFromUserTextTemplate(String textTemplateString)
  {
    String safeIdDelimiter = "SAFE-ID ";
    // lastIndexOf picks the last "SAFE-ID " and returns all text after it. For example, "... für X
    // mit der SAFE-ID BRAK-1" gives "BRAK-1". Without the delimiter, lastIndexOf gives -1 and
    // substring throws StringIndexOutOfBoundsException.
    String postboxOwnerSafeId = textTemplateString.substring(textTemplateString.lastIndexOf(safeIdDelimiter))
                                                  .substring(safeIdDelimiter.length());
    return postboxOwnerSafeId;
  }

  /**
   * Checks whether the given value starts like one of the known usertexttemplates,
   * comparing the text up to its first space character.
   *
   * @param safeId the value to check
   * @return true if it matches a usertexttemplate prefix
   */
  boolean isUserTextTemplateWithSafeId(String safeId)
  {
    // Null or text without a space gives false, because StringUtils.contains handles null.
    if (!StringUtils.contains(safeId, " "))
    {
      return false;
    }

    int indexOfSpaceCharacter = safeId.indexOf(" ");

    // Each template is cut to the length of the input's first word, so only that word is compared.
    // "Vertretung: X" has its space at index 11 and is checked against "Vertretung:". A first word
    // longer than the shortest template makes substring throw StringIndexOutOfBoundsException.
    String prefixVHNAuthorized = "VHN-Berechtigte/r: {0}, {1} mit der SAFE-ID {2} für {3} mit der SAFE-ID {4}".substring(0, indexOfSpaceCharacter);
    String prefixDeputy = "Vertretung: {0}, {1} mit der SAFE-ID {2} für {3}, {4} mit der SAFE-ID {5}".substring(0, indexOfSpaceCharacter);
    String prefixDeliveryRepresentative = "Zustellungsbevollmächtigte/r: {0}, {1} mit der SAFE-ID {2} für {3}, {4} mit der SAFE-ID {5}".substring(0,
                                                                                                                                               indexOfSpaceCharacter);

    return safeId.startsWith(prefixVHNAuthorized) || safeId.startsWith(prefixDeputy)
           || safeId.startsWith(prefixDeliveryRepresentative);

  }

}
