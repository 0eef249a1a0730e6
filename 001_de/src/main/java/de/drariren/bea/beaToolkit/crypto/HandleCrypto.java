package de.drariren.bea.beaToolkit.crypto;

import de.brak.bea.application.dto.encryption.EncKeyInfo;
import de.brak.bea.application.dto.encryption.EncryptedObject;
import de.brak.bea.application.dto.rest.AttachmentDTO;
import de.brak.bea.application.dto.rest.EncryptedDataDTO;
import de.brak.bea.application.dto.rest.FolderOverviewDTO;
import de.brak.bea.application.dto.rest.MessageDTO;
import de.brak.bea.application.dto.rest.MessageOverviewDTO;
import de.brak.bea.application.dto.rest.RecipientDTO;
import de.brak.bea.application.dto.rest.SubjectDTO;
import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.crypto.handler.AESHandler;
import de.drariren.bea.beaToolkit.exceptions.BeaAttachmentHashException;
import de.drariren.bea.beaToolkit.util.SizeConvertUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.security.DigestInputStream;
import java.security.DigestOutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;

import lombok.NonNull;

import org.apache.commons.io.output.NullOutputStream;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.crypto.InvalidCipherTextException;

/**
 * A static utility with no instances. The synchronized methods in each nested class share one lock
 * per nested class (Attachment.class, ForMessage.class, ForMessageOverview.class), so calls within
 * one nested class run one at a time, but calls across different nested classes do not block each
 * other.
 */
@SuppressWarnings("PMD.TooManyMethods")
public class HandleCrypto
{

	protected static Logger log = LogManager.getLogger(HandleCrypto.class);

	private HandleCrypto()
	{
		// Never called
	}


	/**
	 * Passes through the wrapped stream, and once it reports end of stream, returns the tag bytes
	 * as if they followed the data. The tag must be non-null by the time the end is reached,
	 * because tag.length is read then. An empty tag gives plain pass-through.
	 */
	public static class TagAppendingInputStream extends java.io.FilterInputStream
	{
		byte[] tag;

		int tagPointer = 0;

		public TagAppendingInputStream(InputStream in, byte[] tag)
		{
			super(in);
			this.tag = tag;
		}

		public int read() throws java.io.IOException
		{
			int ret = super.read();
			if(ret == -1) // Java will signal end-of-stream with -1
			{
				if(tagPointer == tag.length)
					return -1;
				// Without the mask, a tag byte of 0xFF would come back as -1 and be taken for end
				// of stream.
				return 0xff & tag[tagPointer++]; // And with 0xff is for "promoting" to int without sign-extension
			}
			return ret;
		}

		public int read(byte[] b) throws java.io.IOException
		{
			return read(b, 0, b.length);
		}

		public int read(byte[] b, int off, int len) throws java.io.IOException
		{

			// The tag is never mixed into a call that still returned data. It is only handed out
			// on later calls, after the wrapped stream has returned -1.
			int read = super.read(b, off, len);
			if(read == -1)
			{
				read = 0;
				if(tagPointer == tag.length)
					return -1; // Java's way of STREAM_END signal.
				int i;
				// Copies at most len bytes per call, so a tag longer than the buffer is spread
				// over several calls. For example, a 16-byte tag read with len 10 gives 10 bytes,
				// then 6, then -1.
				for (i = off; i<(off+len) && tagPointer < tag.length; i++)
				{
					b[i] = tag[tagPointer++];
				}
				read += i - off;
			}
			return read;
		}
	};

	/**
	 * Process a given input filename so it can be written on a filesystem without error.
	 * Some filename characters are replaced which are not allowed in folder-names.
	 *
	 * @param filename The name of a folder
	 *
	 * @return A valid filename which can be written on any filesystem
	 */
	public static String getValidFileName(final String filename)
	{
		return filename
		.replace("u\u0308", "ü")
		.replace("o\u0308", "ö")
		.replace("a\u0308", "ä")
		.replace("U\u0308", "Ü")
		.replace("O\u0308", "Ö")
		.replace("A\u0308", "Ä")
		.replace('/', ' ')
		.replace(':', ' ')
		.replace('*', ' ')
		.replace('?', ' ')
		.replace('\\', ' ')
		.replace('<', ' ')
		.replace('>', ' ')
		.replace('|', ' ')
		.replace('\\', ' ')
		.replace('&', ' ')
		.replace('\n', ' ')
		.replace('\r', ' ');
	}

