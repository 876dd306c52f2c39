/*
 * Reads the app's managed restrictions from the system RestrictionsManager and returns them as
 * typed values. The AbaSky environment and the camera mode are looked up by id, and the accounts
 * entry is parsed as JSON with Gson. Each getter fetches the restrictions Bundle again on every
 * call, so nothing is cached in this class.
 */
package ch.abacus.android.abaclik2.restriction;

import android.content.Context;
import android.content.RestrictionsManager;

import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.restriction.dto.RestrictedAbaSkyEnvironment;
import ch.abacus.android.abaclik2.restriction.dto.RestrictedAccounts;
import ch.abacus.android.abaclik2.restriction.dto.RestrictedCameraMode;

import com.google.common.base.Strings;
import com.google.gson.Gson;

public class RestrictionStoreV21 extends AbstractRestrictionStore
{
    private final Gson gson;
    private final RestrictionsManager restrictions;

    public RestrictionStoreV21(final Context context, final Gson gson, AbaCliKPreferenceManager preferenceManager)
    {
        super(context, preferenceManager);

        this.gson = gson;
        // Looked up once, at construction, and reused by every getter.
        this.restrictions = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
    }

    @Override
    public RestrictedAbaSkyEnvironment getAbaSkyEnvironment()
    {
        String value = restrictions.getApplicationRestrictions().getString(RestrictionType.ABASKY_ENVIRONMENT.id);
        // A missing or empty entry yields null, which AbstractRestrictionStore treats as no
        // restriction, so it falls back to the stored preference.
        return Strings.isNullOrEmpty(value) ? null : RestrictedAbaSkyEnvironment.fromId(value);
    }

    @Override
    public RestrictedAccounts getAccounts()
    {
        String value = restrictions.getApplicationRestrictions().getString(RestrictionType.ACCOUNTS.id);
        // The whole accounts entry is a single JSON string; Gson throws if the JSON is malformed.
        return Strings.isNullOrEmpty(value) ? null : gson.fromJson(value, RestrictedAccounts.class);
    }

    @Override
    public RestrictedCameraMode getCameraMode()
    {
        String value = restrictions.getApplicationRestrictions().getString(RestrictionType.CAMERA_MODE.id);
        return Strings.isNullOrEmpty(value) ? null : RestrictedCameraMode.fromId(value);
    }
}
