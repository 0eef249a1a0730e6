/*
 * Produces detached CMS signatures with a private key held on a card, reached through
 * OCFPrivateKey. The constructor opens a card-service transaction that stays open until reset or
 * quit ends it, and beginTransaction and endTransaction share the flag the card service returned.
 * signQualifiedCAdES looks up the key's recommended signature algorithm and wraps key and
 * algorithm in a content signer. signCMS then streams the content through a Bouncy Castle
 * generator into a temporary .p7s file, and the caller gets a stream over that file that deletes
 * it when closed.
 */
package de.drariren.signer.toolbox;

import de.dalrefen.basecard.common.crypto.Algorithm;
import de.dalrefen.basecard.common.crypto.CardExecutionParameterSpec;
import de.dalrefen.basecard.common.crypto.UsageRelated;
import de.dalrefen.gov2.jca_provider.OCFPrivateKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedDataStreamGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.OperatorStreamException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Store;

/**
 * Signing CMS messages using Bnotk.
 */
public class SignBnotk extends AbstractSign {

    private final Logger log = LogManager.getLogger(getClass().getName());

    /**
     * May be null. The transaction methods, reset and signingCertificate then do nothing or return
     * null, and signing fails with IllegalAccessException.
     */
    private final OCFPrivateKey key;

    /**
     * Constructor.
     *
     * @param key
     *            The private key to be used for the signature.
     */
    public SignBnotk(final OCFPrivateKey key) {
        this.key = key;
        // The transaction started here ends only when reset or quit calls endTransaction.
        beginTransaction();
    }

