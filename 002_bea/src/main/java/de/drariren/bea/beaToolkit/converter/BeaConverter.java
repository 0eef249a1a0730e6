package de.drariren.bea.beaToolkit.converter;

import de.drariren.bea.beaToolkit.exceptions.BeaAttachmentHashException;
import de.drariren.bea.beaToolkit.exceptions.BeaConverterException;

import java.io.UnsupportedEncodingException;

/**
 * Convertiert von <code>Source</code> nach <code>Target</code>
 * @param <Source> Klasse von der konvertiert werden soll
 * @param <Target> Klasse in die konvertiert werden soll
 */
public interface BeaConverter<Source, Target>
{

  /**
   * Convertiert
   *
   * @param source zu convertierendes Objekt
   * @return convertiertes Objekt
   * @throws BeaConverterException wenn Exception bei der ausführung auftritt
   */
  Target convert(Source source) throws BeaConverterException, BeaAttachmentHashException, UnsupportedEncodingException;


}
