/*
 * Inflates or wraps the process-data values layout and binds one LinearLayout of fields inside a
 * FrameLayout root. bind finds that child by ID and casts the root. The binding exists only when
 * both steps succeed, and a missing child raises a NullPointerException naming its ID resource.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class FragmentProcessDataValuesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout fragmentProcessDataValuesLayoutFields;

  private FragmentProcessDataValuesBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout fragmentProcessDataValuesLayoutFields) {
    this.rootView = rootView;
    this.fragmentProcessDataValuesLayoutFields = fragmentProcessDataValuesLayoutFields;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProcessDataValuesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProcessDataValuesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; the view is added to it below, and only when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_process_data_values, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProcessDataValuesBinding bind(@NonNull View rootView) {
    // The lookup records its ID so the error can name the missing view.
    int id;
    // With a single lookup, the error path below can only be reached with id set to the fields
    // layout's ID; a null rootView fails earlier inside findViewById.
    missingId: {
      id = R.id.fragment_process_data_values_layout_fields;
      LinearLayout fragmentProcessDataValuesLayoutFields = rootView.findViewById(id);
      if (fragmentProcessDataValuesLayoutFields == null) {
        break missingId;
      }

      // A root of any class other than FrameLayout throws ClassCastException here, even though its
      // child was found.
      return new FragmentProcessDataValuesBinding((FrameLayout) rootView,
          fragmentProcessDataValuesLayoutFields);
    }
    // The full package:type/entry name makes the exception text identify the ID resource instead
    // of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
