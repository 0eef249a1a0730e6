package de.drariren.bea.beaToolkit.crypto;

import de.dalrefen.commons.base64.Base64;
import de.brak.bea.application.dto.encryption.EncKeyInfo;
import de.brak.bea.application.dto.encryption.EncryptedObject;
import de.brak.bea.application.dto.rest.AttachmentDTO;
import de.brak.bea.application.dto.rest.EncryptedDataDTO;
import de.brak.bea.application.dto.rest.FolderOverviewDTO;
import de.brak.bea.application.dto.rest.MessageDTO;
import de.brak.bea.application.dto.rest.MessageOverviewDTO;
import de.brak.bea.application.dto.rest.RecipientDTO;
import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.crypto.handler.AESHandler;
import de.drariren.bea.beaToolkit.exceptions.BeaAttachmentHashException;
import de.drariren.bea.beaToolkit.util.SizeConvertUtil;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.DigestInputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.crypto.InvalidCipherTextException;

/**
 * All methods of the nested classes are static synchronized, so each nested class serializes its
 * own callers on its class lock. ForMessageOverview, ForMessage and Attachment do not block one
 * another.
 */
public class HandleCrypto {

	/**
	 * This class decrypts the content of the {@link FolderOverviewDTO}.
	 */
	public static class ForMessageOverview {
		private static final Logger LOG = LogManager.getLogger(ForMessageOverview.class);

		/**
		 * Decrypts the subjects of the attached {@link MessageOverviewDTO}s of the {@link FolderOverviewDTO}. If the subject
		 * is not set, the default string "---" is used.
		 *
		 * @param folderOverview
		 * @param aesHandler
		 * @throws GeneralSecurityException
		 * @throws IllegalStateException
		 * @throws InvalidCipherTextException
		 * @throws UnsupportedEncodingException
		 */
		public static synchronized void decrypt(FolderOverviewDTO folderOverview, AESHandler aesHandler)
				throws GeneralSecurityException, IllegalStateException, InvalidCipherTextException, UnsupportedEncodingException {
			// Subjects are replaced in place with plaintext bytes. A GeneralSecurityException for
			// one message is logged and the loop moves on, so the remaining subjects are still
			// processed.
			for (MessageOverviewDTO messageDTO : folderOverview.getMessageOverviews()) {
				try {
					String encSubject = "---";
					if (messageDTO.getEncSubject() != null) {
						encSubject = new String(aesHandler.decrypt(messageDTO.getEncSubject()), BeaToolkitContext.getInstance().getDefaultEncoding());
					} else {
						messageDTO.setEncSubject(new EncryptedDataDTO());
					}
					// The plaintext is stored re-encoded in the default encoding. The iv and tag
					// of the subject are left as they were.
					messageDTO.getEncSubject().setValue(encSubject.getBytes(BeaToolkitContext.getInstance().getDefaultEncoding()));
				} catch (GeneralSecurityException e) {
					LOG.error("can not encrypt subject from message with id " + messageDTO.getMessageId());
				}
			}
		}
	}

	/**
	 * This class encrypts and decrypts the content of the {@link MessageDTO}.
	 */
	public static class ForMessage {

		/**
		 * Decrypts the encrypted data and the subject string.
		 *
		 * @param message
		 * @param aesHandler
		 * @throws GeneralSecurityException
		 * @throws IllegalStateException
		 * @throws InvalidCipherTextException
		 */
		public static synchronized void decrypt(MessageDTO message, AESHandler aesHandler)
				throws GeneralSecurityException, IllegalStateException, InvalidCipherTextException {

			// Each encrypted object carries its own message key, wrapped under the key of
			// aesHandler. Only the first EncKeyInfo of each object is used.
			for (EncryptedObject encObject : message.getEncryptedObject()) {

				EncKeyInfo encKeyInfo = encObject.getEncKeyInfo()[0];
				byte[] messageAESKey = aesHandler.decrypt(encKeyInfo.getEncKey());
				AESHandler messageAESHandler = new AESHandler(messageAESKey);
				// After this the DTO holds plaintext in enc_data, and the ciphertext is not kept.
				encObject.setEnc_data(messageAESHandler.decrypt(encObject.getIv(), encObject.getEnc_data(), encObject.getTag(), message.getSymEncAlgorithm()));
			}
			// The subject is decrypted with aesHandler itself, not with a per-object message key.
			decryptSubject(message.getMetaData().getSubject(), aesHandler);
		}

