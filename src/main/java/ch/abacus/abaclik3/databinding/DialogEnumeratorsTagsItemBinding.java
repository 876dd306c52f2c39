/*
 * Binds one entry of the dialog_enumerators_tags_item layout. inflate delegates to bind, which
 * requires a main_text child and throws NullPointerException with its resource name when that
 * child is absent. Otherwise bind casts the root to LinearLayout.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

/**
 * Binding for "dialog_enumerators_tags_item.xml".
 */
public final class DialogEnumeratorsTagsItemBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView mainText;

  /**
   * Called only from bind once mainText was found.
   */
  private DialogEnumeratorsTagsItemBinding(
      @NonNull LinearLayout rootView,
      @NonNull TextView mainText) {
    this.rootView = rootView;
    this.mainText = mainText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEnumeratorsTagsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEnumeratorsTagsItemBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater never attaches; when attachToParent is true the view is added here, so parent
    // must be non-null.
    View root = inflater.inflate(R.layout.dialog_enumerators_tags_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEnumeratorsTagsItemBinding bind(@NonNull View rootView) {
    int id;
    // With only one lookup, a break always means main_text was missing.
    missingId: {
      id = R.id.main_text;
      TextView mainText = rootView.findViewById(id);
      if (mainText == null) {
        break missingId;
      }

      return new DialogEnumeratorsTagsItemBinding((LinearLayout) rootView, mainText);
    }

    // id is R.id.main_text at this point; getResourceName renders it as package:type/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
