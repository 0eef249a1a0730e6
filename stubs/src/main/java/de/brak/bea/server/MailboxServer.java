// Plain stand-in of the mailbox server's message handling (a server that can't be had): it hands out a draft and
// delivers a sent message to its reader with the message keys and the subject wrapped under the reader's session
// key. The real server re-encrypts with the postbox keys it holds; this stand-in is given the reader's private key.
package de.brak.bea.server;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.MGF1ParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import de.brak.bea.application.dto.soap.dto.EncKeyInfoSoapDTO;
import de.brak.bea.application.dto.soap.dto.EncryptedDataSoapDTO;
import de.brak.bea.application.dto.soap.dto.EncryptedObjectSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageRequestSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageResponseSoapDTO;
import de.brak.bea.application.dto.soap.dto.MetaDataSoapDTO;
import de.brak.bea.application.dto.soap.dto1.OSCISubjectTypeSoapDTO;

public final class MailboxServer {

    public static final String AES_256_GCM = "http://www.w3.org/2009/xmlenc11#aes256-gcm";

    private static final SecureRandom RANDOM = new SecureRandom();

    private MailboxServer() {
    }

    /** A new draft for its writer: the message data part sealed under the writer's session key. */
    public static MessageResponseSoapDTO draft(long messageId, X509Certificate writer, byte[] writerSessionKey)
            throws GeneralSecurityException {
        MessageResponseSoapDTO draft = new MessageResponseSoapDTO();
        draft.setMessageId(messageId);
        draft.setOsciSubject(OSCISubjectTypeSoapDTO.NACHRICHT);
        draft.setSymEncAlgorithm(AES_256_GCM);
        EncryptedObjectSoapDTO json = new EncryptedObjectSoapDTO();
        json.setEncName("beaMessage.json");
        json.setEncData(("{\"messageId\":" + messageId + "}").getBytes(StandardCharsets.UTF_8));
        EncKeyInfoSoapDTO key = new EncKeyInfoSoapDTO();
        key.setEncCertificate(writer.getEncoded());
        key.setEncKey(seal(writerSessionKey, random(32)));
        json.getEncKeyInfo().add(key);
        draft.getEncryptedObject().add(json);
        return draft;
    }

    /** The sent message as the server hands it to the reader, whose certificate it was encrypted for. */
    public static MessageResponseSoapDTO deliver(MessageRequestSoapDTO sent, X509Certificate reader, PrivateKey readerKey,
            byte[] readerSessionKey) throws GeneralSecurityException {
        MessageResponseSoapDTO message = new MessageResponseSoapDTO();
        message.setMessageId(sent.getMessageId());
        message.setOsciSubject(sent.getOsciSubject());
        message.setSymEncAlgorithm(sent.getSymEncAlgorithm());
        byte[] messageKey = null;
        byte[] certificate = reader.getEncoded();
        for (EncryptedObjectSoapDTO object : sent.getEncryptedObject()) {
            EncKeyInfoSoapDTO readers = object.getEncKeyInfo().stream()
                    .filter(k -> Arrays.equals(k.getEncCertificate(), certificate)).findFirst()
                    .orElseThrow(() -> new GeneralSecurityException("message not encrypted for " + reader.getSubjectX500Principal()));
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
            rsa.init(Cipher.DECRYPT_MODE, readerKey,
                    new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
            messageKey = rsa.doFinal(readers.getEncKey().getValue());
            EncKeyInfoSoapDTO key = new EncKeyInfoSoapDTO();
            key.setSafeId(readers.getSafeId());
            key.setEncCertificate(readers.getEncCertificate());
            key.setEncKey(seal(readerSessionKey, messageKey));
            EncryptedObjectSoapDTO copy = new EncryptedObjectSoapDTO();
            copy.setEncName(object.getEncName());
            copy.setEncData(object.getEncData());
            copy.setEncIv(object.getEncIv());
            copy.setEncTag(object.getEncTag());
            copy.getEncKeyInfo().add(key);
            message.getEncryptedObject().add(copy);
        }
        MetaDataSoapDTO metaData = new MetaDataSoapDTO();
        metaData.setSender(sent.getMetaData().getSender());
        metaData.getAddressee().addAll(sent.getMetaData().getAddressee());
        metaData.setReferenceNumber(sent.getMetaData().getReferenceNumber());
        EncryptedDataSoapDTO subject = sent.getMetaData().getSubject();
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(messageKey, "AES"), new GCMParameterSpec(128, subject.getIv()));
        byte[] sealed = Arrays.copyOf(subject.getValue(), subject.getValue().length + subject.getTag().length);
        System.arraycopy(subject.getTag(), 0, sealed, subject.getValue().length, subject.getTag().length);
        metaData.setSubject(seal(readerSessionKey, aes.doFinal(sealed)));
        message.setMetaData(metaData);
        message.getAttachments().addAll(sent.getAttachments());
        return message;
    }

    /** AES-256-GCM with a fresh IV, the tag apart from the cipher text, as the SOAP form carries it. */
    public static EncryptedDataSoapDTO seal(byte[] key, byte[] plain) throws GeneralSecurityException {
        byte[] iv = random(12);
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = aes.doFinal(plain);
        EncryptedDataSoapDTO result = new EncryptedDataSoapDTO();
        result.setIv(iv);
        result.setValue(Arrays.copyOfRange(sealed, 0, sealed.length - 16));
        result.setTag(Arrays.copyOfRange(sealed, sealed.length - 16, sealed.length));
        return result;
    }

    private static byte[] random(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
