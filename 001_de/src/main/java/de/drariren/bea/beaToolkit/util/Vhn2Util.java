package de.drariren.bea.beaToolkit.util;

import de.brak.bea.application.dto.rest.MessageDTO;
import de.brak.bea.application.dto.rest.Vhn2AttachmentDTO;

import java.util.List;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Holds the VHN2 placeholder texts and lookups over a message's VHN2 attachments. Static only,
 * never instantiated.
 */
public class Vhn2Util
{

  /**
   * Five indexed placeholders, {0} to {4}; the two templates below take six.
   */
  public static final String VHN_AUTHORIZED_TEMPLATE = "VHN-Berechtigte/r: {0}, {1} mit der SAFE-ID {2} für {3} mit der SAFE-ID {4}";

  public static final String DEPUTY_SO_TEMPLATE = "Vertretung: {0}, {1} mit der SAFE-ID {2} für {3}, {4} mit der SAFE-ID {5}";

  public static final String DELIVERY_REPRESENTATIVE_SO_TEMPLATE = "Zustellungsbevollmächtigte/r: {0}, {1} mit der SAFE-ID {2} für {3}, {4} mit der SAFE-ID {5}";

  private Vhn2Util()
  {
  }

  /**
   * Prüft, ob der empfangene MessageDTO ein VHN2-Anhang besitzt.
   */
  public static boolean checkForVhn2Content(MessageDTO messageDTO)
  {
    // The message must not be null. A null or empty attachment list gives false.
    return getVhnFile(messageDTO.getVhn2Attachments()).isPresent();
  }


  /**
   * Liest das VHN2-Datensatz aus der Liste der VHN2-Anhängen aus.
   */
  public static Optional<Vhn2AttachmentDTO> getVhnFile(List<Vhn2AttachmentDTO> vhn2Attachments)
  {
    // A null or empty list returns an empty Optional without a stream.
    if (CollectionUtils.isNotEmpty(vhn2Attachments))
    {
      // Each item needs a non-null type, or equals throws. With several VHN entries, any one of
      // them may be returned.
      return vhn2Attachments.stream().filter(item -> item.getType().equals(Vhn2AttachmentDTO.Vhn2AttachmentTypeDTO.VHN)).findAny();
    }

    return Optional.empty();
  }

  /**
   * Prüft, ob der empfangene MessageDTO eine Signatur zum VHN2-Datensatz besitzt.
   */
  public static boolean checkForVhn2Signature(MessageDTO messageDTO)
  {
    return getVhnFileSignature(messageDTO.getVhn2Attachments()).isPresent();
  }

  /**
   * Liest die Signatur-Datei von VHN2-Datensatz aus der Liste der VHN2-Anhängen aus.
   */
  public static Optional<Vhn2AttachmentDTO> getVhnFileSignature(List<Vhn2AttachmentDTO> vhn2Attachments)
  {
    // The same null and empty handling as in getVhnFile.
    if (CollectionUtils.isNotEmpty(vhn2Attachments))
    {
      return vhn2Attachments.stream()
        .filter(item -> item.getType().equals(Vhn2AttachmentDTO.Vhn2AttachmentTypeDTO.SIGNATURE))
        .findAny();
    }
    return Optional.empty();
  }
}
