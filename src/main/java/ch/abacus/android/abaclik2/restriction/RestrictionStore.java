package ch.abacus.android.abaclik2.restriction;

import ch.abacus.android.abaclik2.restriction.dto.RestrictedAbaSkyEnvironment;
import ch.abacus.android.abaclik2.restriction.dto.RestrictedAccounts;
import ch.abacus.android.abaclik2.restriction.dto.RestrictedCameraMode;

/**
 * The app's managed configuration (set by an MDM/EMM). Each value is null while it is not managed.
 */
public interface RestrictionStore
{
    /**
     * The preference value of the AbaSky environment: the managed one, else the user's.
     */
    String getAbaSkyEnvironmentPreference();

    /**
     * Whether the external camera app is used: the managed choice, else the user's.
     */
    boolean getCameraModePreference();

    RestrictedAbaSkyEnvironment getAbaSkyEnvironment();

    RestrictedAccounts getAccounts();

    RestrictedCameraMode getCameraMode();
}