	/**
	 * Calculate the hash of the given attachment byte array.
	 *
	 * @param attachment the data of the attachment you want to hash.
	 * @param hashAlgorithm the hash-algorithm Name according to the table specified in:
	 * {@see http://docs.oracle.com/javase/7/docs/technotes/guides/security/StandardNames.html#MessageDigest}
	 *
	 * @return Base64 encoded hash-value of the given attachment byte array
	 * @throws NoSuchAlgorithmException If the given hash-algorithm unknown to the java runtime environment
	 */
	public static String generateAttachmentHash(byte[] attachment, String hashAlgorithm)
			throws NoSuchAlgorithmException
	{
		final MessageDigest digest = MessageDigest.getInstance(hashAlgorithm);
		byte[] digestValue = digest.digest(attachment);
		return Base64.getEncoder().encodeToString(digestValue);
	}

	/**
	 * Calculate the hash of the given data-file {@code inputFileToHash}. This is done in a stream
	 * based way and works for any file regardless of its size.
	 *
	 * @param inputFileToHash The data-file to hash
	 * @param hashAlgorithm The name of the hash-algorithm to use
	 * @see de.drariren.bea.beaToolkit.crypto.HandleCrypto.generateAttachmentHash(byte[], String)
	 *
	 * @return Base64 encoded hash-value of the given data-file
	 * @throws NoSuchAlgorithmException If the given hash-algorithm unknown to the java runtime environment
	 * @throws IOException If an I/O Exception occured. Especially if there is a problem with the provided {@code inputFileToHash}.
	 */
	public static String generateAttachmentHash(File inputFileToHash, String hashAlgorithm) throws NoSuchAlgorithmException, IOException
	{
		// Only the plaintext file is hashed. The bytes go through a DigestOutputStream into a
		// NullOutputStream, so nothing is written anywhere.
		final MessageDigest digest = MessageDigest.getInstance(hashAlgorithm);
		final InputStream inputStreamToHash = new FileInputStream(inputFileToHash);
		try {
			final NullOutputStream os = NullOutputStream.NULL_OUTPUT_STREAM;
			final DigestOutputStream dos = new DigestOutputStream(os, digest);
			final long inputFileSize = Files.size(inputFileToHash.toPath());
			final byte[] buffer = new byte[1024 *1024];
			int kbHandled = 0;

			int bytesRead = inputStreamToHash.read(buffer);
			while(bytesRead > 0){
				dos.write(buffer, 0, bytesRead);
				// Counts whole KiB per read, so remainders are dropped. A 1,048,576-byte read adds
				// 1024, while a final read of 500 bytes adds 0, and the logged progress can stay below
				// the file size.
				kbHandled+= bytesRead/(1024);
				log.info("hashed " + kbHandled + " [kb] out of " + inputFileSize/(1024) + "[kb]");
				bytesRead = inputStreamToHash.read(buffer);
			}
			dos.close();
		} finally {
			inputStreamToHash.close();
		}
		// digest() finishes the hash and resets the MessageDigest.
		return Base64.getEncoder().encodeToString(digest.digest());
	}

	/**
	 * Scratch buffer for readAndDiscardFully. Its contents are never read back, so the bytes left
	 * in it do not matter.
	 */
	private static final byte DUMMY_BUF [] = new byte[4096];

	/*
	 * Gibt einen InputStream zurück, welcher die Hashberechnung stream-basiert durchführt.
	 */
	public static DigestInputStream digestInputStream(InputStream inputStream, String hashAlgoInput) throws NoSuchAlgorithmException {
		MessageDigest md;
		// Algorithm precedence is the explicit argument, then the configured attachment algorithm,
		// then "SHA256" (the same value as SHA_256). An empty string counts as not given.
		if (StringUtils.isNotEmpty(hashAlgoInput)) {
			md = MessageDigest.getInstance(hashAlgoInput);
		} else if (StringUtils.isNotEmpty(BeaToolkitContext.getInstance().getAttachmentHashAlgorithm())) {
			md = MessageDigest.getInstance(BeaToolkitContext.getInstance().getAttachmentHashAlgorithm());
		} else {
			md = MessageDigest.getInstance("SHA256");
		}
		// The hash only covers the bytes that have been read, so the caller must read to end of
		// stream (for example with readAndDiscardFully) before taking the digest.
		return new DigestInputStream(inputStream, md);
	}
	
