/*
 * Wraps the lookup divider layout, whose root is itself a single TextView, so there are no
 * children to search for. bind only checks the root for null and casts it. The resulting binding
 * exposes that same TextView both through getRoot and as mainText.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

public final class DialogLookupDividerBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView mainText;

  private DialogLookupDividerBinding(@NonNull TextView rootView, @NonNull TextView mainText) {
    this.rootView = rootView;
    this.mainText = mainText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLookupDividerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLookupDividerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_lookup_divider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLookupDividerBinding bind(@NonNull View rootView) {
    // With no findViewById here, this null check is the only validation. A non-null root that is
    // not a TextView fails at the cast with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // mainText and the root are the same object, so text set through one shows through the other.
    TextView mainText = (TextView) rootView;

    return new DialogLookupDividerBinding((TextView) rootView, mainText);
  }
}
