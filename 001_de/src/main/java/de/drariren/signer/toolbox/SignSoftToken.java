/*
 * Signs with a ContentSigner and certificate held in memory. Each call reads all content bytes,
 * builds a new Pkcs7Tool from them with the certificate and signer, and returns its PKCS#7 output
 * as a byte stream. No state is kept between calls, so reset has nothing to do.
 */
package de.drariren.signer.toolbox;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.X509Certificate;

import org.bouncycastle.operator.ContentSigner;

public class SignSoftToken extends AbstractSign {

    private final ContentSigner signer;

    private final X509Certificate certificate;

    public SignSoftToken(final ContentSigner signer, final X509Certificate certificate) {
        this.signer = signer;
        this.certificate = certificate;
    }

    @Override
    public InputStream signQualifiedCAdES(final InputStream toBeSignedContentStream) throws Exception {
        // The input is read to its end but not closed here.
        byte[] data = toBeSignedContentStream.readAllBytes();
        Pkcs7Tool pkcs7Tool = new Pkcs7Tool(data, getCertificate(), getSigner());
        byte[] signature = pkcs7Tool.createPkcs7();
        return new ByteArrayInputStream(signature);
    }

    @Override
    public void quit() {
        dispose();
    }

    @Override
    public X509Certificate signingCertificate() {
        return certificate;
    }

    @Override
    public void reset() {
        // nothing to do here
    }

    public ContentSigner getSigner() {
        return signer;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

}
