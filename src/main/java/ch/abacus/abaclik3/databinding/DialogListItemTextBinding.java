/*
 * Binds the dialog_list_item_text layout: a RelativeLayout root holding one MaterialButton stored
 * as mainText. inflate creates the view and bind resolves that button by id, throwing with its
 * resource name if it is absent.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

import com.google.android.material.button.MaterialButton;

public final class DialogListItemTextBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialButton mainText;

  private DialogListItemTextBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialButton mainText) {
    this.rootView = rootView;
    this.mainText = mainText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // The RelativeLayout root, the view to place in a list or parent container.
    return rootView;
  }

  @NonNull
  public static DialogListItemTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogListItemTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the item's own root for bind. When attachToParent is true, parent
    // must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.dialog_list_item_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogListItemTextBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.main_text;
      // The field is a MaterialButton, so the layout's main_text view must be a MaterialButton, or
      // the assignment throws ClassCastException.
      MaterialButton mainText = rootView.findViewById(id);
      if (mainText == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a RelativeLayout.
      return new DialogListItemTextBinding((RelativeLayout) rootView, mainText);
    }
    // Only one id is ever tried, so this message always names main_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