	/**
	 * Hilfsmethode um einen InputStream zu verwerfen. Dabei werden kleine Dummy-Blöcke gelesen. Lese den Stream bis
	 * EOF erreicht ist.
	 */
	public static void readAndDiscardFully(InputStream inputStream) throws IOException {
		// Returns only at end of stream. A stream that never ends blocks here.
		while (inputStream.read(DUMMY_BUF) != -1) {
		}
	}

	public static final String SHA_256 = "SHA256";

	public static class Attachment {

		@SuppressWarnings("PMD.ExcessiveParameterList")
		public static synchronized DigestInputStream decryptAndHashAttachmentAsStream(AttachmentDTO attachmentDTO, EncryptedDataDTO encryptedMessagekey, AESHandler aesHandler)
				throws GeneralSecurityException, IllegalStateException, InvalidCipherTextException, BeaAttachmentHashException {

			// The attachment's key is first unwrapped with the caller's handler, and only that
			// unwrapped key decrypts the data.
			final byte[] rawPrivateKey = aesHandler.decrypt(encryptedMessagekey);
			final AESHandler messageAesHandler = new AESHandler(rawPrivateKey);

			final String encSymAlgo = attachmentDTO.getSymEncAlgorithm();

			// GCM-Verfahren enthält den Tag nicht in den Daten, sondern wird in einem separaten Feld (attachmentDTO.getTag())
			// mitgegeben. Daher für BouncyCastle Tag am Stream anhängen.
			InputStream is = null;
			// The check is case-sensitive on the suffix "gcm". A null algorithm takes the non-GCM
			// path.
			if(encSymAlgo != null && encSymAlgo.endsWith("gcm")) {
				is = new TagAppendingInputStream(new ByteArrayInputStream(attachmentDTO.getData()), attachmentDTO.getTag());
			} else {
				is = new ByteArrayInputStream(attachmentDTO.getData());
			}
			DigestInputStream digestInputStream = digestInputStream(messageAesHandler.decrypt(attachmentDTO.getIv(), is, encSymAlgo), attachmentDTO.getHashAlgorithm());
			// Die Beschräkung der CryptoToolkit API erlaubt kein direktes Hashen des InputStreams.
			// Der Test von decrypt(...) wird erst ausgeführt, wenn der Stream gelesen wird (also nach dem verlassen der Methode).
			// Somit interessiert ein AuthencationFailed nicht (wegen Hash), sondern muss im aufrufenden Client ausgewertet werden.
			return digestInputStream;
		}

		@SuppressWarnings("PMD.ExcessiveParameterList")
		public static synchronized AttachmentDTO encrypt(final File newAttachmentFile, final EncryptedDataDTO key, final AESHandler aesHandler,
				final String symAlg, final X509Certificate certificate, final String attachmentName, final String alias, final Long attachmentSizeKB, String sessionID)
						throws GeneralSecurityException, IOException, IllegalStateException, InvalidCipherTextException
		{
			final byte[] rawPrivateKey = aesHandler.decrypt(key);
			final AESHandler messageEncryptHandler = new AESHandler(rawPrivateKey);
			// The handler returns IV, ciphertext and tag at indices 0, 1 and 2, which is how the
			// builder below uses them.
			final byte[][] encs = messageEncryptHandler.encrypt(newAttachmentFile, symAlg, sessionID);


			final String hashAlgorithm = getAttachmentHashAlgorithm();
			// The same symmetric key that encrypted the data is wrapped with RSA for the given
			// certificate.
			final byte[] encrypted = RSAEncrypter.encrypt(rawPrivateKey, certificate);

			return AttachmentDTO.builder()
			.withKey(encrypted)
			.withSymEncAlgorithm(symAlg)
			.withIv(encs[0])
			.withData(encs[1])
			.withTag(encs[2])
			.withReference(getValidFileName(attachmentName))
			.withAlias(alias)
			.withHashValue(generateAttachmentHash(newAttachmentFile, hashAlgorithm))
			.withSizeKB(attachmentSizeKB)
			.withHashAlgorithm(hashAlgorithm)
			.withSizeEncryptedKB(SizeConvertUtil.getFileSizeInKB(encs[1].length).longValue())
			.build();
		}

