/*
 * Groups converter factory methods by source type, so a call reads as source then target, for
 * example GetConverterFor.MessageDto.toKanzleiMessage(). Each nested static class stands for one
 * source type, and its methods name the target and build a new converter on every call. No
 * converter instance is cached or shared between callers. The ConvertFrom and ConvertAdress
 * classes hold a source/target class pair that is handed to findByConvertAdress.
 */
package de.drariren.bea.beaToolkit.converter;

import de.brak.bea.application.dto.rest.MessageDTO;
import de.drariren.bea.beaToolkit.converter.attachments.AttachmentDtoToFile;
import de.drariren.bea.beaToolkit.converter.messages.FolderOverviewDtoToKanzleiMessageList;
import de.drariren.bea.beaToolkit.converter.messages.FolderOverviewDtoToMessagePayloadList;
import de.drariren.bea.beaToolkit.converter.messages.KanzleiMessageToMessageDto;
import de.drariren.bea.beaToolkit.converter.messages.KanzleiMessageToMessagePayload;
import de.drariren.bea.beaToolkit.converter.messages.MessageDtoToKanzleiMessage;
import de.drariren.bea.beaToolkit.converter.messages.MessageDtoToMessagePayload;
import de.drariren.bea.beaToolkit.converter.messages.MessagePayloadToKanzleiMessage;
import de.drariren.bea.beaToolkit.converter.messages.MessagePayloadToMessageDto;
import de.drariren.bea.beaToolkit.crypto.handler.AESHandler;

public class GetConverterFor {

  private static boolean isRightSource(Class<? extends BeaConverter> beaConverterClass){
    return true;
  }

  public static BeaConverter findByConvertAdress(ConvertAdress convertadress){
    return null;

  }

  /**
   * Attachment conversion needs the whole message as well as the handler, because the AES key is
   * read from the message rather than from the attachment.
   */
  public static class AttachmentDto {

    public static AttachmentDtoToFile toFile(MessageDTO msg, AESHandler aesHandler)
    {
      return new AttachmentDtoToFile(msg, aesHandler);
    }

  }

  public static class FolderOverviewDto {

    public static FolderOverviewDtoToMessagePayloadList toMessagePayloadList(){
      return new FolderOverviewDtoToMessagePayloadList();
    }

    public static FolderOverviewDtoToKanzleiMessageList toKanzleiMessageList(){
      return new FolderOverviewDtoToKanzleiMessageList();
    }

  }

  public static class KanzleiMessage {

    public static KanzleiMessageToMessagePayload toMessagePayload(){
      return new KanzleiMessageToMessagePayload();
    }

    /**
     * The MessageDTO passed here goes into the converter's constructor, unlike the parameterless
     * factories of the other source types.
     */
    public static KanzleiMessageToMessageDto toMessageDTO(MessageDTO source){
      return new KanzleiMessageToMessageDto(source);
    }

  }

  public static class MessagePayload {

    /**
     * As with KanzleiMessage.toMessageDTO, the caller supplies the MessageDTO the converter is
     * built with.
     */
    public static MessagePayloadToMessageDto toMessageDTO(MessageDTO source){
      return new MessagePayloadToMessageDto(source);
    }

    public static MessagePayloadToKanzleiMessage toKanzleiMessage(){
      return new MessagePayloadToKanzleiMessage();
    }
  }

  public static class MessageDto {

    public static MessageDtoToMessagePayload toMessagePayload(){
      return new MessageDtoToMessagePayload();
    }

    public static MessageDtoToKanzleiMessage toKanzleiMessage(){
      return new MessageDtoToKanzleiMessage();
    }

  }

  /**
   * This is a non-static inner class, so it can only be created through an existing
   * GetConverterFor instance. It fixes the source class on construction, and to() then sets the
   * target on the same object and passes it on.
   */
  class ConvertFrom extends ConvertAdress{
    public ConvertFrom(Class<?> source){
      super();
      this.source = source;
    }

    public BeaConverter to(Class<?> target)
    {
      this.target = target;
      return GetConverterFor.findByConvertAdress(this);
    }
  }

  /**
   * Holds the source/target pair. Its fields are package-private so that ConvertFrom can fill them
   * directly.
   */
  class ConvertAdress{
    Class<?> source;
    Class<?> target;
  }
}
