/*
 * Wraps the zone row header layout, whose root is itself a single TextView, so the binding needs
 * no child lookups. inflate builds the view and passes it to bind, which casts it. The same view
 * is then exposed both through getRoot() and as labelText.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

import java.util.Objects;

public final class ZoneRowHeaderBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView labelText;

  private ZoneRowHeaderBinding(@NonNull TextView rootView, @NonNull TextView labelText) {
    this.rootView = rootView;
    this.labelText = labelText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ZoneRowHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ZoneRowHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.zone_row_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ZoneRowHeaderBinding bind(@NonNull View rootView) {
    // This bind has no missing-id path. A null root fails here with the message rootView, and a
    // root that is not a TextView fails at the cast below.
    Objects.requireNonNull(rootView, "rootView");
    TextView labelText = (TextView) rootView;
    return new ZoneRowHeaderBinding((TextView) rootView, labelText);
  }
}