		@SuppressWarnings("PMD.ExcessiveParameterList")
		public static synchronized AttachmentDTO encrypt(final byte[] newAttachmentBytes, final EncryptedDataDTO key, final AESHandler aesHandler,
				final String symAlg, final X509Certificate certificate, final String attachmentName, final String alias, final Long attachmentSizeKB, String sessionID)
						throws GeneralSecurityException, IOException, IllegalStateException, InvalidCipherTextException
		{
			final byte[] rawPrivateKey = aesHandler.decrypt(key);
			final AESHandler messageEncryptHandler = new AESHandler(rawPrivateKey);
			// Same steps as the File variant, but the hash is computed over the byte array in
			// memory.
			final byte[][] encs = messageEncryptHandler.encrypt(newAttachmentBytes, symAlg, sessionID);


			final String hashAlgorithm = getAttachmentHashAlgorithm();
			final byte[] encrypted = RSAEncrypter.encrypt(rawPrivateKey, certificate);

			return AttachmentDTO.builder()
			.withKey(encrypted)
			.withSymEncAlgorithm(symAlg)
			.withIv(encs[0])
			.withData(encs[1])
			.withTag(encs[2])
			.withReference(getValidFileName(attachmentName))
			.withAlias(alias)
			.withHashValue(generateAttachmentHash(newAttachmentBytes, hashAlgorithm))
			.withSizeKB(attachmentSizeKB)
			.withHashAlgorithm(hashAlgorithm)
			.withSizeEncryptedKB(SizeConvertUtil.getFileSizeInKB(encs[1].length).longValue())
			.build();
		}

		/**
		 * A null or empty configured value falls back to SHA_256.
		 */
		private static String getAttachmentHashAlgorithm()
		{
			final String hashAlgorithm = BeaToolkitContext.getInstance().getAttachmentHashAlgorithm();
			if (StringUtils.isNotEmpty(hashAlgorithm)) {
				return hashAlgorithm;
			}
			return SHA_256;
		}
	}

	public static class ForMessageOverview {
		private static final Logger LOG = LogManager.getLogger(ForMessageOverview.class);

		/**
		 * Entschlüsselt das Subject der Nachricht einer Übersicht im übergebenen Ordner.
		 * @param folderOverview Übersicht der Nachrichten innerhalb eines Ordners.
		 * @param aesHandler Der AES-Handler; wird zum entschlüsseln des Schlüssels verwendet.
		 * @throws GeneralSecurityException
		 * @throws IllegalStateException
		 * @throws InvalidCipherTextException
		 * @throws UnsupportedEncodingException
		 */
		public static synchronized void decrypt(final FolderOverviewDTO folderOverview,
				final AESHandler aesHandler)
						throws GeneralSecurityException, IllegalStateException, InvalidCipherTextException,
						UnsupportedEncodingException
		{
			// Replaces each encrypted subject in place with its plaintext bytes in the default
			// encoding, or with "---" when there is no encrypted subject.
			for (final MessageOverviewDTO messageDTO : folderOverview.getMessageOverviews())
			{
				try
				{
					String encSubject = "---";
					if(messageDTO.getEncSubject() != null) {
						encSubject = new String(aesHandler.decrypt(messageDTO.getEncSubject()), BeaToolkitContext.getInstance().getDefaultEncoding());
					} else {
						messageDTO.setEncSubject(new EncryptedDataDTO());
					}
					messageDTO.getEncSubject().setValue(encSubject.getBytes(BeaToolkitContext.getInstance().getDefaultEncoding()));
				}
				catch (final GeneralSecurityException e)
				{
					LOG.error("can not encrypt subject from message with id " + messageDTO.getMessageId());
				}
			}
		}
	}

	public static class ForMessage {

