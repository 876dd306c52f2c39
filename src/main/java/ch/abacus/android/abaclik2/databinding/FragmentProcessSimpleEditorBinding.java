/*
 * Inflates or wraps the simple editor layout and binds one LinearLayout of fields inside a
 * ScrollView root. bind looks up that child by ID and casts the root to ScrollView. A successful
 * binding therefore always carries both views, and a missing child raises a NullPointerException
 * naming its ID resource.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class FragmentProcessSimpleEditorBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout fragmentProcessSimpleEditorFields;

  private FragmentProcessSimpleEditorBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout fragmentProcessSimpleEditorFields) {
    this.rootView = rootView;
    this.fragmentProcessSimpleEditorFields = fragmentProcessSimpleEditorFields;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProcessSimpleEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProcessSimpleEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the root; the manual addView below does, so attachToParent true
    // with a null parent fails there.
    View root = inflater.inflate(R.layout.fragment_process_simple_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProcessSimpleEditorBinding bind(@NonNull View rootView) {
    // The lookup records its ID so the error can name the missing view.
    int id;
    // Only one ID is tried, so reaching the code after this block means exactly that fields layout
    // was absent from the root's subtree.
    missingId: {
      id = R.id.fragment_process_simple_editor_fields;
      LinearLayout fragmentProcessSimpleEditorFields = rootView.findViewById(id);
      if (fragmentProcessSimpleEditorFields == null) {
        break missingId;
      }

      // A root that is not a ScrollView throws ClassCastException here, after the child lookup has
      // already succeeded.
      return new FragmentProcessSimpleEditorBinding((ScrollView) rootView,
          fragmentProcessSimpleEditorFields);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, which is appended to
    // the fixed prefix of the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
