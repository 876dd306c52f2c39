/*
 * Wraps the enumerator_row_header layout, a LinearLayout root holding a header container, a label
 * and a summary icon. Both inflate overloads end in bind, which resolves the three children by ID
 * and throws an exception naming the first one it cannot find.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconView;

public final class EnumeratorRowHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout enumeratorHeader;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final IconView summaryIcon;

  private EnumeratorRowHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout enumeratorHeader, @NonNull TextView labelText,
      @NonNull IconView summaryIcon) {
    this.rootView = rootView;
    this.enumeratorHeader = enumeratorHeader;
    this.labelText = labelText;
    this.summaryIcon = summaryIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EnumeratorRowHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EnumeratorRowHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params, and attaching happens below; attachToParent true
    // with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.enumerator_row_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnumeratorRowHeaderBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be reported by name.
    int id;
    // Lookups run in field order, and the first null breaks out with id still set to that view's
    // ID. For example, if the other two are found, the message names summaryIcon.
    missingId: {
      id = R.id.enumerator_header;
      LinearLayout enumeratorHeader = rootView.findViewById(id);
      if (enumeratorHeader == null) {
        break missingId;
      }

      id = R.id.label_text;
      TextView labelText = rootView.findViewById(id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.summaryIcon;
      IconView summaryIcon = rootView.findViewById(id);
      if (summaryIcon == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; otherwise ClassCastException is
      // thrown even though all lookups succeeded.
      return new EnumeratorRowHeaderBinding((LinearLayout) rootView, enumeratorHeader, labelText,
          summaryIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
