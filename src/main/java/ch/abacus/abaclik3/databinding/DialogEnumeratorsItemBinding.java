/*
 * Binds one row of the dialog_enumerators_item layout, giving final references to its three text
 * views. inflate delegates to bind, which looks up main_text, sub_text and sub_text_unit in order
 * and throws NullPointerException naming the first missing id. When all three are found, bind
 * casts the root to LinearLayout.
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
 * Binding for "dialog_enumerators_item.xml".
 */
public final class DialogEnumeratorsItemBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView mainText;

  @NonNull
  public final TextView subText;

  @NonNull
  public final TextView subTextUnit;

  /**
   * Called only from bind after all three lookups succeeded.
   */
  private DialogEnumeratorsItemBinding(
      @NonNull LinearLayout rootView,
      @NonNull TextView mainText,
      @NonNull TextView subText,
      @NonNull TextView subTextUnit) {
    this.rootView = rootView;
    this.mainText = mainText;
    this.subText = subText;
    this.subTextUnit = subTextUnit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEnumeratorsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEnumeratorsItemBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attaching is done by addView rather than by the inflater, so parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_enumerators_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEnumeratorsItemBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this block to the throw, with id naming that lookup.
    missingId: {
      id = R.id.main_text;
      TextView mainText = rootView.findViewById(id);
      if (mainText == null) {
        break missingId;
      }

      id = R.id.sub_text;
      TextView subText = rootView.findViewById(id);
      if (subText == null) {
        break missingId;
      }

      id = R.id.sub_text_unit;
      TextView subTextUnit = rootView.findViewById(id);
      if (subTextUnit == null) {
        break missingId;
      }

      // The LinearLayout cast runs last; a root of another type throws ClassCastException here.
      return new DialogEnumeratorsItemBinding((LinearLayout) rootView, mainText, subText,
          subTextUnit);
    }

    // getResourceName expands the id to its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