		public static synchronized void decrypt(@NonNull final MessageDTO message,
				final AESHandler aesHandler)
						throws GeneralSecurityException, IllegalStateException, InvalidCipherTextException
		{
			for (final EncryptedObject encObject : message.getEncryptedObject())
			{
				// Only the first key entry of each object is used. Every object is decrypted with
				// its own unwrapped key, and its data is overwritten with the plaintext.
				final EncKeyInfo encKeyInfo = encObject.getEncKeyInfo()[0];
				final byte[] messageAESKey = aesHandler.decrypt(encKeyInfo.getEncKey());
				final AESHandler messageAESHandler = new AESHandler(messageAESKey);
				encObject.setEnc_data(messageAESHandler.decrypt(encObject.getIv(), encObject.getEnc_data(),
						encObject.getTag(), message.getSymEncAlgorithm()));
			}

			// The subject is decrypted directly with the caller's handler, not with a per-object
			// key.
			decryptSubject(message.getMetaData().getSubject(), aesHandler);
		}

		/**
		 * Object order matters. An object without IV and tag on its key reuses the key from the
		 * last object that had them, so such an object must come after at least one that has them.
		 */
		public static synchronized void encrypt(final MessageDTO message, final AESHandler aesHandler, String sessionID)
				throws GeneralSecurityException, IllegalStateException, InvalidCipherTextException,
				UnsupportedEncodingException
		{
			byte[] prevAESKey = null;
			AESHandler messageAESHandler = null;
			for (final EncryptedObject encObject : message.getEncryptedObject())
			{
				final EncKeyInfo encKeyInfo = encObject.getEncKeyInfo()[0];
				// IV and tag on the key mark it as symmetrically wrapped. It is unwrapped,
				// re-wrapped with RSA for the sender certificate, and IV and tag are then cleared
				// so it is no longer treated that way.
				if (null!= encObject.getEncKeyInfo()[0].getEncKey().getIv() &&
						null != encObject.getEncKeyInfo()[0].getEncKey().getTag())
				{
					final byte[] messageAESKey = aesHandler.decrypt(encKeyInfo.getEncKey());
					prevAESKey = messageAESKey;
					messageAESHandler = new AESHandler(messageAESKey);
					final byte[][] enc = messageAESHandler.encrypt(encObject.getEnc_data(), message.getSymEncAlgorithm(), sessionID);
					encObject.setIv(enc[0]);
					encObject.setEnc_data(enc[1]);
					encObject.setTag(enc[2]);
					encKeyInfo.setEncCertificate(message.getMetaData().getSender().getCertificate());

					final X509Certificate generateCertificate =
							(X509Certificate) CertificateFactory.getInstance("X509").generateCertificate(new ByteArrayInputStream(
									encKeyInfo.getEncCertificate()));
					encKeyInfo.getEncKey()
					.setValue(RSAEncrypter.encrypt(messageAESKey, generateCertificate));
					encKeyInfo.getEncKey().setIv(null);
					encKeyInfo.getEncKey().setTag(null);
				}
				else
				{
					encKeyInfo.setEncCertificate(message.getMetaData().getSender().getCertificate());
					messageAESHandler = new AESHandler(prevAESKey);
					final byte[][] enc =
							messageAESHandler.encrypt(encObject.getEnc_data(), message.getSymEncAlgorithm(), sessionID);
					encObject.setIv(enc[0]);
					encObject.setEnc_data(enc[1]);
					encObject.setTag(enc[2]);
					encKeyInfo.setSafeId(message.getMetaData().getSender().getSafeId());
				}
			}
			final List<AttachmentDTO> attachments = message.getAttachments();
			if (attachments != null)
			{
				for (final AttachmentDTO attachment : message.getAttachments())
				{
					final X509Certificate generateCertificate =
							(X509Certificate) CertificateFactory.getInstance("X509").generateCertificate(new ByteArrayInputStream(
									message.getMetaData().getSender().getCertificate()));
					// Each attachment key is wrapped with the key from the last object that had IV
					// and tag.
					attachment.setKey(RSAEncrypter.encrypt(prevAESKey, generateCertificate));
				}
			}
			
			// The subject uses the handler of the last object processed, with the configured
			// subject algorithm.
			encryptSubject(message.getMetaData().getSubject(), messageAESHandler,
					BeaToolkitContext.getInstance().getSymmetricSubjectEncryption());
		}

