/*
 * Inflates or wraps the show-message layout and binds an image view, a message text view and a
 * title text view under a LinearLayout root. bind looks them up in that order, image first, and
 * returns a binding only when all three exist. When one is missing it throws a
 * NullPointerException naming that ID, so callers never see a partly filled binding.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class FragmentShowMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView fragmentShowMessageImageview;

  @NonNull
  public final TextView fragmentShowMessageTextviewMessage;

  @NonNull
  public final TextView fragmentShowMessageTextviewTitle;

  private FragmentShowMessageBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView fragmentShowMessageImageview,
      @NonNull TextView fragmentShowMessageTextviewMessage,
      @NonNull TextView fragmentShowMessageTextviewTitle) {
    this.rootView = rootView;
    this.fragmentShowMessageImageview = fragmentShowMessageImageview;
    this.fragmentShowMessageTextviewMessage = fragmentShowMessageTextviewMessage;
    this.fragmentShowMessageTextviewTitle = fragmentShowMessageTextviewTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShowMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShowMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the root is added to it below when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_show_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShowMessageBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the error can name the first missing view.
    int id;
    // Example: if the message text view is absent, the image was found, the title is never
    // searched, and id still holds the message view's ID when the break jumps past the return.
    missingId: {
      id = R.id.fragment_show_message_imageview;
      ImageView fragmentShowMessageImageview = rootView.findViewById(id);
      if (fragmentShowMessageImageview == null) {
        break missingId;
      }

      id = R.id.fragment_show_message_textview_message;
      TextView fragmentShowMessageTextviewMessage = rootView.findViewById(id);
      if (fragmentShowMessageTextviewMessage == null) {
        break missingId;
      }

      id = R.id.fragment_show_message_textview_title;
      // A view with this ID must be a TextView or a subclass; any other class throws
      // ClassCastException on assignment.
      TextView fragmentShowMessageTextviewTitle = rootView.findViewById(id);
      if (fragmentShowMessageTextviewTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all three lookups succeed, so a root of
      // another class fails here with ClassCastException.
      return new FragmentShowMessageBinding((LinearLayout) rootView, fragmentShowMessageImageview,
          fragmentShowMessageTextviewMessage, fragmentShowMessageTextviewTitle);
    }
    // getResourceName resolves the ID through the root's resources, so the message carries the
    // package:type/entry name of the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
