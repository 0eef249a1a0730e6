/*
 * Encrypts bytes with the public key of an X.509 certificate, using the asymmetric transformation
 * named in BeaToolkitContext; HandleCrypto uses it to wrap message and attachment AES keys for a
 * certificate holder.
 */
package de.drariren.bea.beaToolkit.crypto;

import de.drariren.bea.beaToolkit.BeaToolkitContext;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * Klasse zum Durchführen einer RSA-Verschluesselung
 */

public class RSAEncrypter {


	/**
	 * @param message
	 * @param certificate
	 * @return
	 * @throws GeneralSecurityException
	 * @throws UnsupportedEncodingException
	 */
	public static byte[] encrypt(byte[] message, X509Certificate certificate) throws GeneralSecurityException, UnsupportedEncodingException {
		Cipher rsaCipher;
		// A null message becomes the bytes of an empty string in the default encoding, so the
		// cipher encrypts empty input instead of failing on null.
		if(message == null) {
			message = new String("").getBytes(BeaToolkitContext.getInstance().getDefaultEncoding());
		}
		PublicKey pk = certificate.getPublicKey();
		rsaCipher = Cipher.getInstance(BeaToolkitContext.getInstance().getAsymmetricMessageAlgorithmJCEJCA());
		// OAEP uses SHA-256 for both the digest and MGF1
		if(BeaToolkitContext.getInstance().getAsymmetricMessageAlgorithmJCEJCA().equals("RSA/ECB/OAEPPadding")) {
			// PSpecified.DEFAULT gives an empty OAEP label.
			PSource.PSpecified pSource = PSource.PSpecified.DEFAULT;
			MGF1ParameterSpec mgfParameterSpec = new MGF1ParameterSpec("SHA-256");
			OAEPParameterSpec oaepParameters = new OAEPParameterSpec("SHA-256", "MGF1", mgfParameterSpec,pSource);
			rsaCipher.init(Cipher.ENCRYPT_MODE, pk, oaepParameters);
		} else {
			// Any other configured transformation is initialised with the provider's default
			// parameters.
			rsaCipher.init(Cipher.ENCRYPT_MODE, pk);
		}
		// doFinal encrypts in one block, so input longer than the key size minus padding overhead
		// makes it throw.
		return rsaCipher.doFinal(message);
	}
}
