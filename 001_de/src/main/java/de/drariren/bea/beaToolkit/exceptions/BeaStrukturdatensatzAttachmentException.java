package de.drariren.bea.beaToolkit.exceptions;

/**
 * Diese Exception wird geworfen, wenn versucht wird, ein Strukturdatensatz-Attachment hinzuzufuegen
 * oder wenn die Methode, welche versucht, ein Strukturdatensatz-Attachment hinzuzufuegen, mit
 * dem dafuer nicht vorgesehenen Attachment-Objekt aufgerufen wurde.
 *
 */
public class BeaStrukturdatensatzAttachmentException extends BeaException
{
}