		public static synchronized void encryptSubject(final EncryptedDataDTO subjectDTO, final AESHandler messageAESHandler,
				final String symEncAlgo)
						throws GeneralSecurityException
		{
			// The plaintext subject value is overwritten with the ciphertext, and IV and tag are
			// set from indices 0 and 2.
			final byte[][] enc = messageAESHandler.encryptSubject(subjectDTO.getValue(), symEncAlgo);
			subjectDTO.setIv(enc[0]);
			subjectDTO.setValue(enc[1]);
			subjectDTO.setTag(enc[2]);
		}

		/**
		 *
		 * Enkrypt the subject of the given message.
		 *
		 * @param subject The subject to encrypt
		 * @param messageDTO The message where the subject resides in
		 * @param aesHandler The AES-Handler; needed to decrypt the key.
		 * @throws GeneralSecurityException
		 * @throws IllegalStateException
		 * @throws InvalidCipherTextException
		 * @throws UnsupportedEncodingException
		 */
		public static synchronized MessageDTO encryptEGVPSubject(final String subject, final MessageDTO messageDTO,
				final AESHandler aesHandler, final String sessionId)
						throws GeneralSecurityException, IllegalStateException, InvalidCipherTextException,
						UnsupportedEncodingException
		{

			// Unwraps the key of the first encrypted object's first key entry. The first addressee
			// must be a RecipientDTO, or the cast fails.
			final byte[] messageAESKey = aesHandler.decrypt(messageDTO.getEncryptedObject()[0].getEncKeyInfo()[0].getEncKey());

			final AESHandler messageAESHandler = new AESHandler(messageAESKey);
			final byte[] certificate = ((RecipientDTO) messageDTO.getMetaData().getAddressee().get(0)).getCertificate();


			final X509Certificate generateCertificate =
					(X509Certificate) CertificateFactory.getInstance("X509").generateCertificate(new ByteArrayInputStream(
							certificate));

			final byte[][] encryptedSubject = messageAESHandler.encryptSubject(subject.getBytes(BeaToolkitContext.getInstance()
					.getDefaultEncoding()), BeaToolkitContext.getInstance().getSymmetricSubjectEncryption());


			// The subject of the passed message is changed in place. The returned DTO shares the
			// same metadata object.
			final SubjectDTO subjectDTO = messageDTO.getMetaData().getSubject();
			subjectDTO.setIv(encryptedSubject[0]);
			subjectDTO.setValue(encryptedSubject[1]);
			subjectDTO.setTag(encryptedSubject[2]);

			messageDTO.getMetaData().setSubject(subjectDTO);


			final MessageDTO metaDataMessageDTO = new MessageDTO();
			metaDataMessageDTO.setMetaData(messageDTO.getMetaData());

			// The returned object carries only the message key wrapped for the recipient
			// certificate, with no data, IV or tag.
			final EncryptedObject encObj = new EncryptedObject();

			final EncKeyInfo eki = new EncKeyInfo();

			final EncryptedDataDTO metaDataKey = new EncryptedDataDTO();
			metaDataKey.setValue(RSAEncrypter.encrypt(messageAESKey, generateCertificate));

			eki.setEncKey(metaDataKey);
			eki.setEncCertificate(certificate);

			encObj.setEncKeyInfo(new EncKeyInfo[]
					{ eki });
			metaDataMessageDTO.setEncryptedObject(new EncryptedObject[]
					{ encObj });

			return metaDataMessageDTO;
		}

		private static void decryptSubject(final EncryptedDataDTO subjectDTO, final AESHandler aesHandler)
				throws GeneralSecurityException, IllegalStateException, InvalidCipherTextException
		{
			// A null value is left as is. Once decrypted, IV and tag are cleared so the DTO no
			// longer looks encrypted.
			if(subjectDTO.getValue() != null) {
				subjectDTO.setValue(aesHandler.decrypt(subjectDTO));
				subjectDTO.setIv(null);
				subjectDTO.setTag(null);
			}
		}
	}
}
