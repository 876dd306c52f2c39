/*
 * Binds the pdf_page layout, whose LinearLayout root holds one AttachmentView. inflate creates the
 * view tree and bind finds the AttachmentView by its id, throwing a NullPointerException with the
 * resource name when it is absent.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.attachment.AttachmentView;

public final class PdfPageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AttachmentView attachmentView;

  private PdfPageBinding(@NonNull final LinearLayout rootView,
      @NonNull final AttachmentView attachmentView) {
    this.rootView = rootView;
    this.attachmentView = attachmentView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfPageBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the page view comes back detached and without parent layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends layout parameters only; addView below performs the attach and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.pdf_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfPageBinding bind(@NonNull View rootView) {
    // The lookup result is cast to AttachmentView, so a different view type under this id throws
    // ClassCastException.
    AttachmentView attachmentView = rootView.findViewById(R.id.attachmentView);
    if (attachmentView == null) {
      String missingId = rootView.getResources().getResourceName(R.id.attachmentView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new PdfPageBinding((LinearLayout) rootView, attachmentView);
  }
}
