/*
 * Formats message metadata as three newline-separated key=value lines: the sender id, the
 * signature level code and the subject decoded as UTF-8. For example: user_id=A,
 * signature_level=no, subject=Hi, with no trailing newline. If decoding fails, the subject is left
 * empty and the error is logged.
 */
package de.drariren.bea.beaToolkit.osci;

import de.brak.bea.application.dto.rest.MessageDTO;

import java.io.UnsupportedEncodingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("javadoc")
public class GovelloCocoCreator {

    private static final Logger LOG = LogManager.getLogger(GovelloCocoCreator.class);

    public static String createAdditionalInfos(final MessageDTO decryptedMessage, final SignatureLevel signatureLevel) {
        StringBuilder builder = new StringBuilder();

        builder.append("user_id=").append(decryptedMessage.getMetaData().getSender().getSafeId()).append("\n");
        builder.append("signature_level=").append(signatureLevel.getLevel()).append("\n");

        String value = "";
        try {
            value = new String(decryptedMessage.getMetaData().getSubject().getValue(), "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            LOG.error(ex.getMessage());
        }
        builder.append("subject=").append(value);
        return builder.toString();
    }

}
