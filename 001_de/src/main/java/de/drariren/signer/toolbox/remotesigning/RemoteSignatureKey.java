/*
 * Immutable pairing of an X.509 certificate with the key id used for remote signing.
 */
package de.drariren.signer.toolbox.remotesigning;

import java.security.cert.X509Certificate;

import lombok.Value;

@Value
public class RemoteSignatureKey
{

  X509Certificate certificate;

  String keyId;

}
