/*
 * Binds the attachment_card_plus layout, whose LinearLayout root doubles as the attachmentPlus
 * field, together with the one action_icon image inside it. inflate creates the view tree and
 * hands it to bind, which checks for the icon before casting the root.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class AttachmentCardPlusBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView actionIcon;

  /**
   * Same instance as the root view.
   */
  @NonNull
  public final LinearLayout attachmentPlus;

  private AttachmentCardPlusBinding(@NonNull LinearLayout rootView, @NonNull ImageView actionIcon,
      @NonNull LinearLayout attachmentPlus) {
    this.rootView = rootView;
    this.actionIcon = actionIcon;
    this.attachmentPlus = attachmentPlus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AttachmentCardPlusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttachmentCardPlusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so that the returned view is the layout root. A true flag
    // then adds it to parent, which must not be null.
    View root = inflater.inflate(R.layout.attachment_card_plus, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttachmentCardPlusBinding bind(@NonNull View rootView) {
    // With only one required child, a direct null check stands in for a labelled block.
    ImageView actionIcon = rootView.findViewById(R.id.action_icon);
    if (actionIcon == null) {
      String missingId = rootView.getResources().getResourceName(R.id.action_icon);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast comes after the icon check, so a missing icon is reported even when the root is
    // also of the wrong type.
    LinearLayout attachmentPlus = (LinearLayout) rootView;

    return new AttachmentCardPlusBinding((LinearLayout) rootView, actionIcon, attachmentPlus);
  }
}
