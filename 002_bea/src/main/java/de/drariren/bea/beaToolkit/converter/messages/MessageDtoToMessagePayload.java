/*
 * Builds a MessagePayload from a received MessageDTO, copying plain fields first. It then opens
 * the encrypted object named project_coco, matched case-insensitively, with CoCoReader. Its
 * nachricht.xml and visitenkarte.xml entries are unmarshalled with JAXB to fill body, subject,
 * file references and the sender's SafeId. The XML is read through a stream reader with external
 * entities turned off, and HTML views of both entries are rendered from the same reader. Parse and
 * read failures are logged rather than thrown, so callers get a partly filled payload instead of
 * an exception.
 */
package de.drariren.bea.beaToolkit.converter.messages;

import de.brak.bea.application.dto.rest.MessageDTO;
import de.drariren.bea.beaPayload.common.MessagePayload;
import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.converter.BeaConverter;
import de.drariren.bea.beaToolkit.exceptions.BeaConverterException;
import de.drariren.bea.beaToolkit.osci.CoCoHtmlConverter;
import de.drariren.bea.beaToolkit.osci.CoCoReader;
import de.drariren.bea.beaToolkit.osci.model.BusinessCard;
import de.drariren.bea.beaToolkit.osci.model.Nachricht;
import de.drariren.bea.beaToolkit.osci.model.Visitenkarte;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Converter class of MessageDtoToMessagePayload
 *
 */
