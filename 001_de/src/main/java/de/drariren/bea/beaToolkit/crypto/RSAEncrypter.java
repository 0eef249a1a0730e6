/*
 * Encrypts bytes with a certificate's public key, using the asymmetric cipher name held in the
 * toolkit context; only the exact name "RSA/ECB/OAEPPadding" gets explicit parameters.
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

public class RSAEncrypter
{

	private RSAEncrypter()
	{
		// Never called
	}


	public static byte[] encrypt(byte[] messageToEncrypt, X509Certificate certificate)
			throws GeneralSecurityException, UnsupportedEncodingException
	{
		
		// Null input is replaced by an encoded empty string, so doFinal receives an array rather
		// than null.
		if (messageToEncrypt == null) {
			messageToEncrypt = "".getBytes(BeaToolkitContext.getInstance().getDefaultEncoding());
		}

		final PublicKey pk = certificate.getPublicKey();

		// check encryption algorithm
		Cipher rsaCipher = Cipher.getInstance(BeaToolkitContext.getInstance().getAsymmetricMessageAlgorithmJCEJCA());
		if (BeaToolkitContext.getInstance().getAsymmetricMessageAlgorithmJCEJCA().equals(
				"RSA/ECB/OAEPPadding"))
		{
			// The OAEP digest and the MGF1 digest are both fixed to SHA-256; without these
			// parameters init would use the provider's defaults.
			final PSource.PSpecified pSource = PSource.PSpecified.DEFAULT;
			final MGF1ParameterSpec mgfParameterSpec = new MGF1ParameterSpec("SHA-256");
			final OAEPParameterSpec oaepParameters =
					new OAEPParameterSpec("SHA-256", "MGF1", mgfParameterSpec, pSource);
			rsaCipher.init(Cipher.ENCRYPT_MODE, pk, oaepParameters);

		}
		else
		{
			rsaCipher.init(Cipher.ENCRYPT_MODE, pk);
		}

		return rsaCipher.doFinal(messageToEncrypt);
	}
}
