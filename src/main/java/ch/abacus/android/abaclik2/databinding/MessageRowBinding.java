/*
 * Binds the message_row layout, which carries a message text, a tag text and a type icon under a
 * LinearLayout root. Either inflate overload creates the views and then relies on bind, and bind
 * can also wrap a root inflated elsewhere. Lookups run message, tag, icon; the first one returning
 * null stops the rest, and its id becomes the name in the NullPointerException.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconView;

public final class MessageRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView tagText;

  @NonNull
  public final IconView typeIcon;

  private MessageRowBinding(@NonNull final LinearLayout rootView,
      @NonNull final TextView messageText, @NonNull final TextView tagText,
      @NonNull final IconView typeIcon) {
    this.rootView = rootView;
    this.messageText = messageText;
    this.tagText = tagText;
    this.typeIcon = typeIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached row with no parent layout parameters, for callers that attach it
    // themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.message_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageRowBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the first missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.message_text;
      TextView messageText = rootView.findViewById(id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.tag_text;
      TextView tagText = rootView.findViewById(id);
      if (tagText == null) {
        break missingId;
      }

      id = R.id.type_icon;
      // Found by id like the text views; assigning the result to IconView casts it, so a view of
      // another type under this id fails with ClassCastException.
      IconView typeIcon = rootView.findViewById(id);
      if (typeIcon == null) {
        break missingId;
      }

      return new MessageRowBinding((LinearLayout) rootView, messageText, tagText, typeIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
