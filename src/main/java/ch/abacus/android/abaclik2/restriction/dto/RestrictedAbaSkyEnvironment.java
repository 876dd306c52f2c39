/*
 * Maps a managed environment id to its constant through fromId, and each constant to its
 * preference value text through a string resource.
 */
package ch.abacus.android.abaclik2.restriction.dto;

import android.content.Context;

import ch.abacus.android.abaclik2.R;

/**
 * The managed AbaSky environment; each maps to a value of the environment preference.
 */
public enum RestrictedAbaSkyEnvironment
{
    DEV("dev", R.string.pref_value_abasky_environment_dev),
    INT("int", R.string.pref_value_abasky_environment_int),
    MOCK("mock", R.string.pref_value_abasky_environment_mock),
    PROD("prod", R.string.pref_value_abasky_environment_prod);

    public final String id;
    /**
     * This is a string resource id, resolved only in toPreference because resolving it needs a
     * Context.
     */
    private final int preferenceValue;

    RestrictedAbaSkyEnvironment(String id, int preferenceValue)
    {
        this.id = id;
        this.preferenceValue = preferenceValue;
    }

    /**
     * Null for an unknown id.
     */
    public static RestrictedAbaSkyEnvironment fromId(String id)
    {
        // A linear, case-sensitive search: "prod" gives PROD, while "PROD" or a null id matches
        // nothing and returns null.
        for (RestrictedAbaSkyEnvironment value : values()) {
            if (value.id.equals(id)) {
                return value;
            }
        }
        return null;
    }

    public String toPreference(Context context)
    {
        // Resolves the resource text through the given Context.
        return context.getString(preferenceValue);
    }
}
