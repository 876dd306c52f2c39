/*
 * Gives typed access to the two TextViews, dialogLink and dialogMessage, of the activity_app_lock
 * layout under its LinearLayout root. inflate builds the tree and hands it to bind. bind checks
 * the ids in a fixed order and builds the instance only when both are found; otherwise it throws,
 * naming the first missing id.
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

public final class ActivityAppLockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dialogLink;

  @NonNull
  public final TextView dialogMessage;

  private ActivityAppLockBinding(@NonNull LinearLayout rootView, @NonNull TextView dialogLink,
      @NonNull TextView dialogMessage) {
    this.rootView = rootView;
    this.dialogLink = dialogLink;
    this.dialogMessage = dialogMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAppLockBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes have nothing to resolve against and are not
    // applied, and the caller receives a detached tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppLockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_app_lock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppLockBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps the id of the view that was not found.
    int id;
    missingId: {
      // dialogLink is checked before dialogMessage, so if both are absent the exception names
      // dialogLink.
      id = R.id.dialogLink;
      TextView dialogLink = rootView.findViewById(id);
      if (dialogLink == null) {
        break missingId;
      }

      id = R.id.dialogMessage;
      TextView dialogMessage = rootView.findViewById(id);
      if (dialogMessage == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; a different root type throws ClassCastException
      // after both children were found.
      return new ActivityAppLockBinding((LinearLayout) rootView, dialogLink, dialogMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
