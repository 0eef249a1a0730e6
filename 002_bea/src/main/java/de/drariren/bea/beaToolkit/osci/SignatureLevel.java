/*
 * Three signature levels, each holding the short code that getLevel returns, for example no for
 * KeineSignatur.
 */
package de.drariren.bea.beaToolkit.osci;

/**
 *Klasse für die Signatur-Level
 *
 */

public enum SignatureLevel {
    Qualifizier("qu"),Fortgeschritten("ad"),KeineSignatur("no");

    private final String level;

    SignatureLevel(final String level) {
        this.level = level;
    }

    public String getLevel() {
        return level;
    }
}
