/*
 * Groups static factory methods that build the message and attachment converters. There is one
 * nested class per source type, and each method is named after its target, so a call reads like
 * GetConverterFor.MessageDto.toKanzleiMessage(). Every call builds a new converter, and nothing is
 * cached or shared between calls. Converters that need keys get an AESHandler, and for messages
 * also a session id, through their overloads. ConvertAddress and ConvertFrom hold a source and
 * target class pair for a lookup by class.
 */
package de.drariren.bea.beaToolkit.converter;

import de.brak.bea.application.dto.rest.MessageDTO;
import de.drariren.bea.beaToolkit.converter.attachments.AttachmentDtoToFile;
import de.drariren.bea.beaToolkit.converter.messages.FolderOverviewDtoToKanzleiMessageList;
import de.drariren.bea.beaToolkit.converter.messages.FolderOverviewDtoToMessagePayloadList;
import de.drariren.bea.beaToolkit.converter.messages.KanzleiMessageToMessagePayload;
import de.drariren.bea.beaToolkit.converter.messages.KanzleiMessageToMessageDto;
import de.drariren.bea.beaToolkit.converter.messages.MessageDtoToKanzleiMessage;
import de.drariren.bea.beaToolkit.converter.messages.MessageDtoToMessagePayload;
import de.drariren.bea.beaToolkit.converter.messages.MessagePayloadToKanzleiMessage;
import de.drariren.bea.beaToolkit.converter.messages.MessagePayloadToMessageDto;
import de.drariren.bea.beaToolkit.crypto.handler.AESHandler;

public class GetConverterFor {

  private GetConverterFor() {
  }

  private static boolean isRightSource(Class<? extends BeaConverter> entry) {
    return true;
  }

  public static BeaConverter findByConvertAddress(ConvertAddress address) {
    return null;
  }

  /**
   * These are non-static inner classes, so each instance needs an enclosing GetConverterFor.
   * Because its constructor is private, such instances can only be created from inside this class.
   */
  class ConvertAddress {
    Class<?> source;
    Class<?> target;
  }

  class ConvertFrom extends ConvertAddress {

    ConvertFrom(Class<?> source) {
      super();
      this.source = source;
    }

    /**
     * Stores the target on this same object before the lookup, so calling to twice on one
     * ConvertFrom overwrites the first target.
     */
    public BeaConverter to(Class<?> target) {
      this.target = target;
      return findByConvertAddress(this);
    }

  }


  public static class AttachmentDto {

    /**
     * The message is passed along with the handler because the converter reads the attachment key
     * from the message's encrypted objects.
     */
    public static AttachmentDtoToFile toFile(MessageDTO message, AESHandler aesHandler) {
      return new AttachmentDtoToFile(message, aesHandler);
    }
  }

  public static class FolderOverviewDto {

    public static FolderOverviewDtoToMessagePayloadList toMessagePayloadList() {
      return new FolderOverviewDtoToMessagePayloadList();
    }

    public static FolderOverviewDtoToKanzleiMessageList toKanzleiMessageList() {
      return new FolderOverviewDtoToKanzleiMessageList();
    }

  }

  public static class KanzleiMessage {

    public static KanzleiMessageToMessagePayload toMessagePayload() {
      return new KanzleiMessageToMessagePayload();
    }

    public static KanzleiMessageToMessageDto toMessageDTO(MessageDTO messageDTO) {
      return new KanzleiMessageToMessageDto(messageDTO);
    }
  }

  public static class MessagePayload {

    public static MessagePayloadToMessageDto toMessageDTO(MessageDTO messageDTO) {
      return new MessagePayloadToMessageDto(messageDTO);
    }

    public static MessagePayloadToKanzleiMessage toKanzleiMessage() {
      return new MessagePayloadToKanzleiMessage();
    }
  }

  public static class MessageDto {

    /**
     * With an AESHandler and a session id, the converter is built with both; the no-argument
     * overload below builds it without them.
     */
    public static MessageDtoToMessagePayload toMessagePayload(AESHandler aesHandler, String sessionId) {
      return new MessageDtoToMessagePayload(aesHandler, sessionId);
    }

    public static MessageDtoToMessagePayload toMessagePayload() {
      return new MessageDtoToMessagePayload();
    }

    /**
     * Follows the same overload pair pattern as toMessagePayload: one version with the handler and
     * session id, one without.
     */
    public static MessageDtoToKanzleiMessage toKanzleiMessage(AESHandler aesHandler, String sessionId) {
      return new MessageDtoToKanzleiMessage(aesHandler, sessionId);
    }

    public static MessageDtoToKanzleiMessage toKanzleiMessage() {
      return new MessageDtoToKanzleiMessage();
    }
  }

}
