package de.drariren.bea.beaPayload.client.response;

/**
 * Übersicht einer Nachricht in einer {@link FolderOverview}. The code only names this type (as the
 * element type of FolderOverview); it reads or writes none of its values.
 */
public class MessageOverview
{

}
