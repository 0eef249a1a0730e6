package de.drariren.bea.beaToolkit.crypto;

import com.google.common.collect.Maps;
import com.google.errorprone.annotations.Immutable;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;

/**
 * Ein Datei-Format für PKI-Dateien
 */
@Getter
@RequiredArgsConstructor
@Immutable
public enum PkiFileExtension
{
	CRT("crt", null), //
	CER("cer", null), //
	JKS("jks", KeyStoreType.JKS), //
	P12("p12", KeyStoreType.PKCS12), //
	PFX("pfx", KeyStoreType.PKCS12); //

	private static final Map<String, PkiFileExtension> EXTENSION_MAP;

	static
	{
		// uniqueIndex throws on duplicate keys, so two constants with the same lower-cased
		// extension make class initialisation fail.
		EXTENSION_MAP =
				Maps.uniqueIndex(Arrays.asList(PkiFileExtension.values()),
						pfe -> StringUtils.toRootLowerCase(pfe.getFileExtension()));
	}

	/**
	 * Der Dateiendung ohne den Punkt
	 */
	@Nonnull
	private final String fileExtension;

	/**
	 * Null for CRT and CER, which are certificate-only formats and not keystores.
	 */
	@Nullable
	private final KeyStoreType keyStoreType;

	public boolean isKeyStore()
	{
		return keyStoreType != null;
	}

	/**
	 * Ermittelt das passenede enum zu der übergebenen Dateiendung.
	 *
	 * Es wird ein {@link Optional} zurückgegeben, weil es nur eine endliche Teilmenge von Endungen für PKI-Dateien gibt.
	 *
	 * @param extension Endung ohne den Punkt
	 * @return das gefundene enum oder ein leeres {@link Optional}
	 */
	@Nonnull
	public static Optional<PkiFileExtension> byFileExtension(@Nullable final String extension)
	{
		// Matching is case-insensitive through the root locale, so "P12" finds P12. A null or
		// unknown extension gives an empty Optional.
		final String lowerCaseExtension = StringUtils.toRootLowerCase(extension);
		return Optional.ofNullable(EXTENSION_MAP.get(lowerCaseExtension));
	}
}
