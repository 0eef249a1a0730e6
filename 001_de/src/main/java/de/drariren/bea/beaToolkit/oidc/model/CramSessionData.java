package de.drariren.bea.beaToolkit.oidc.model;

import java.security.cert.X509Certificate;

/**
 * Contains necessary information for a CRAM authentication session
 * initiated with an IdP-Server.
 *
 */
public record CramSessionData(String cramSessionId, X509Certificate certificate) { }
