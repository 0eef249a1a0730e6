/*
 * Holds one Communicator in a static field; getCommunicator returns null until setCommunicator has
 * been called.
 */
package de.drariren.bea.beaToolkit.communication;

public final class CommunicatorFactory {

  private static Communicator communicator;

  private CommunicatorFactory() {

  }

  public static Communicator getCommunicator() {
    return communicator;
  }

  public static void setCommunicator(Communicator communicator) {
    CommunicatorFactory.communicator = communicator;
  }
}
