/*
 * Normalises UUID text by trimming it and dropping braces. A bare 32-character string without
 * dashes gets dashes inserted in the 8-4-4-4-12 grouping before UUID parses and reprints it.
 */
package ch.abacus.android.abainbox.util;

import java.util.Locale;
import java.util.UUID;

/**
 * Lower case with dashes; braces and missing dashes are accepted. Null stays null.
 */
public class UuidNormalizerImpl implements UuidNormalizer
{
    @Override
    public String normalize(String uuid)
    {
        if (uuid == null)
        {
            return null;
        }
        String s = uuid.trim().replace("{", "").replace("}", "");
        if (s.length() == 32 && s.indexOf('-') < 0)
        {
            s = s.substring(0, 8) + '-' + s.substring(8, 12) + '-' + s.substring(12, 16) + '-' + s.substring(16, 20) + '-' + s.substring(20);
        }
        // Text that UUID cannot read throws IllegalArgumentException.
        return UUID.fromString(s).toString().toLowerCase(Locale.ROOT);
    }
}
