/*
 * Binds the activity_log layout, whose root is a HorizontalScrollView holding one list view under
 * the message_list id. inflate builds the tree, optionally adds it to the given parent, then calls
 * bind. bind throws a NullPointerException with the id's resource name if the list is absent.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.RecyclerView;

public final class ActivityLogBinding implements ViewBinding {
  @NonNull
  private final HorizontalScrollView rootView;

  /**
   * Typed as the app's own RecyclerView class from its widget package, not the androidx one.
   */
  @NonNull
  public final RecyclerView messageList;

  private ActivityLogBinding(@NonNull HorizontalScrollView rootView,
      @NonNull RecyclerView messageList) {
    this.rootView = rootView;
    this.messageList = messageList;
  }

  @Override
  @NonNull
  public HorizontalScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that bind receives the HorizontalScrollView root rather than the parent.
    View root = inflater.inflate(R.layout.activity_log, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLogBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.message_list;
      RecyclerView messageList = rootView.findViewById(R.id.message_list);
      if (messageList == null) {
        break missingId;
      }

      // The root is cast only after the list is found, so a root of another type throws
      // ClassCastException instead of the missing-view error.
      return new ActivityLogBinding((HorizontalScrollView) rootView, messageList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
