// Stand-in for the validation result library's digest algorithm enum (outside library, not served); constants named as in DSS.
package de.brak.bea.validation.dto.v1;

public enum DigestAlgorithm {
    SHA1, SHA224, SHA256, SHA384, SHA512, SHA3_224, SHA3_256, SHA3_384, SHA3_512
}
