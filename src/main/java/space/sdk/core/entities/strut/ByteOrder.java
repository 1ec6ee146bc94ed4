/*
 * Selects big- or little-endian layout for strut fields and checksums.
 */
package space.sdk.core.entities.strut;

public enum ByteOrder {
    BIG,
    LITTLE
}
