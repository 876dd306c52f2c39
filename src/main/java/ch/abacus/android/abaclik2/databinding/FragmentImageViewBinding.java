/*
 * Binds the fragment_image_view layout to its LinearLayout root and an AttachmentView from the
 * app's attachment activity package. inflate creates the view and passes it to bind. bind returns
 * a binding only when that view is found by id and otherwise throws a NullPointerException naming
 * R.id.attachmentView.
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

public final class FragmentImageViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The view under R.id.attachmentView must be an instance of AttachmentView, since bind assigns
   * the lookup result to this type.
   */
  @NonNull
  public final AttachmentView attachmentView;

  private FragmentImageViewBinding(@NonNull LinearLayout rootView,
      @NonNull AttachmentView attachmentView) {
    this.rootView = rootView;
    this.attachmentView = attachmentView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentImageViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentImageViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params here; addView does the attaching, so attachToParent
    // true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_image_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentImageViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.attachmentView;
      AttachmentView attachmentView = rootView.findViewById(id);
      if (attachmentView == null) {
        break missingId;
      }

      return new FragmentImageViewBinding((LinearLayout) rootView, attachmentView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
