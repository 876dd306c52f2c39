package ch.abacus.android.abainbox.util;

/**
 * Creates the ids under which new items are known on the server.
 */
public interface UuidGenerator
{
    String generate();
}
