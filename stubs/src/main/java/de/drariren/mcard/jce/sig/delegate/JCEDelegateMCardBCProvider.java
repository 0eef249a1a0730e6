// Stand-in for the card library's delegating JCE provider (outside library, not served): a provider under its own name offering BouncyCastle's services.
package de.drariren.mcard.jce.sig.delegate;

import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Provider "JCEDelegateMCardBC" with every service (and alias) of BouncyCastle, which does the work.
 */
public class JCEDelegateMCardBCProvider extends Provider {

    public JCEDelegateMCardBCProvider() {
        super("JCEDelegateMCardBC", "1.0", "BouncyCastle services under a delegate name");
        putAll(new BouncyCastleProvider());
    }
}
