package ch.abacus.android.abainbox.util;

/**
 * Configuration properties of the inbox handler, stored under "configurationProperties" of an account.
 */
public enum ConfigurationProperty
{
    handlerEssActive;

    public final String id = name();

    public Object convert(String value, Object defaultValue)
    {
        return value == null ? defaultValue : Boolean.valueOf(value);
    }
}
