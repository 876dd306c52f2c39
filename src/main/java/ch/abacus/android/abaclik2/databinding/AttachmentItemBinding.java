/*
 * Binds the attachment_item card: a CardView root holding an image and two text views, one for the
 * name and one for details. bind looks up the image, then the details text, then the name text,
 * and the first one missing decides the exception message. Only when all three are found is the
 * root cast and the instance built.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class AttachmentItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView attachmentImageview;

  @NonNull
  public final TextView attachmentTextviewDetails;

  @NonNull
  public final TextView attachmentTextviewName;

  /**
   * Private, so instances come only from bind after every lookup has succeeded.
   */
  private AttachmentItemBinding(@NonNull CardView rootView, @NonNull ImageView attachmentImageview,
      @NonNull TextView attachmentTextviewDetails, @NonNull TextView attachmentTextviewName) {
    this.rootView = rootView;
    this.attachmentImageview = attachmentImageview;
    this.attachmentTextviewDetails = attachmentTextviewDetails;
    this.attachmentTextviewName = attachmentTextviewName;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static AttachmentItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for no parent and no attaching, so the root's layout params are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttachmentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the card as the returned view instead of the parent.
    View root = inflater.inflate(R.layout.attachment_item, parent, false);
    // A true flag with a null parent fails at addView with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttachmentItemBinding bind(@NonNull View rootView) {
    int id;
    // The order of the checks matters only for the message: if both text views were missing, the
    // details id would be reported because it is checked first.
    missingId: {
      ImageView attachmentImageview = rootView.findViewById(R.id.attachment_imageview);
      if (attachmentImageview == null) {
        id = R.id.attachment_imageview;
        break missingId;
      }

      TextView attachmentTextviewDetails = rootView.findViewById(R.id.attachment_textview_details);
      if (attachmentTextviewDetails == null) {
        id = R.id.attachment_textview_details;
        break missingId;
      }

      TextView attachmentTextviewName = rootView.findViewById(R.id.attachment_textview_name);
      if (attachmentTextviewName == null) {
        id = R.id.attachment_textview_name;
        break missingId;
      }

      // The CardView cast happens last, so a wrong root type surfaces only after all three
      // children have been found.
      return new AttachmentItemBinding((CardView) rootView, attachmentImageview,
          attachmentTextviewDetails, attachmentTextviewName);
    }
    // getResourceName yields the full package:type/entry name of the first missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
