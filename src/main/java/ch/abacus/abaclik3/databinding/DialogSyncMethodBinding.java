/*
 * Holds the view tree of the dialog_sync_method layout: a LinearLayout root with two images, two
 * labels and two row containers. inflate creates the tree and passes it to bind. bind fetches each
 * of the six children by id and returns a populated binding, or throws a NullPointerException
 * naming the first id not present under the root.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

/**
 * Only bind invokes the private constructor, so an instance exists only when every required view
 * was found.
 */
public final class DialogSyncMethodBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgReport;

  @NonNull
  public final ImageView imgUpload;

  @NonNull
  public final TextView lblReport;

  @NonNull
  public final TextView lblUpload;

  @NonNull
  public final LinearLayout rowReport;

  @NonNull
  public final LinearLayout rowUpload;

  private DialogSyncMethodBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgReport,
      @NonNull ImageView imgUpload, @NonNull TextView lblReport, @NonNull TextView lblUpload,
      @NonNull LinearLayout rowReport, @NonNull LinearLayout rowUpload) {
    this.rootView = rootView;
    this.imgReport = imgReport;
    this.imgUpload = imgUpload;
    this.lblReport = lblReport;
    this.lblUpload = lblUpload;
    this.rowReport = rowReport;
    this.rowUpload = rowUpload;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSyncMethodBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and no attachment; the caller must add getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSyncMethodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always asked not to attach. This keeps attachment under the explicit branch
    // below while the parent, if any, still shapes the root's layout parameters.
    View root = inflater.inflate(R.layout.dialog_sync_method, parent, false);
    if (attachToParent) {
      // parent is dereferenced here without a check, so attachToParent true requires a non-null
      // parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSyncMethodBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Each break leaves this block early, bypassing the return so the code after it can build the
    // error message.
    missingId: {
      id = R.id.imgReport;
      ImageView imgReport = rootView.findViewById(id);
      if (imgReport == null) {
        break missingId;
      }

      id = R.id.imgUpload;
      ImageView imgUpload = rootView.findViewById(id);
      if (imgUpload == null) {
        break missingId;
      }

      id = R.id.lblReport;
      TextView lblReport = rootView.findViewById(id);
      if (lblReport == null) {
        break missingId;
      }

      id = R.id.lblUpload;
      TextView lblUpload = rootView.findViewById(id);
      if (lblUpload == null) {
        break missingId;
      }

      id = R.id.rowReport;
      LinearLayout rowReport = rootView.findViewById(id);
      if (rowReport == null) {
        break missingId;
      }

      id = R.id.rowUpload;
      LinearLayout rowUpload = rootView.findViewById(id);
      if (rowUpload == null) {
        break missingId;
      }

      // The constructor runs only when all six lookups succeeded. The cast fails if the root is
      // not a LinearLayout.
      return new DialogSyncMethodBinding((LinearLayout) rootView, imgReport, imgUpload, lblReport,
          lblUpload, rowReport, rowUpload);
    }
    // Lookups run in the order shown. If imgUpload and rowReport were both missing, the message
    // would name imgUpload, which is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
