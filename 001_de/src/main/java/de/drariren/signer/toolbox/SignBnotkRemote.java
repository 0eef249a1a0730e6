/*
 * Adapts remote signers to AbstractSign. create authenticates once with the given configuration
 * and keystore and returns one instance for each signer the authentication yields.
 * signQualifiedCAdES reads the whole content into memory and returns the PKCS#7 bytes from that
 * signer's tool.
 */
package de.drariren.signer.toolbox;

import de.brak.bea.application.dto.rest.RemoteSigningBnotkDTO;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.Getter;

public class SignBnotkRemote extends AbstractSign {

    private final BnotkSigner signer;

    @Getter
    private Pkcs7Tool pkcs7Tool;

    private SignBnotkRemote(final BnotkSigner signer) {
        this.signer = signer;
    }

    /**
     * A null config or keystore fails at once with NullPointerException, before any
     * authentication.
     */
    public static List<SignBnotkRemote> create(final RemoteSigningBnotkDTO config, final KeyStore keystore) {
        Objects.requireNonNull(config);
        Objects.requireNonNull(keystore);
        BnotkAuthenticator authenticator = new BnotkAuthenticator(config, keystore);
        return authenticator.authenticate().stream().map(SignBnotkRemote::new).collect(Collectors.toList());
    }

    @Override
    public InputStream signQualifiedCAdES(final InputStream toBeSignedContentStream) throws Exception {
        // The input is read to its end but not closed here.
        byte[] data = toBeSignedContentStream.readAllBytes();
        // The tool from the latest call replaces the earlier one and stays readable through the
        // Lombok getter.
        pkcs7Tool = signer.createPkcs7Tool(data);
        byte[] signature = pkcs7Tool.createPkcs7();
        return new ByteArrayInputStream(signature);
    }

    @Override
    public void quit() {
        dispose();
    }

    @Override
    public X509Certificate signingCertificate() {
        return signer != null && signer.getSigningKey() != null ? signer.getSigningKey().getCertificate() : null;
    }

    @Override
    public void reset() {
        // nothing to do here
    }

    public BnotkSigner getSigner() {
        return signer;
    }

}