		/**
		 * Encrypts the encrypted data, the attachment keys and the subject string.
		 *
		 * @param message
		 * @param aesHandler
		 * @throws GeneralSecurityException
		 * @throws IllegalStateException
		 * @throws InvalidCipherTextException
		 * @throws UnsupportedEncodingException
		 */
		public static synchronized void encrypt(MessageDTO message, AESHandler aesHandler)
				throws GeneralSecurityException, IllegalStateException, InvalidCipherTextException, UnsupportedEncodingException {
			/*
			 * Encrypted objects whose key has no iv and tag reuse the symmetric key of the
			 * preceding encrypted object.
			 */

			byte[] prevAESKey = null;
			// The first encrypted object must carry iv and tag on its key; otherwise prevAESKey is
			// still null when the else branch builds its handler. After the loop this holds the
			// handler of the last object, which also encrypts the subject.
			AESHandler messageAESHandler = null;
			/*
			 * iterate over all encrypted objects
			 */
			for (EncryptedObject encObject : message.getEncryptedObject()) {
				EncKeyInfo encKeyInfo = encObject.getEncKeyInfo()[0];
				/*
				 * encrypts the message
				 */
				if (null != encObject.getEncKeyInfo()[0].getEncKey().getIv() && null != encObject.getEncKeyInfo()[0].getEncKey().getTag()) {
					/*
					 * The key is still symmetrically encrypted: decrypt it and encrypt the data with it.
					 */
					byte[] messageAESKey = aesHandler.decrypt(encKeyInfo.getEncKey());
					// Kept for the following objects whose keys lack iv and tag, and for every
					// attachment key below.
					prevAESKey = messageAESKey;
					messageAESHandler = new AESHandler(messageAESKey);
					// The result array is laid out as [0] iv, [1] ciphertext, [2] tag.
					byte[][] enc = messageAESHandler.encrypt(encObject.getEnc_data(), message.getSymEncAlgorithm());
					encObject.setIv(enc[0]);
					encObject.setEnc_data(enc[1]);
					encObject.setTag(enc[2]);

					// Set before parsing, because the certificate is read back from encKeyInfo.
					encKeyInfo.setEncCertificate(message.getMetaData().getSender().getCertificate());

					X509Certificate generateCertificate = (X509Certificate) CertificateFactory.getInstance("X509").generateCertificate(new ByteArrayInputStream(encKeyInfo.getEncCertificate()));

					/*
					 * encrypt the symmetric key with the sender's certificate
					 */
					encKeyInfo.getEncKey().setValue(RSAEncrypter.encrypt(messageAESKey, generateCertificate));
					/*
					 * the RSA-encrypted key carries no iv and tag
					 */
					encKeyInfo.getEncKey().setIv(null);
					// Once iv and tag are cleared, a second encrypt call on the same DTO takes the
					// else branch for this object.
					encKeyInfo.getEncKey().setTag(null);

				} else {
					/*
					 * Reuse prevAESKey from the symmetric encryption of the preceding object
					 */
					encKeyInfo.setEncCertificate(message.getMetaData().getSender().getCertificate());
					messageAESHandler = new AESHandler(prevAESKey);
					byte[][] enc = messageAESHandler.encrypt(encObject.getEnc_data(), message.getSymEncAlgorithm());
					encObject.setIv(enc[0]);
					encObject.setEnc_data(enc[1]);
					encObject.setTag(enc[2]);
					// Only this branch sets the sender's safe id on the key info.
					encKeyInfo.setSafeId(message.getMetaData().getSender().getSafeId());
				}
			} // encObject

			/*
			 * encrypt attachment keys
			 */
			List<AttachmentDTO> attachments = message.getAttachments();
			if (attachments != null) {
				// Every attachment key is wrapped from prevAESKey, the key of the last object
				// whose key had iv and tag. The sender certificate is parsed again for each
				// attachment.
				for (AttachmentDTO attachment : message.getAttachments()) {
					X509Certificate generateCertificate = (X509Certificate) CertificateFactory.getInstance("X509").generateCertificate(
							new ByteArrayInputStream(message.getMetaData().getSender().getCertificate())); // use sender's certificate
					attachment.setKey(RSAEncrypter.encrypt(prevAESKey, generateCertificate));
				}
			}
			// The subject algorithm comes from the context, not from the message's
			// symEncAlgorithm.
			encryptSubject(message.getMetaData().getSubject(), messageAESHandler, BeaToolkitContext.getInstance().getSymmetricSubjectEncryption());
		}

