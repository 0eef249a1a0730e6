package de.drariren.bea.beaToolkit.osci;

import de.dalrefen.common.CollectionUtil;
import de.brak.bea.application.dto.rest.AttachmentDTO;
import de.brak.bea.application.dto.rest.Vhn2AttachmentDTO;
import de.brak.bea.osci.model.CoCoAttachmentMetaData;
import de.brak.bea.osci.model.OSCIMessageProducer;
import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.osci.converter.AttachmentMetaDataConverter;
import de.drariren.bea.beaToolkit.osci.converter.ProducerConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The type BeA OSCI utils.
 */
public class OSCIUtils {

  private OSCIUtils() {
    // hide constructor
  }

  /**
   * Returns a list with meta data for the attachments.
   *
   * @param list List of attachments
   * @return List of meta data for the attachments.
   */
  public static List<CoCoAttachmentMetaData> getAttachmentsMetaData(List<AttachmentDTO> list) {
    // Null and empty input both return an immutable empty list, so callers must not add to the
    // result.
    if (CollectionUtil.isNullOrEmpty(list)) {
      return Collections.emptyList();
    }
    List<CoCoAttachmentMetaData> attachmentsMetaData = new ArrayList<>(list.size());
    Set<String> references = new HashSet<>();
    // Deduplicates by reference and keeps input order. The first attachment with a reference wins,
    // and later ones are dropped even if their other fields differ. A null reference is tracked
    // too, so only one null-reference attachment is kept.
    for (AttachmentDTO attachmentDTO : list) {
      if (references.contains(attachmentDTO.getReference())) {
        // only add each different attachment once
        continue;
      }
      references.add(attachmentDTO.getReference());
      attachmentsMetaData.add(AttachmentMetaDataConverter.convert(attachmentDTO));
    }

    return attachmentsMetaData;
  }


  /**
   * Returns a list with meta data for the attachments.
   *
   * @param list List of attachments
   * @return List of meta data for the attachments.
   */
  public static List<CoCoAttachmentMetaData> getVhn2AttachmentsMetaData(List<Vhn2AttachmentDTO> list) {
    // Same rules as getAttachmentsMetaData: an immutable empty list for null or empty input.
    if (CollectionUtil.isNullOrEmpty(list)) {
      return Collections.emptyList();
    }
    List<CoCoAttachmentMetaData> attachmentsMetaData = new ArrayList<>(list.size());
    Set<String> references = new HashSet<>();
    // Same first-wins deduplication by reference, including a single null reference.
    for (Vhn2AttachmentDTO vhn2AttachmentDTO : list) {
      if (references.contains(vhn2AttachmentDTO.getReference())) {
        // only add each different attachment once
        continue;
      }
      references.add(vhn2AttachmentDTO.getReference());
      attachmentsMetaData.add(AttachmentMetaDataConverter.convert(vhn2AttachmentDTO));
    }

    return attachmentsMetaData;
  }

  /**
   * Gets message producer of the BeA in DTO.
   *
   * @return OSCIMessageProducer in DTO.
   */
  public static OSCIMessageProducer getMessageProducers() {
    // The BeA and client producer configs are always set. KSW configs are optional: a null array
    // adds none, and otherwise each entry is converted in array order.
    OSCIMessageProducer producers = new OSCIMessageProducer();
    producers.setBeAProducerConfig(ProducerConverter
        .convert(BeaToolkitContext.getInstance().getBeAManufacturerConfig()));
    producers.setBeAClientProducerConfig(ProducerConverter.convert(BeaToolkitContext.getInstance()
        .getBeAClientManufacturerConfig()));
    if (BeaToolkitContext.getInstance().getKswManufacturerConfig() != null) {
      // The getter is called on every iteration, so it must keep returning the same array during
      // the loop.
      for (int i = 0; i < BeaToolkitContext.getInstance().getKswManufacturerConfig().length; i++) {
        producers.addKswProducerConfig(ProducerConverter.convert(BeaToolkitContext.getInstance()
            .getKswManufacturerConfig()[i]));
      }
    }

    return producers;
  }

}
