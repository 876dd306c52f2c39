/*
 * Binds the dialog_enumerators_title_item layout, whose root is itself the title TextView, so no
 * child lookup happens and bind cannot fail for a missing id.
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

import java.util.Objects;

/**
 * Binding for "dialog_enumerators_title_item.xml".
 */
public final class DialogEnumeratorsTitleItemBinding implements ViewBinding {

  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView titleText;

  /**
   * Both parameters receive the same object from bind.
   */
  private DialogEnumeratorsTitleItemBinding(@NonNull TextView rootView, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEnumeratorsTitleItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEnumeratorsTitleItemBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_enumerators_title_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEnumeratorsTitleItemBinding bind(@NonNull View rootView) {
    // A null view throws NullPointerException with the message rootView; a view that is not a
    // TextView throws ClassCastException on the next line.
    Objects.requireNonNull(rootView, "rootView");
    TextView titleText = (TextView) rootView;
    // rootView and titleText are one instance, so getRoot() == titleText.
    return new DialogEnumeratorsTitleItemBinding(titleText, titleText);
  }
}
