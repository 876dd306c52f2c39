/*
 * Binds the api_group_header layout, whose root LinearLayout is itself exposed as itemHeader next
 * to a label TextView. inflate builds the tree and calls bind. bind casts the root and looks up
 * the label by ID, throwing a NullPointerException naming label_text when that view is absent.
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

public final class ApiGroupHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView: bind takes it from the root itself instead of searching for a child.
   */
  @NonNull
  public final LinearLayout itemHeader;

  @NonNull
  public final TextView labelText;

  private ApiGroupHeaderBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout itemHeader,
      @NonNull TextView labelText) {
    this.rootView = rootView;
    this.itemHeader = itemHeader;
    this.labelText = labelText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ApiGroupHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ApiGroupHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.api_group_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ApiGroupHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // No lookup and no id assignment here, so this step cannot break out; a root that is not a
      // LinearLayout throws ClassCastException before any lookup.
      LinearLayout itemHeader = (LinearLayout) rootView;

      id = R.id.label_text;
      TextView labelText = rootView.findViewById(id);
      if (labelText == null) {
        break missingId;
      }

      return new ApiGroupHeaderBinding((LinearLayout) rootView, itemHeader, labelText);
    }
    // Only label_text can reach here, because it is the sole ID this block assigns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
