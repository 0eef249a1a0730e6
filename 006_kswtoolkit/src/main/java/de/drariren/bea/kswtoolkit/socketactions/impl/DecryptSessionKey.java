/*
 * Decrypts the payload's session key with RSA and wraps the result in an AESHandler. Key material
 * comes from a PKCS12 file when the payload names an existing one, and otherwise from a crypto
 * selection dialog. Either way a LocalCryptoInformation results, and its smartcard flag picks the
 * RSA handler. Cancels, unusable key stores and decryption failures become KSWToolkitExceptions
 * with distinct codes.
 */
package de.drariren.bea.kswtoolkit.socketactions.impl;

import de.drariren.bea.beaToolkit.certificateCache.CalledFromActionEnum;
import de.drariren.bea.beaToolkit.crypto.LocalCryptoInformation;
import de.drariren.bea.beaToolkit.crypto.handler.AESHandler;
import de.drariren.bea.beaToolkit.crypto.handler.RSAHandler;
import de.drariren.bea.beaToolkit.crypto.handler.smartcard.RSAHandlerSmartcard;
import de.drariren.bea.beaToolkit.crypto.handler.softkey.RSAHandlerP12;
import de.drariren.bea.beaToolkit.crypto.worker.SoftTokenWorker;
import de.drariren.bea.beaToolkit.ui.DialogFactory;
import de.drariren.bea.beaToolkit.ui.DialogResult;
import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitErrorCode;
import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitException;
import de.drariren.bea.kswtoolkit.payload.DecryptSessionPayload;
import de.drariren.bea.kswtoolkit.socketactions.KSWAction;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Enumeration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.crypto.DataLengthException;

public class DecryptSessionKey extends KSWAction<DecryptSessionPayload, AESHandler> {
	private static final Logger LOG = LogManager.getLogger(DecryptSessionKey.class);
	
	@Override
	protected Class<? extends DecryptSessionPayload> getPayloadClass() {
		return DecryptSessionPayload.class;
	}

	@Override
	public AESHandler executeAction() throws KSWToolkitException {
		LocalCryptoInformation crypto = null;
		// A keystore file that is null or does not exist on disk falls through to the interactive
		// dialog branch.
		if(payload.getKeyStoreFile() != null && payload.getKeyStoreFile().exists()) {
			try {
				crypto = new LocalCryptoInformation();
				SoftTokenWorker stw = new SoftTokenWorker();
			    KeyStore ks = KeyStore.getInstance("PKCS12");
			    // Try-with-resources closes the stream right after loading; the same password
			    // opens the store and is also passed on to the worker.
			    try(FileInputStream fis = new FileInputStream(payload.getKeyStoreFile())) {
			    	ks.load(fis, payload.getPasswd());
			    }
				stw.setKeyStore(ks);
			    stw.setPassword(payload.getPasswd());
	 
			    // the last key entry of the keystore is used
			    String alias = null;
			    // Example: aliases a (key), b (certificate only) and c (key), in enumeration
			    // order, leave alias set to c.
			    Enumeration<String> aliases = ks.aliases();
			    while(aliases.hasMoreElements())
			    {
			    	String al = aliases.nextElement();
			    	if(ks.isKeyEntry(al))
			    		alias = al;
			    }
			    LOG.info("alias: "+alias);
			    // A store without any key entry has no usable alias; this exception is not in the
			    // catch list below, so it propagates unchanged.
			    if(alias == null)
			    	throw new KSWToolkitException(KSWToolkitErrorCode.USER_TOKEN_INVALID_KEYSTORE);
			    crypto.setCipherWorker(stw);
			    crypto.setSmartcard(false);
			    crypto.setCryptoAlias(alias);
			    // In the file-based case a single alias serves for both encryption and signing.
			    crypto.setSignAlias(alias);
			    
			}	catch (NoSuchAlgorithmException |
			        CertificateException |
			        IOException |
			        KeyStoreException e) {
	
					LOG.error(KSWToolkitErrorCode.IO_EXCEPTION.getErrorMessage(), e);
					throw new KSWToolkitException(KSWToolkitErrorCode.IO_EXCEPTION);
				}
		}
		else {
			try {
				DialogResult result = DialogFactory.getInstance().showCryptoSelectionDialog(CalledFromActionEnum.LOGIN_USER, payload.getSessionID(), true);
			
				if(result.getReason() == DialogResult.Reason.CMD_OK)
				{
					// If the dialog hands back null, crypto stays null and the method ends in
					// DECRYPTION_EXCEPTION at the bottom.
					crypto = (LocalCryptoInformation) result.getResult();
				}
				else if(result.getReason() == DialogResult.Reason.CMD_CANCEL)
				{
					LOG.error(KSWToolkitErrorCode.CANCELLED_BY_USER.getErrorMessage());
					throw new KSWToolkitException(KSWToolkitErrorCode.CANCELLED_BY_USER);
				}
				else
				{
					LOG.error(KSWToolkitErrorCode.IO_EXCEPTION.getErrorMessage());
					throw new KSWToolkitException(KSWToolkitErrorCode.IO_EXCEPTION);
				}
			}
			catch (SecurityException e) {
				LOG.error(KSWToolkitErrorCode.IO_EXCEPTION.getErrorMessage(), e);
				throw new KSWToolkitException(KSWToolkitErrorCode.IO_EXCEPTION);
			}
		}
		
		if(crypto != null)
		{
			RSAHandler rsa = null;
			if(crypto.isSmartcard())
				rsa = new RSAHandlerSmartcard(crypto);
			else
				rsa = new RSAHandlerP12(crypto);
			
			try {
				// A missing session key yields null rather than an error, so callers must handle a
				// null AESHandler.
				return payload.getSessionKey() != null ? new AESHandler(rsa.decrypt(payload.getSessionKey().getSessionKey())) : null;
			}
			catch (GeneralSecurityException | DataLengthException e) {
				// RSA failures, including a data length the cipher rejects, map to
				// DECRYPTION_EXCEPTION.
				LOG.error(KSWToolkitErrorCode.DECRYPTION_EXCEPTION.getErrorMessage(), e);
				throw new KSWToolkitException(KSWToolkitErrorCode.DECRYPTION_EXCEPTION);
			}
		}
		
		LOG.error(KSWToolkitErrorCode.DECRYPTION_EXCEPTION.getErrorMessage());
		throw new KSWToolkitException(KSWToolkitErrorCode.DECRYPTION_EXCEPTION);
	}

}
