/*
 * Binds the api_info_row layout, a LinearLayout root with five TextViews and one IconView, to
 * final fields. inflate builds the tree from R.layout.api_info_row and calls bind, which looks up
 * the six children by ID in a fixed order. If any lookup comes back null, bind throws a
 * NullPointerException whose message is the full resource name of that first missing ID. Otherwise
 * the root is cast to LinearLayout and the binding is built.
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

public final class ApiInfoRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView nameText;

  /**
   * IconView comes from ch.abacus.android.lib.widget, so the view under R.id.status_icon must be
   * of that class when bind looks it up.
   */
  @NonNull
  public final IconView statusIcon;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView urlText;

  @NonNull
  public final TextView versionText;

  private ApiInfoRowBinding(@NonNull LinearLayout rootView, @NonNull TextView descriptionText,
      @NonNull TextView nameText, @NonNull IconView statusIcon, @NonNull TextView titleText,
      @NonNull TextView urlText, @NonNull TextView versionText) {
    this.rootView = rootView;
    this.descriptionText = descriptionText;
    this.nameText = nameText;
    this.statusIcon = statusIcon;
    this.titleText = titleText;
    this.urlText = urlText;
    this.versionText = versionText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ApiInfoRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ApiInfoRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Root layout params are taken from parent when one is given; attachToParent true calls
    // parent.addView and so needs a non-null parent.
    View root = inflater.inflate(R.layout.api_info_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ApiInfoRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Order matters for the error: with description_text present and name_text missing, id stops
      // at R.id.name_text and the four later lookups are skipped.
      id = R.id.description_text;
      TextView descriptionText = rootView.findViewById(id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.name_text;
      TextView nameText = rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.status_icon;
      // A view under this ID that is not an IconView fails with ClassCastException, not with the
      // missing-ID error.
      IconView statusIcon = rootView.findViewById(id);
      if (statusIcon == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.url_text;
      TextView urlText = rootView.findViewById(id);
      if (urlText == null) {
        break missingId;
      }

      id = R.id.version_text;
      TextView versionText = rootView.findViewById(id);
      if (versionText == null) {
        break missingId;
      }

      return new ApiInfoRowBinding((LinearLayout) rootView, descriptionText, nameText, statusIcon,
          titleText, urlText, versionText);
    }
    // Reached only by a break, with id naming the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
