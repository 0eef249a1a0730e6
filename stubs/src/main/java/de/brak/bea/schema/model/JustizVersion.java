// Stand-in for the XJustiz schema library's version enum (outside library, not served): the supported XJustiz versions.
package de.brak.bea.schema.model;

public enum JustizVersion {
    V362("3.6.2");

    public static final JustizVersion MAX_JUSTIZ_VERSION = V362;

    private final String semver;

    JustizVersion(String semver) {
        this.semver = semver;
    }

    /**
     * @throws IllegalArgumentException for a null, unparseable or unsupported version
     */
    public static JustizVersion fromSemver(String semver) {
        if (semver == null || !semver.trim().matches("\\d+(\\.\\d+){2}")) {
            throw new IllegalArgumentException("Not a semantic version: " + semver);
        }
        for (JustizVersion version : values()) {
            if (version.semver.equals(semver.trim())) {
                return version;
            }
        }
        throw new IllegalArgumentException("Unsupported XJustiz version: " + semver);
    }
}
