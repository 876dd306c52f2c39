/*
 * Wraps the log_message_row layout in typed fields for its message text, tag text and type icon.
 * Both inflate overloads end in bind, which looks the three children up by id in a fixed order and
 * stores them with the LinearLayout root. The first id not found is turned into its resource name
 * and thrown as a NullPointerException. getRoot hands back the same root object that bind
 * received.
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

public final class LogMessageRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView tagText;

  @NonNull
  public final IconView typeIcon;

  private LogMessageRowBinding(@NonNull final LinearLayout rootView,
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
  public static LogMessageRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the row is returned detached without
    // parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LogMessageRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation uses the parent's layout parameters and leaves attaching to the step below, so
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.log_message_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LogMessageRowBinding bind(@NonNull View rootView) {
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
      IconView typeIcon = rootView.findViewById(id);
      if (typeIcon == null) {
        break missingId;
      }

      return new LogMessageRowBinding((LinearLayout) rootView, messageText, tagText, typeIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
