package ch.abacus.android.abaclik2.restriction.dto;

import java.util.HashMap;
import java.util.List;

/**
 * The managed configuration a {@link ch.abacus.android.abaclik2.restriction.RestrictionProcessor}
 * applies. Accounts are keyed by the devices they are meant for ("*" for all, "android_id").
 */
public class Restrictions
{
    public HashMap<String, List<RestrictedAccount>> accounts;
}
