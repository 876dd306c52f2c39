package ch.abacus.android.abaclik2.restriction;

import ch.abacus.android.abaclik2.restriction.dto.Restrictions;

/**
 * Applies managed configuration to the app's data (e.g. creates the pre-provisioned accounts).
 */
public interface RestrictionProcessor
{
    void apply(Restrictions restrictions);
}
