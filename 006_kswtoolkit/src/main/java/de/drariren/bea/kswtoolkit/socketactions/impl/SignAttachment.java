/*
 * Decrypts the attachment the payload names, lets the user choose a signing certificate in a
 * dialog, and writes a qualified CAdES signature of the decrypted file to a sibling .p7s file.
 * executeAction drives the whole path. Its catch blocks turn failures inside the try into a
 * KSWToolkitException with an error code, and throwSignatureException handles the card and PIN
 * causes. The returned list holds at most one file, and it is empty when the dialog is not
 * confirmed.
 */
package de.drariren.bea.kswtoolkit.socketactions.impl;

import de.dalrefen.gov2.jca_provider.OCFPrivateKey;
import de.dalrefen.gov2.jca_provider.SignatureNotYetInitializedException;
import de.dalrefen.gov2.jca_provider.SignaturePINInputCancelledException;
import de.dalrefen.gov2.jca_provider.SignatureRetryCounterExpiredException;
import de.dalrefen.gov2.jca_provider.SignatureWrongPINException;
import de.drariren.bea.beaToolkit.cache.AttachmentCacheException;
import de.drariren.bea.beaToolkit.certificateCache.CalledFromActionEnum;
import de.drariren.bea.beaToolkit.crypto.LocalCryptoInformation;
import de.drariren.bea.beaToolkit.exceptions.BeaAttachmentHashException;
import de.drariren.bea.beaToolkit.ui.DialogResult;
import de.drariren.bea.beaToolkit.ui.dialog.SignDialog;
import de.drariren.bea.kswtoolkit.KSWToolkit;
import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitErrorCode;
import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitException;
import de.drariren.bea.kswtoolkit.payload.AttachmentPayload;
import de.drariren.bea.kswtoolkit.socketactions.KSWAction;
import de.drariren.signer.toolbox.Sign;
import de.drariren.signer.toolbox.SignBnotk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SignAttachment extends KSWAction<AttachmentPayload, List<File>> {

  /**
   * Appended to the full file name, so the signature name keeps the original extension.
   */
  private static final String P7S = ".p7s";

  private static final Logger LOG = LogManager.getLogger(SignAttachment.class);

  /**
   * Returns AttachmentPayload.class.
   */
  @Override
  protected Class<? extends AttachmentPayload> getPayloadClass() {
    return AttachmentPayload.class;
  }

  /**
   * decrypts the attachment and creates a signature file next to the decrypted file.
   *
   * @return the signature files to be sent back to the law firm software. Empty if the user cancelled the action.
   * @throws KSWToolkitException
   *           if this action throws an exception, an error message will be sent to the law firm software.
   */
  @Override
  public List<File> executeAction() throws KSWToolkitException {
    // This runs before the try, so anything thrown while decrypting is not mapped by the catch
    // blocks below.
    File fileToSign = KSWToolkit.getInstance().decryptAttachment(this.payload);

    List<File> signedFiles = new ArrayList<>();

    try {
      // Öffnet den Signaturdialog zur Auswahl des Signaturzertifikates
      SignDialog dialog = new SignDialog(CalledFromActionEnum.SIGN_MESSAGE);
      DialogResult result = dialog.showDialog();

      LocalCryptoInformation cryptoInformation = null;
      // Any reason other than CMD_OK leaves cryptoInformation null, which skips signing and
      // returns the empty list.
      if (result.getReason() == DialogResult.Reason.CMD_OK) {
        cryptoInformation = (LocalCryptoInformation)result.getResult();
      }

      Sign sign = null;
      if (cryptoInformation != null) {
        // The key is looked up by the alias chosen in the dialog, with a null password. If the
        // stored key is not an OCFPrivateKey, the cast throws ClassCastException, which has no
        // cause and so ends as UNKNOWN_EXCEPTION.
        sign = new SignBnotk((OCFPrivateKey)cryptoInformation.getCipherWorker().getKeyStore()
                                                             .getKey(cryptoInformation.getSignAlias(), null));
        InputStream signQualifiedCAdES = null;
        // The file stream is closed first, and quit sits in finally so the signer is released even
        // when signing throws.
        try (InputStream fileIn = new FileInputStream(fileToSign)) {
          signQualifiedCAdES = sign.signQualifiedCAdES(fileIn);
        }
        finally {
          sign.quit();
        }
        // For a decrypted file brief.pdf, the signature becomes brief.pdf.p7s in the same
        // directory, and an existing file of that name is overwritten by the copy.
        File signatur = new File(fileToSign.getParentFile(), fileToSign.getName() + P7S);
        FileUtils.copyInputStreamToFile(signQualifiedCAdES, signatur);
        signedFiles.add(signatur);
      }

      return signedFiles;
    }
    catch (IOException e) {
      // I/O errors while reading the file or writing the signature are reported as a signing
      // failure.
      LOG.error("Anhang konnte nicht signiert werden.", e);
      throw new KSWToolkitException(KSWToolkitErrorCode.SIGN_ATTACHMENT_EXCEPTION);
    }
    catch (BeaAttachmentHashException | AttachmentCacheException | UnrecoverableKeyException | KeyStoreException
      | NoSuchAlgorithmException e) {
      // These key store exceptions are subclasses of GeneralSecurityException, so Java requires
      // this clause to come before the broader one below.
      LOG.error(KSWToolkitErrorCode.WRONG_ATTACHMENT_HASH.getErrorMessage(), e);
      throw new KSWToolkitException(KSWToolkitErrorCode.WRONG_ATTACHMENT_HASH);
    }
    catch (GeneralSecurityException | URISyntaxException e) {
      LOG.error(KSWToolkitErrorCode.SIGN_ATTACHMENT_EXCEPTION.getErrorMessage(), e);
      throw new KSWToolkitException(KSWToolkitErrorCode.SIGN_ATTACHMENT_EXCEPTION);
    }
    catch (Exception e) {
      // Only the direct cause is inspected, so a PIN or card exception nested deeper falls through
      // to UNKNOWN_EXCEPTION. Each matching branch throws, so the code after the chain runs only
      // when none matched.
      if (e.getCause() instanceof SignatureWrongPINException) {
        throwSignatureException(KSWToolkitErrorCode.SIGN_ATTACHMENT_WRONG_PIN_EXCEPTION, e);
      }
      else if (e.getCause() instanceof SignatureNotYetInitializedException) {
        throwSignatureException(KSWToolkitErrorCode.SIGN_ATTACHMENT_ACTION_THROW_ERROR_CARD_NOT_INITIALIZED_MSG, e);
      }
      else if (e.getCause() instanceof SignatureRetryCounterExpiredException) {
        throwSignatureException(KSWToolkitErrorCode.SIGN_ATTACHMENT_ACTION_THROW_ERROR_CARD_COUNTER_EXPIRED_MSG, e);
      }
      else if (e.getCause() instanceof SignaturePINInputCancelledException) {
        throwSignatureException(KSWToolkitErrorCode.SIGN_ATTACHMENT_ACTION_THROW_ERROR_CANCELLED_MSG, e);
      }

      LOG.error(KSWToolkitErrorCode.UNKNOWN_EXCEPTION.getErrorMessage(), e);
      throw new KSWToolkitException(KSWToolkitErrorCode.UNKNOWN_EXCEPTION);
    }
  }

  /**
   * Always throws. It logs the error, then chains the original exception as cause, so the card or
   * PIN failure stays in the stack trace.
   */
  private void throwSignatureException(KSWToolkitErrorCode error, Exception cause) throws KSWToolkitException {
    LOG.error(error.getErrorMessage(), cause);
    KSWToolkitException ex = new KSWToolkitException(error);
    ex.initCause(cause);
    throw ex;
  }

}