		/**
		 * Encrypts a {@link EncryptedDataDTO} subject of the message with the provided {@link AESHandler}.
		 *
		 * @param subjectDTO
		 * @param messageAESHandler
		 * @param symEncAlgo
		 * @throws GeneralSecurityException
		 */
		public static synchronized void encryptSubject(EncryptedDataDTO subjectDTO, AESHandler messageAESHandler, String symEncAlgo) throws GeneralSecurityException {
			// On entry the value holds plaintext bytes. On return it holds ciphertext, with the
			// matching iv and tag.
			byte[][] enc = messageAESHandler.encryptSubject(subjectDTO.getValue(), symEncAlgo);
			subjectDTO.setIv(enc[0]);
			subjectDTO.setValue(enc[1]);
			subjectDTO.setTag(enc[2]);

		}

		/**
		 * Encrypts only the subject and returns a {@link MessageDTO} with the meta data and the message key
		 * encrypted for the first addressee.
		 *
		 * @param subject
		 * @param messageDTO
		 * @param aesHandler
		 * @return
		 * @throws GeneralSecurityException
		 * @throws IllegalStateException
		 * @throws InvalidCipherTextException
		 * @throws UnsupportedEncodingException
		 */
		public static synchronized MessageDTO encryptEGVPSubject(String subject, MessageDTO messageDTO, AESHandler aesHandler)
				throws GeneralSecurityException, IllegalStateException, InvalidCipherTextException, UnsupportedEncodingException {
			// The message key is taken from the first key info of the first encrypted object. The
			// recipient is the first addressee, cast to RecipientDTO.
			byte[] messageAESKey = aesHandler.decrypt(messageDTO.getEncryptedObject()[0].getEncKeyInfo()[0].getEncKey());
			AESHandler messageAESHandler = new AESHandler(messageAESKey);
			byte[] certificate = ((RecipientDTO) messageDTO.getMetaData().getAddressee().get(0)).getCertificate();
			X509Certificate generateCertificate = (X509Certificate) CertificateFactory.getInstance("X509").generateCertificate(new ByteArrayInputStream(certificate));

			/*
			 * Encrypt the subject with the message AES Key and set it to the DTO
			 */
			byte[][] enc = messageAESHandler.encryptSubject(subject.getBytes(BeaToolkitContext.getInstance().getDefaultEncoding()),
					BeaToolkitContext.getInstance().getSymmetricSubjectEncryption());
			// This modifies the subject of the passed messageDTO in place. The returned DTO shares
			// the same metadata object.
			EncryptedDataDTO sub = messageDTO.getMetaData().getSubject();
			sub.setIv(enc[0]);
			sub.setValue(enc[1]);
			sub.setTag(enc[2]);

			MessageDTO metaDataMessageDTO = new MessageDTO();
			metaDataMessageDTO.setMetaData(messageDTO.getMetaData());
			EncryptedObject encObj = new EncryptedObject();
			EncKeyInfo eki = new EncKeyInfo();
			EncryptedDataDTO metaDataKey = new EncryptedDataDTO();

			// The key is wrapped for the first addressee only, and no iv or tag is set on it.
			metaDataKey.setValue(RSAEncrypter.encrypt(messageAESKey, generateCertificate));
			eki.setEncKey(metaDataKey);
			eki.setEncCertificate(certificate);

			encObj.setEncKeyInfo(new EncKeyInfo[] { eki });
			metaDataMessageDTO.setEncryptedObject(new EncryptedObject[] { encObj });

			return metaDataMessageDTO;
		}

		/**
		 * Set the value, iv & tag of the subject dto after decryption.
		 *
		 * @param subjectDTO
		 * @param aesHandler
		 * @throws GeneralSecurityException
		 * @throws IllegalStateException
		 * @throws InvalidCipherTextException
		 */
		private static void decryptSubject(EncryptedDataDTO subjectDTO, AESHandler aesHandler) throws GeneralSecurityException, IllegalStateException, InvalidCipherTextException {
			// A null value is left untouched. Otherwise iv and tag are cleared so the DTO holds
			// plaintext only.
			if (subjectDTO.getValue() != null) {
				subjectDTO.setValue(aesHandler.decrypt(subjectDTO));
				subjectDTO.setIv(null);
				subjectDTO.setTag(null);
			}
		}
	}