    /**
     * Synchronized, so calls on one instance run one at a time against the card. The algorithm
     * name and certificate are read from the key again on every call.
     */
    @Override
    public synchronized InputStream signQualifiedCAdES(final InputStream toBeSignedContentStream) throws Exception {

        if (key == null) {
            throw new IllegalAccessException("key is null");
        }

        PrivateKey signerKey = key;
        Certificate[] signerCertChain = getSignerCertChain(key);
        String signatureAlgorithm = getAlgorithm(key);

        ContentSigner contentSigner = new BnotkContentSigner(signerKey, signatureAlgorithm, "OCF");

        // The signature is written to a temporary file, and the returned stream reads that file
        // and deletes it on close.
        File file = signCMS(toBeSignedContentStream, contentSigner, signerCertChain);
        // Anonymous subclass whose close closes the file first, with the finally deleting it even
        // if that close throws. A caller that never closes the stream leaves the temporary file on
        // disk.
        return new FileInputStream(file) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    file.delete();
                }
            }
        };
    }

    /**
     * Takes the name from the card parameter spec of the key's recommended signature algorithm,
     * and the content signer is built with this name.
     */
    private String getAlgorithm(final OCFPrivateKey pKey) {
        Algorithm<OCFPrivateKey, ?> recommendedAlgorithm = pKey.getRecommendedAlgorithm(UsageRelated.Usage.SIGNATURE);
        CardExecutionParameterSpec algorithmParameterSpec = recommendedAlgorithm.getAlgorithmParameterSpec();
        String algorithmName = algorithmParameterSpec.getAlgorithmName();

        log.info("algorithmName: " + algorithmName);

        return algorithmName;
    }

    /**
     * Starts a transaction on the card service of the key and remembers
     * whether it was started.
     */
    protected void beginTransaction() {
            if (key != null) {
                // The card service's result is kept so endTransaction can hand it back.
                transactionStarted = key.getCardService().beginTransaction();
            }

    }

    /**
     * Passes the saved flag back to the card service. The finally clears it even when ending
     * fails, so a second call passes false.
     */
    protected void endTransaction() {
            if (key != null) {
                try {
                key.getCardService().endTransaction(transactionStarted);
                } finally {
                    transactionStarted = false;
                }
            }

    }

    @Override
    public void reset() {
        log.info("");
        if (key == null) {
            return;
        }
        // Ends the transaction opened in the constructor; no new one is begun here.
        endTransaction();
    }

    @Override
    public void quit() {
        log.info("");
        endTransaction();
        dispose();
    }

    @Override
    public X509Certificate signingCertificate() {
        return key != null ? key.getOCFCertificatInfo().getX509Certificate() : null;
    }

    /**
     * @param key
     *            the signer key
     * @return a chain holding only the certificate of the key
     */
    protected Certificate[] getSignerCertChain(final OCFPrivateKey key) {
        return new Certificate[] {key.getOCFCertificatInfo().getX509Certificate()};
    }

    /**
     * The content is digested and signed but not written to the file, so the output is a detached
     * signature.
     */
    private File signCMS(InputStream toBeSignedContentStream,
                             final ContentSigner contentSigner,
                             final Certificate... signerCertChain)
            throws OperatorCreationException,
            CertificateEncodingException, CMSException, IOException,
            InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException {

        CMSSignedDataStreamGenerator sdsGen = new CMSSignedDataStreamGenerator();
        JcaDigestCalculatorProviderBuilder digestCalculatorProvider = new JcaDigestCalculatorProviderBuilder();

        JcaSignerInfoGeneratorBuilder signerInfoGenerator = new JcaSignerInfoGeneratorBuilder(digestCalculatorProvider.build());
        addSigningCertificateV2(signerInfoGenerator, signerCertChain);
        // The first chain entry becomes the signer identity, so the chain must be non-empty with
        // the signer certificate at index 0. From getSignerCertChain it holds exactly that one
        // certificate.
        sdsGen.addSignerInfoGenerator(signerInfoGenerator.build(contentSigner, (X509Certificate) signerCertChain[0]));

        // Every chain certificate is embedded in the output next to the signature.
        Store certs = new JcaCertStore(Collections.unmodifiableList(Arrays.asList(signerCertChain)));
        sdsGen.addCertificates(certs);

        File signedFile = File.createTempFile("signedFile", ".p7s");
        // The file is deleted if writing fails; otherwise the stream returned to the caller
        // deletes it on close.
        try {
            try(FileOutputStream fos = new FileOutputStream(signedFile);) {
                // false disables encapsulation of the content. The generator digests whatever is
                // written to signedContent.
                OutputStream signedContent = sdsGen.open(fos, false);
                // The input is closed here, though handleContent already closes it as well.
                try(InputStream is = toBeSignedContentStream) {
                    Utilities.handleContent(is, signedContent);
                }
                // Closing signedContent writes the signer info and signature, so it has to happen
                // while fos is still open.
                signedContent.close();
            }
        } catch (Throwable t) {
            // Catching Throwable removes the partial file on any failure, errors included. Precise
            // rethrow lets throw t pass only the checked exceptions declared above.
            signedFile.delete();
            throw t;
        }
        return signedFile;
    }

    /**
     * Adapter that feeds every written byte into a JCA Signature, which must already be
     * initialized for signing. SignatureException is wrapped in OperatorStreamException, an
     * IOException, to fit the OutputStream contract.
     */
    static class SignatureOutputStream extends OutputStream {

        private Signature sig;

        SignatureOutputStream(Signature sig) {
            this.sig = sig;
        }

        @Override
        public void write(byte[] bytes, int off, int len) throws IOException {
            try {
                sig.update(bytes, off, len);
            } catch (SignatureException e) {
                throw new OperatorStreamException("exception in content signer: " + e.getMessage(), e);
            }
        }

        @Override
        public void write(byte[] bytes) throws IOException {
            try {
                sig.update(bytes);
            } catch (SignatureException e) {
                throw new OperatorStreamException("exception in content signer: " + e.getMessage(), e);
            }
        }

        @Override
        public void write(int b) throws IOException {
            try {
                // Only the low eight bits of b are used, as OutputStream.write(int) defines.
                sig.update((byte)b);
            } catch (SignatureException e) {
                throw new OperatorStreamException("exception in content signer: " + e.getMessage(), e);
            }
        }

        /**
         * Signature.sign resets the object, so bytes written after this call start a new
         * signature.
         */
        byte[] getSignature() throws SignatureException {
            return sig.sign();
        }
    }
}
