/*
 * Names the two key store formats; each constant carries the identifier string exposed through its
 * generated getter.
 */
package de.drariren.bea.beaToolkit.crypto;

import com.google.errorprone.annotations.Immutable;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Ein Datei-Format für PKI-Dateien
 */
@Getter
@RequiredArgsConstructor
@Immutable
public enum KeyStoreType
{
	PKCS12("PKCS12"), //
	JKS("JKS");

	private final String identifier;
}
