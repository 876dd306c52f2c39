package ch.abacus.android.abainbox.util;

import java.util.UUID;

/**
 * Random (version 4) UUIDs in their normalised form.
 */
public class UuidGeneratorImpl implements UuidGenerator
{
    private final UuidNormalizer m_Normalizer = new UuidNormalizerImpl();

    @Override
    public String generate()
    {
        return m_Normalizer.normalize(UUID.randomUUID().toString());
    }
}
