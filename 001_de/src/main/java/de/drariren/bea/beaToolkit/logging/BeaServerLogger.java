/*
 * Sends log messages to the BeA server through the communicator that CommunicatorFactory supplies,
 * and formats timing lines for performance checks. writeToInfoLog wraps one message in a
 * LogEntriesDTO bound to a session. The toggled variant forwards to it only while the toolkit
 * context reports log encryption and decryption as active. createLogEntryForPerformanceCheck only
 * builds text, so callers pass its result to a write method.
 */
package de.drariren.bea.beaToolkit.logging;

import de.brak.bea.application.dto.rest.LogEntriesDTO;
import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.communication.CommunicatorFactory;

import java.security.Key;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Log to the BeA-Server.
 *
 */
public class BeaServerLogger {

  /**
   * Created eagerly and shared; the class keeps no state of its own.
   */
  private static final BeaServerLogger instance = new BeaServerLogger();

  public static BeaServerLogger getInstance() {
    return instance;
  }


  /**
   * The toggle is read from the context on each call rather than cached here.
   */
  public void writeToInfoLogIfEncryptionAndDecryptionFeatureToggleActive(String sessionId, String logEntry) {
    if (BeaToolkitContext.getInstance().isLogEncryptionAndDecryptionActive()) {
      writeToInfoLog(sessionId, logEntry);
    }
  }


  /**
   * Write a message to the info log file on the BeA Server. Nothing is done if the given sessionId is null.
   *
   * @param sessionId optional session.
   * @param logEntry message to log.
   */
  public void writeToInfoLog(String sessionId, String logEntry) {
    if (sessionId != null) {
      LogEntriesDTO logEntriesDTO = new LogEntriesDTO();
      logEntriesDTO.getLogEntries().add(logEntry);
      CommunicatorFactory.getCommunicator().logInfoOnBeaServer(logEntriesDTO, sessionId);
    }
  }

  /**
   * Example: keyword "sign", a 2048-bit RSA key, extras "a" and "b", and timestamps 1500 ms apart
   * give "performance check: 'sign', keySize '2048', a, b, timestamp start <start>, timestamp end
   * <end>, duration 1500ms".
   */
  public String createLogEntryForPerformanceCheck(String keyword, Key key, Instant startTimestamp,
      Instant endTimestamp, String... additionalLog) {
    StringBuilder sb = new StringBuilder();
    sb.append("performance check: '");
    sb.append(keyword);
    sb.append("', ");

    if (key != null) {
      // Keys that are neither RSA public nor RSA private keys add no keySize part.
      if (key instanceof RSAPublicKey) {
        sb.append("keySize '");
        sb.append(((RSAPublicKey) key).getModulus().bitLength());
        sb.append("', ");
      } else if (key instanceof RSAPrivateKey) {
        sb.append("keySize '");
        sb.append(((RSAPrivateKey) key).getModulus().bitLength());
        sb.append("', ");
      }
    }

    // A null or empty extras array adds nothing, so no stray separator appears.
    if (ArrayUtils.isNotEmpty(additionalLog)) {
      sb.append(String.join(", ", additionalLog));
      sb.append(", ");
    }

    sb.append("timestamp start ");
    sb.append(startTimestamp);

    sb.append(", timestamp end ");
    sb.append(endTimestamp);

    sb.append(", duration ");
    // Whole milliseconds, truncated; the value is negative if end lies before start.
    sb.append(ChronoUnit.MILLIS.between(startTimestamp, endTimestamp));
    sb.append("ms");

    return sb.toString();
  }

}
