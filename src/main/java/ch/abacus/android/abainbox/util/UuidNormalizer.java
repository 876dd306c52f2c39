package ch.abacus.android.abainbox.util;

/**
 * Brings a UUID into the one textual form the app stores and compares.
 */
public interface UuidNormalizer
{
    String normalize(String uuid);
}