	/**
	 * This class encrypts and decrypts a {@link AttachmentDTO}.
	 */
	public static class Attachment {
		/**
		 * Decrypts the symmetric key, decrypts the attachment and checks the hash of the attachment.
		 *
		 * @param attachmentDTO
		 * @param encMessageKey
		 * @param aesHandler
		 * @return
		 * @throws GeneralSecurityException
		 * @throws IllegalStateException
		 * @throws InvalidCipherTextException
		 * @throws BeaAttachmentHashException
		 */
		public static synchronized byte[] decryptAttachment(AttachmentDTO attachmentDTO, EncryptedDataDTO encMessageKey, AESHandler aesHandler)
				throws GeneralSecurityException, IllegalStateException, InvalidCipherTextException, BeaAttachmentHashException {
			byte[] decryptMessageKey = aesHandler.decrypt(encMessageKey);
			AESHandler messageAesHandler = new AESHandler(decryptMessageKey);

			byte[] decrypt = messageAesHandler.decrypt(attachmentDTO.getIv(), attachmentDTO.getData(), attachmentDTO.getTag(), attachmentDTO.getSymEncAlgorithm());

			// Without a hash value no check is made. The check compares the Base64 SHA-256 of the
			// plaintext.
			String hash = attachmentDTO.getHashValue();
			if (hash != null) {
				if (!hash.equals(generateAttachmentHash(decrypt))) {
					throw new BeaAttachmentHashException("Hashwert stimmt nicht den Angaben im Attachment überein!");
				}
			}
			return decrypt;
		}
		
		public static synchronized DigestInputStream decryptAttachmentAsStream(AttachmentDTO attachmentDTO, EncryptedDataDTO encMessageKey, AESHandler aesHandler)
                throws GeneralSecurityException, IllegalStateException, InvalidCipherTextException, BeaAttachmentHashException {
            byte[] decryptMessageKey = aesHandler.decrypt(encMessageKey);
            AESHandler messageAesHandler = new AESHandler(decryptMessageKey);
            
            String encSymAlgo = attachmentDTO.getSymEncAlgorithm();
            
            InputStream is = null;
            // For algorithm names ending in "gcm" the tag is fed as trailing bytes after the
            // ciphertext, as a streaming JCE GCM decryption expects.
            if(encSymAlgo != null && encSymAlgo.endsWith("gcm"))
            {
                is = new TagAppendingInputStream(new ByteArrayInputStream(attachmentDTO.getData()), attachmentDTO.getTag());
            }
            else
            {
                is = new ByteArrayInputStream(attachmentDTO.getData());
            }

            // The returned stream updates a SHA-256 digest with the plaintext as it is read. No
            // hash is compared here; the caller must read the stream to the end and compare the
            // digest itself.
            return digestInputStream(messageAesHandler.decrypt(attachmentDTO.getIv(), is, encSymAlgo));
        }

		/**
		 * Creates a {@link AttachmentDTO} containing the newly encrypted attachment passed to this method.
		 *
		 * @param newAttachmentBytes
		 * @param encMessageKey
		 * @param aesHandler
		 * @param symEncAlgo
		 * @param certificate
		 * @param attachmentName
		 * @param alias
		 * @param attachmentSizeKB
		 * @return
		 * @throws GeneralSecurityException
		 * @throws IOException
		 * @throws IllegalStateException
		 * @throws InvalidCipherTextException
		 */
		public static synchronized AttachmentDTO encrypt(byte[] newAttachmentBytes, EncryptedDataDTO encMessageKey, AESHandler aesHandler, String symEncAlgo,
				X509Certificate certificate, String attachmentName, String alias, Long attachmentSizeKB)
						throws GeneralSecurityException, IOException, IllegalStateException, InvalidCipherTextException {
			AttachmentDTO attachment = new AttachmentDTO();
			byte[] decryptMessageKey = aesHandler.decrypt(encMessageKey);
			AESHandler messageAesHandler = new AESHandler(decryptMessageKey);

			// The attachment key is wrapped for the given certificate, not for the sender.
			attachment.setKey(RSAEncrypter.encrypt(decryptMessageKey, certificate));

			byte[][] encs = messageAesHandler.encrypt(newAttachmentBytes, symEncAlgo);

			attachment.setSymEncAlgorithm(symEncAlgo);
			attachment.setIv(encs[0]);
			attachment.setData(encs[1]);
			attachment.setTag(encs[2]);
			attachment.setReference(getValidFileName(attachmentName));
			attachment.setAlias(alias);

			// The hash covers the plaintext, matching the check done on decryption.
			attachment.setHashValue(generateAttachmentHash(newAttachmentBytes));
			attachment.setSizeKB(attachmentSizeKB);
			// The encrypted size is measured on the ciphertext. The plain size is taken from the
			// caller as given.
			attachment.setSizeEncryptedKB(SizeConvertUtil.getFileSizeInKB(attachment.getData().length).longValue());

			return attachment;
		}
	}

