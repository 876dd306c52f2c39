/*
 * Wraps the four views of one account property row, a key text, a label text, a type icon and a
 * value text, all found by id under a LinearLayout root. inflate builds R.layout.account_property
 * and hands it to bind. bind fills the fields only when all four ids are present; otherwise it
 * throws and names the first absent one, in the order key, label, type icon, value.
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

public final class AccountPropertyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView keyText;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final IconView typeIcon;

  @NonNull
  public final TextView valueText;

  private AccountPropertyBinding(@NonNull LinearLayout rootView, @NonNull TextView keyText,
      @NonNull TextView labelText, @NonNull IconView typeIcon, @NonNull TextView valueText) {
    this.rootView = rootView;
    this.keyText = keyText;
    this.labelText = labelText;
    this.typeIcon = typeIcon;
    this.valueText = valueText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountPropertyBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout_ attributes from the XML are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountPropertyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.account_property, parent, false);
    // A true attachToParent needs a non-null parent, and the row is added before bind runs, so it
    // stays attached even if bind throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountPropertyBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.key_text;
      TextView keyText = rootView.findViewById(id);
      if (keyText == null) {
        break missingId;
      }

      id = R.id.label_text;
      TextView labelText = rootView.findViewById(id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.type_icon;
      IconView typeIcon = rootView.findViewById(id);
      if (typeIcon == null) {
        break missingId;
      }

      id = R.id.value_text;
      TextView valueText = rootView.findViewById(id);
      if (valueText == null) {
        break missingId;
      }

      // The root cast runs only after all four lookups succeed, so a root that is not a
      // LinearLayout but has all four ids throws ClassCastException here.
      return new AccountPropertyBinding((LinearLayout) rootView, keyText, labelText, typeIcon,
          valueText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
