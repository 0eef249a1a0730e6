package de.drariren.bea.beaToolkit.communication;

/**
 * Factory für den {@link Communicator}
 */
public final class CommunicatorFactory
{

  /**
   * The private constructor leaves static access as the only way in.
   */
  private CommunicatorFactory()
  {
  }

  /**
   * Implementierungs-Singleton eines {@link Communicator}s
   */
  private static Communicator communicator;

  /**
   * Läd das Objekt dass mit den KanzleiAPI kommunizieren soll
   * @return kommunikationsobjekt roh zur verteilung
   */
  public static Communicator getCommunicator()
  {
    return communicator;
  }

}
