/*
 * A value set through managed restrictions takes precedence over the user's stored preference.
 * When the subclass reports no restricted value by returning null, the preference stored under the
 * matching key is returned instead. Subclasses supply the restricted values through
 * getAbaSkyEnvironment and getCameraMode.
 */
package ch.abacus.android.abaclik2.restriction;

import android.content.Context;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.restriction.dto.RestrictedAbaSkyEnvironment;
import ch.abacus.android.abaclik2.restriction.dto.RestrictedCameraMode;

/**
 * Abstract base implementation of {@link RestrictionStore} using utility methods to
 * convert restricted values to personalized preferences.
 */
public abstract class AbstractRestrictionStore implements RestrictionStore
{
    private final Context context;
    private final AbaCliKPreferenceManager preferenceManager;

    public AbstractRestrictionStore(final Context context, final AbaCliKPreferenceManager preferenceManager)
    {
        this.context = context;
        this.preferenceManager = preferenceManager;
    }

    @Override
    public String getAbaSkyEnvironmentPreference()
    {
        RestrictedAbaSkyEnvironment abaSkyEnvironment = getAbaSkyEnvironment();
        // A restricted environment is turned into its preference string by toPreference, which
        // needs the context.
        return abaSkyEnvironment == null ?
                preferenceManager.getString(R.string.pref_key_abasky_environment) :
                abaSkyEnvironment.toPreference(context);
    }

    @Override
    public boolean getCameraModePreference()
    {
        RestrictedCameraMode cameraMode = getCameraMode();
        // A restricted camera mode overrides the stored external-camera flag through its own
        // toPreference result.
        return cameraMode == null ?
                preferenceManager.getBoolean(R.string.pref_key_use_external_camera_app) :
                cameraMode.toPreference();
    }
}
