/*
 * Wraps the view tree inflated from R.layout.trip_preferences_activity and exposes its one
 * required child, the LinearLayout with id preferences_view_container, as a typed field. Both
 * inflate overloads end in bind, and bind can also be called on a tree the caller already holds.
 * bind looks the child up and throws if it is absent. Otherwise it casts the root to
 * NestedScrollCoordinatorLayout and builds the binding around it.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.NestedScrollCoordinatorLayout;

public final class TripPreferencesActivityBinding implements ViewBinding {
    @NonNull
    private final NestedScrollCoordinatorLayout rootView;

    @NonNull
    public final LinearLayout preferencesViewContainer;

    private TripPreferencesActivityBinding(@NonNull NestedScrollCoordinatorLayout rootView,
                                           @NonNull LinearLayout preferencesViewContainer) {
        this.rootView = rootView;
        this.preferencesViewContainer = preferencesViewContainer;
    }

    @Override
    @NonNull
    public NestedScrollCoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TripPreferencesActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TripPreferencesActivityBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent goes to the inflater with attachToRoot false, so its layout params are
        // applied to the new root while attaching is done separately below. When attachToParent is
        // true the parent must not be null, or addView throws a NullPointerException.
        View root = inflater.inflate(R.layout.trip_preferences_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TripPreferencesActivityBinding bind(@NonNull View rootView) {

        int id;
        // On a failed lookup, the break skips the return and leaves id holding the id that was not
        // found, which the code after the block turns into the error message.
        missingId:
        {
            id = R.id.preferences_view_container;
            LinearLayout preferencesViewContainer = rootView.findViewById(id);
            if (preferencesViewContainer == null) {
                break missingId;
            }

            // The cast runs only after the child was found, so a root of another type fails with
            // ClassCastException instead of the missing-view error.
            return new TripPreferencesActivityBinding((NestedScrollCoordinatorLayout) rootView,
                    preferencesViewContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
