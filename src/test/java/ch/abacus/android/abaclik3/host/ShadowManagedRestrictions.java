package ch.abacus.android.abaclik3.host;

import android.content.RestrictionsManager;
import android.os.Bundle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowRestrictionsManager;

/**
 * Host side (Robolectric): the managed configuration of the app. A device without one answers an empty bundle,
 * where Robolectric answers null until a test sets restrictions. Registered in robolectric.properties.
 */
@Implements(RestrictionsManager.class)
public class ShadowManagedRestrictions extends ShadowRestrictionsManager {

    @Implementation
    @Override
    protected Bundle getApplicationRestrictions() {
        Bundle restrictions = super.getApplicationRestrictions();
        return restrictions != null ? restrictions : new Bundle();
    }
}
