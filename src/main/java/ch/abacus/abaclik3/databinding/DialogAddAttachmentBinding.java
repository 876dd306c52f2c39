/*
 * Inflates or wraps the dialog_add_attachment layout, whose root is a CoordinatorLayout. It
 * exposes two MaterialButtons and an inner LinearLayout found under the id rootView. inflate
 * delegates to bind, which looks up the three children in order and throws for the first one
 * missing.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

import com.google.android.material.button.MaterialButton;

public final class DialogAddAttachmentBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout root;

  @NonNull
  public final MaterialButton btnChooseFile;

  @NonNull
  public final MaterialButton btnOpenCamera;

  /**
   * This is not the binding's root. It is a child LinearLayout found by the id rootView, while
   * getRoot returns the CoordinatorLayout held in root.
   */
  @NonNull
  public final LinearLayout rootView;

  private DialogAddAttachmentBinding(@NonNull CoordinatorLayout root,
      @NonNull MaterialButton btnChooseFile, @NonNull MaterialButton btnOpenCamera,
      @NonNull LinearLayout rootView) {
    this.root = root;
    this.btnChooseFile = btnChooseFile;
    this.btnOpenCamera = btnOpenCamera;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return root;
  }

  @NonNull
  public static DialogAddAttachmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddAttachmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the CoordinatorLayout itself comes back for bind to
    // cast. Attaching, if requested, needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_add_attachment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddAttachmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_choose_file;
      MaterialButton btnChooseFile = rootView.findViewById(id);
      if (btnChooseFile == null) {
        break missingId;
      }

      id = R.id.btn_open_camera;
      MaterialButton btnOpenCamera = rootView.findViewById(id);
      if (btnOpenCamera == null) {
        break missingId;
      }

      id = R.id.rootView;
      // Named rootLayout because the parameter already uses the name rootView. It ends up in the
      // public rootView field.
      LinearLayout rootLayout = rootView.findViewById(id);
      if (rootLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the outer view is not a CoordinatorLayout, even when
      // all three children were found.
      return new DialogAddAttachmentBinding((CoordinatorLayout) rootView, btnChooseFile,
          btnOpenCamera, rootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