	/**
	 * Creates a valid filename by replacing all forbidden symbols in the filename parameter.
	 *
	 * @param filename
	 * @return
	 */
	public static String getValidFileName(String filename) {
		// 776: combining diaeresis; e.g. u + 776 is composed to ü.
		filename = filename.replace("u" + new String(new char[] { 776 }), "ü").replace("o" + new String(new char[] { 776 }), "ö").replace("a" + new String(new char[] { 776 }),
				"ä").replace("U" + new String(new char[] { 776 }), "Ü").replace("O" + new String(new char[] { 776 }), "Ö").replace("A" + new String(new char[] { 776 }), "Ä");

		// Each forbidden character becomes a space, so these steps keep the length; for example
		// "a/b?.pdf" becomes "a b .pdf". The diaeresis merge above runs first and turns "a"
		// followed by char 776 into "ä". filename must not be null.
		filename = filename.replace('/', ' ');
		filename = filename.replace(':', ' ');
		filename = filename.replace('*', ' ');
		filename = filename.replace('?', ' ');
		filename = filename.replace('\\', ' ');
		filename = filename.replace('<', ' ');
		filename = filename.replace('>', ' ');
		filename = filename.replace('|', ' ');
		filename = filename.replace('\\', ' ');
		filename = filename.replace('&', ' ');
		filename = filename.replace('\n', ' ');
		return filename.replace('\r', ' ');
	}

    public static String generateAttachmentHash(byte[] attachment) throws NoSuchAlgorithmException
    {
        // The result is the Base64 of a 32-byte digest, 44 characters long, the same form as the
        // hash value stored on an attachment.
        MessageDigest digest = MessageDigest.getInstance("SHA256");
        byte[] digestValue = digest.digest(attachment);
        return Base64.toBase64String(digestValue);
    }

    public static DigestInputStream digestInputStream(InputStream input) throws NoSuchAlgorithmException
    {
        MessageDigest digest = MessageDigest.getInstance("SHA256");
        return new DigestInputStream(input, digest);
    }

    /**
     * Its contents are never read, so threads sharing it at once only overwrite discarded bytes.
     */
    private static final byte[] DUMMY_BUF = new byte[4096];

    /**
     * Handles reading the whole argument {@link InputStream}, but instead of acting on the read
     * data simply discards it. In particular useful when calculating checksums.
     *
     * @note it is in no way enough to wrap the input stream to into the final
     * {@link DigestInputStream} to correctly update the digest, because every
     * {@link FilterInputStream} decides for itself, which data to pass to the
     * {@link MessageDigest} and which to ignore.
     */
    public static void readAndDiscardFully(InputStream input) throws IOException
    {
        // This blocks until the stream reports end; a read of 0 bytes simply loops again.
        int n = -1;
        do
        {
            n = input.read(DUMMY_BUF);
        }
        while (n != -1);
    }

    /**
     * Yields the wrapped stream followed by the tag bytes, then -1. tag must not be null. For
     * example, 10 data bytes and a 16-byte tag give 26 bytes.
     */
    public static class TagAppendingInputStream extends FilterInputStream {
        byte[] tag;
        /**
         * Index of the next tag byte to hand out; it equals tag.length once the tag is used up.
         */
        int tagPointer = 0;

        public TagAppendingInputStream(InputStream in, byte[] tag) {
            super(in);
            this.tag = tag;
        }

        @Override
        public int read() throws IOException {
            int ret = super.read();

            if (ret == -1) {
                if (tagPointer == tag.length)
                    return -1;
                // Masked to 0..255, so a tag byte 0xFF is not mistaken for end of stream.
                return 0xff & tag[tagPointer++];
            }
            else return ret;
        }

        @Override
        public int read(byte[] b) throws IOException {
            return read(b, 0, b.length);
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            // Tag bytes are served only after the wrapped stream returns -1, so one call never
            // mixes data and tag bytes.
            int read = super.read(b, off, len);
            if (read == -1) {
                read = 0;
                if (tagPointer == tag.length) {
                    return -1;
                } else {
                    int i = off;
                    // At most len bytes are copied per call, and the rest of the tag follows on
                    // later calls. For example, with a 16-byte tag and len 10, calls return 10,
                    // then 6, then -1.
                    for (; i < off + len && tagPointer < tag.length; ++i) {
                        b[i] = tag[tagPointer++];
                    }
                    read += i - off;
                }
            }
            return read;
        }
    }
}
