/*
 * Binds each command name string of the KSW toolkit to the action class that handles it and to the
 * name of the event tied to its result; the event strings come from KSWEventNames via name(), so
 * they equal the enum constant identifiers exactly.
 */
package de.drariren.bea.kswtoolkit;

import de.drariren.bea.beaToolkit.socket.commands.SocketCommand;
import de.drariren.bea.beaToolkit.socket.commands.SocketCommandList;
import de.drariren.bea.kswtoolkit.server.KSWEventNames;
import de.drariren.bea.kswtoolkit.socketactions.impl.DecryptMessage;
import de.drariren.bea.kswtoolkit.socketactions.impl.DecryptSessionKey;
import de.drariren.bea.kswtoolkit.socketactions.impl.EncryptMessage;
import de.drariren.bea.kswtoolkit.socketactions.impl.LoginUser;
import de.drariren.bea.kswtoolkit.socketactions.impl.SignAttachment;

/**
 * Socket commands of the KSW toolkit, each mapping a command name to its action and result event.
 * 
 */
public class KSWSocketCommands extends SocketCommandList
{
  /**
   * Because name() returns the constant's identifier, renaming AuthenticationDone in KSWEventNames
   * also changes the event string this command carries.
   */
  public static final SocketCommand LOGIN_USER = new SocketCommand("loginUser",
                                                                   LoginUser.class,
                                                                   KSWEventNames.AuthenticationDone.name());

  /**
   * The name "decryptSessionKey" maps to DecryptSessionKey and the event SessionKeyDecrypted.
   */
  public static final SocketCommand DECRYPT_SESSION_KEY = new SocketCommand("decryptSessionKey",
                                                                            DecryptSessionKey.class,
                                                                            KSWEventNames.SessionKeyDecrypted.name());

  /**
   * The name "signAttachment" maps to SignAttachment and the event AttachmentSigned.
   */
  public static final SocketCommand SIGN_ATTACHMENT = new SocketCommand("signAttachment",
                                                                        SignAttachment.class,
                                                                        KSWEventNames.AttachmentSigned.name());

  /**
   * The name "encryptMessage" maps to EncryptMessage and the event MessageEncrypted.
   */
  public static final SocketCommand ENCRYPT_MESSAGE = new SocketCommand("encryptMessage",
                                                                        EncryptMessage.class,
                                                                        KSWEventNames.MessageEncrypted.name());

  /**
   * The name "decryptMessage" maps to DecryptMessage and the event MessageDecrypted.
   */
  public static final SocketCommand DECRYPT_MESSAGE = new SocketCommand("decryptMessage",
                                                                        DecryptMessage.class,
                                                                        KSWEventNames.MessageDecrypted.name());

}