public class MessageDtoToMessagePayload
  implements BeaConverter<MessageDTO, MessagePayload>{

  private static final Logger LOG = LogManager.getLogger(MessageDtoToMessagePayload.class);

  /**
   * Reset at the start of each conversion and used only within it; as an instance field it is
   * shared by concurrent calls on the same converter.
   */
  private CoCoReader reader;

  /**
   * Creates a stream reader that does not resolve external entities.
   */
  private static XMLStreamReader createSafeReader(byte[] xml) throws XMLStreamException {
    XMLInputFactory factory = XMLInputFactory.newInstance();
    // With external entity support off, entity references in the embedded XML that point to
    // outside files or URLs are not fetched.
    factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    return factory.createXMLStreamReader(new ByteArrayInputStream(xml));
  }

  /* (non-Javadoc)
   * @see de.drariren.bea.beaToolkit.converter.BeaConverter#convert(java.lang.Object)
   */

  @Override
  public MessagePayload convert(final MessageDTO messageDTO) throws BeaConverterException {
    final MessagePayload result = new MessagePayload();
    result.setMessageId(messageDTO.getMessageId());
    result.setOriginalMessageId(messageDTO.getOriginalMessageId());
    result.setCopyAttachments(messageDTO.getCopyAttachments());
    result.setMetaData(messageDTO.getMetaData());
    result.setStructureType(messageDTO.getStructureType());
    result.setSignStructureData(messageDTO.getSignStructureData());
    result.setSubjectType(messageDTO.getOsciSubject());
    result.setVersion(messageDTO.getVersion());
    // The HTML fields start as empty strings, so a message without a project_coco object returns
    // empty strings rather than nulls.
    result.setHtmlMessageOutput("");
    result.setHtmlBusinessCard("");
    // Attachment names are the attachments' reference strings in DTO order; with no attachments
    // the list is empty, never null.
    if (messageDTO.getAttachments() != null) {
      final List<String> attachments = new ArrayList<>();
      messageDTO.getAttachments().stream().forEach(d -> attachments.add(d.getReference()));
      result.setAttachmentName(attachments);
    } else {
      result.setAttachmentName(new ArrayList<>());
    }

    try {

      // Cleared before the search, so a reader left from an earlier call is not reused when this
      // message has no project_coco entry.
      reader = null;
      // A null encrypted-object array would throw NullPointerException here, outside the
      // IOException catch.
      for (int i = 0; i < messageDTO.getEncryptedObject().length; i++) {
        // The match ignores case, so "Project_CoCo" also matches; only the first matching entry is
        // used.
        if (messageDTO.getEncryptedObject()[i].getEnc_name()
                                              .toLowerCase()
                                              .equals("project_coco")) {
          reader = new CoCoReader(messageDTO.getEncryptedObject()[i].getEnc_data());
          break;
        }
      }
      if (reader != null) {
        String nachrichtXML = reader.getXmlContent("nachricht.xml");
        // The entry must contain an XML declaration, compared in lower case so "<?XML" also
        // passes; a missing entry or any other content skips parsing.
        if (nachrichtXML != null && nachrichtXML.toLowerCase()
                                                .contains("<?xml")) {
          try {
            JAXBContext jaxbContext = JAXBContext.newInstance(Nachricht.class);
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            // The string is encoded again with the toolkit's default encoding, so the bytes the
            // parser sees follow that setting.
            Nachricht nachricht = (Nachricht)jaxbUnmarshaller.unmarshal(createSafeReader(nachrichtXML.getBytes(BeaToolkitContext.getInstance()
                                                                                                                                 .getDefaultEncoding())));
            if (nachricht != null) {
              result.setMessageBody(nachricht.getFreitext());
              result.setMessageSubject(nachricht.getBetreff());
              // Recipient file reference goes to referenceJustice, sender's to referenceNumber. If
              // the metadata copied from the DTO is null this throws into the catch below, with
              // body and subject already set.
              result.getMetaData().setReferenceJustice(nachricht.getAktenzeichen_Empfaenger());
              result.getMetaData().setReferenceNumber(nachricht.getAktenzeichen_Absender());
            }
          } catch (Exception ex) {
            // Any failure, JAXB errors included, is logged with an empty message and conversion
            // goes on with the business card.
            LOG.error("", ex);
          }
        }
        String businessCardXML = reader.getXmlContent("visitenkarte.xml");
        if (businessCardXML != null && businessCardXML.toLowerCase()
                                                      .contains("<?xml")) {
          try {
            // The raw XML is stored before parsing, so it is kept even if both unmarshal attempts
            // fail.
            result.setXmlBusinessCard(businessCardXML);
            JAXBContext jaxbContext = JAXBContext.newInstance(Visitenkarte.class);
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            Visitenkarte visitenkarte = (Visitenkarte)jaxbUnmarshaller.unmarshal(createSafeReader(businessCardXML.getBytes(BeaToolkitContext.getInstance()
                                                                                                                                             .getDefaultEncoding())));
            if (visitenkarte != null) {
              // A null sender in the metadata throws into the catch below, which then tries the
              // BusinessCard form.
              result.getMetaData().getSender().setSafeId(visitenkarte.getNutzer_ID());
            }
          } catch (Exception ex) {
            // Fallback: the same text is parsed again as BusinessCard, whose user id fills the
            // same SafeId; if that also fails, only a warning is logged.
            LOG.warn(ex.getMessage());
            try {
              JAXBContext jaxbContext = JAXBContext.newInstance(BusinessCard.class);
              Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
              BusinessCard businessCard = (BusinessCard)jaxbUnmarshaller.unmarshal(createSafeReader(businessCardXML.getBytes(BeaToolkitContext.getInstance()
                                                                                                                                               .getDefaultEncoding())));
              if (businessCard != null) {
                result.getMetaData().getSender().setSafeId(businessCard.getUser_ID());
              }
            } catch (Exception ex2) {
              LOG.warn(ex2.getMessage());
            }
          }//endcatch

        }//endif
        // Rendered whenever a project_coco object exists, even if both XML entries were missing or
        // unparseable; these keys have no .xml suffix.
        CoCoHtmlConverter htmlConverter = new CoCoHtmlConverter(reader);
        result.setHtmlBusinessCard(htmlConverter.getHtmlContent("visitenkarte"));
        result.setHtmlMessageOutput(htmlConverter.getHtmlContent("nachricht"));
      }
      return result;
    } catch (IOException e) {
      // An IOException from the CoCo container is logged, and the payload is returned with
      // whatever fields were set before it.
      LOG.error(e.toString(), e);
    }
    return result;
  }
}
