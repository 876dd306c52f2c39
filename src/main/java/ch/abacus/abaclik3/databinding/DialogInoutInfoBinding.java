/*
 * Binds the dialog_inout_info layout, whose LinearLayout root contains four LinearLayouts. These
 * form a start pair and an end pair, each a container with a rows layout. inflate builds the views
 * and bind resolves all four by id in the order end container, end rows, start container, start
 * rows. The first absent id aborts with an exception, so a returned binding never holds a null
 * field.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

public final class DialogInoutInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout infoEndContainer;

  @NonNull
  public final LinearLayout infoEndRows;

  @NonNull
  public final LinearLayout infoStartContainer;

  @NonNull
  public final LinearLayout infoStartRows;

  private DialogInoutInfoBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout infoEndContainer, @NonNull LinearLayout infoEndRows,
      @NonNull LinearLayout infoStartContainer, @NonNull LinearLayout infoStartRows) {
    this.rootView = rootView;
    this.infoEndContainer = infoEndContainer;
    this.infoEndRows = infoEndRows;
    this.infoStartContainer = infoStartContainer;
    this.infoStartRows = infoStartRows;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the layout's outer LinearLayout, which is distinct from the four looked-up children.
    return rootView;
  }

  @NonNull
  public static DialogInoutInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInoutInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so the returned view is this layout's root, not parent. Attaching
    // is done below only when asked, and then parent must not be null.
    View root = inflater.inflate(R.layout.dialog_inout_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInoutInfoBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    missingId: {
      // findViewById also matches the root itself, so a root carrying this id would satisfy the
      // lookup.
      id = R.id.infoEndContainer;
      LinearLayout infoEndContainer = rootView.findViewById(id);
      if (infoEndContainer == null) {
        break missingId;
      }

      id = R.id.infoEndRows;
      LinearLayout infoEndRows = rootView.findViewById(id);
      if (infoEndRows == null) {
        break missingId;
      }

      id = R.id.infoStartContainer;
      LinearLayout infoStartContainer = rootView.findViewById(id);
      if (infoStartContainer == null) {
        break missingId;
      }

      id = R.id.infoStartRows;
      LinearLayout infoStartRows = rootView.findViewById(id);
      if (infoStartRows == null) {
        break missingId;
      }

      // Casting rootView requires the layout's top element to be a LinearLayout, or a
      // ClassCastException is thrown.
      return new DialogInoutInfoBinding((LinearLayout) rootView, infoEndContainer, infoEndRows,
          infoStartContainer, infoStartRows);
    }
    // Converts the numeric id of the missing view into its package:type/entry name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
