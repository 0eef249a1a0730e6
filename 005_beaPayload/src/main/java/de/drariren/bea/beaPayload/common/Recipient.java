package de.drariren.bea.beaPayload.common;

/**
 * Sender oder Adressat einer Nachricht in den {@link MetaData}. The code only names this type (in
 * MetaData); it reads or writes none of its values.
 */
public class Recipient
{

}
