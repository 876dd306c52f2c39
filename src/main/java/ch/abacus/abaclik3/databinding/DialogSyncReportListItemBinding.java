/*
 * Holds the view tree of the dialog_sync_report_list_item layout: a LinearLayout root with a
 * MaterialCheckBox and two text views. inflate creates the tree and hands it to bind, which finds
 * the three children by id. bind returns a complete binding or throws a NullPointerException
 * naming the first missing id.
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

import com.google.android.material.checkbox.MaterialCheckBox;

public final class DialogSyncReportListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCheckBox checkbox;

  @NonNull
  public final TextView mainText;

  @NonNull
  public final TextView subText;

  private DialogSyncReportListItemBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCheckBox checkbox, @NonNull TextView mainText, @NonNull TextView subText) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.mainText = mainText;
    this.subText = subText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSyncReportListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // This delegates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSyncReportListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, and the optional parent still supplies matching
    // layout parameters.
    View root = inflater.inflate(R.layout.dialog_sync_report_list_item, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must not be null, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSyncReportListItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A break from any lookup exits this block and falls through to the error branch with id set
    // to the missing view's id.
    missingId: {
      id = R.id.checkbox;
      // The view under this id must be a MaterialCheckBox or a subclass. A plain CheckBox there
      // would fail the typed assignment with a ClassCastException.
      MaterialCheckBox checkbox = rootView.findViewById(id);
      if (checkbox == null) {
        break missingId;
      }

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

      // The cast requires the bound root to be a LinearLayout.
      return new DialogSyncReportListItemBinding((LinearLayout) rootView, checkbox, mainText,
          subText);
    }
    // If the checkbox is present but main_text is missing, the message names main_text and
    // sub_text is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
