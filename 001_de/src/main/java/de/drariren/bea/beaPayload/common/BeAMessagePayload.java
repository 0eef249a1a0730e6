package de.drariren.bea.beaPayload.common;

/**
 * Inhalt der Nachricht, wie er als JSON in den Container "beaMessage.json" geschrieben wird:
 * Betreff und Text der Nachricht aus dem {@link MessagePayload}.
 */
public class BeAMessagePayload
{

    private final String messageSubject;

    private final String messageBody;

    public BeAMessagePayload(MessagePayload source)
    {
        this.messageSubject = source.getMessageSubject();
        this.messageBody = source.getMessageBody();
    }

    public String getMessageSubject()
    {
        return messageSubject;
    }

    public String getMessageBody()
    {
        return messageBody;
    }
}
