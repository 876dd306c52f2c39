/*
 * Binds background_operation_row, a LinearLayout row with a cancel IconButton, two text views and
 * a progress bar. The root is cast first and kept twice, as rootView and as approverItem. The four
 * children are then looked up in the order cancelButton, details, label, progressBar, and the
 * first missing one ends bind with a NullPointerException carrying its resource name. Nothing is
 * stored until every lookup succeeds, so a returned binding holds no null view.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconButton;

public final class BackgroundOperationRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as the root view.
   */
  @NonNull
  public final LinearLayout approverItem;

  /**
   * Uses the library's IconButton type, so the view with this id must be that class or a subclass.
   */
  @NonNull
  public final IconButton cancelButton;

  @NonNull
  public final TextView details;

  @NonNull
  public final TextView label;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Private, so bind is the only caller.
   */
  private BackgroundOperationRowBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout approverItem, @NonNull IconButton cancelButton,
      @NonNull TextView details, @NonNull TextView label, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.approverItem = approverItem;
    this.cancelButton = cancelButton;
    this.details = details;
    this.label = label;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BackgroundOperationRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BackgroundOperationRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the row itself as the result; with attachToParent true the caller must pass a
    // non-null parent.
    View root = inflater.inflate(R.layout.background_operation_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BackgroundOperationRowBinding bind(@NonNull View rootView) {
    // Runs before any lookup, so a root that is not a LinearLayout throws ClassCastException
    // instead of a missing-view error.
    LinearLayout approverItem = (LinearLayout) rootView;

    int id;
    // For example, if cancelButton and details are found but label is not, id becomes R.id.label,
    // the progress bar is never looked up, and control jumps to the throw.
    missingId: {
      IconButton cancelButton = rootView.findViewById(R.id.cancelButton);
      if (cancelButton == null) {
        id = R.id.cancelButton;
        break missingId;
      }

      TextView details = rootView.findViewById(R.id.details);
      if (details == null) {
        id = R.id.details;
        break missingId;
      }

      TextView label = rootView.findViewById(R.id.label);
      if (label == null) {
        id = R.id.label;
        break missingId;
      }

      ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
      if (progressBar == null) {
        id = R.id.progressBar;
        break missingId;
      }

      return new BackgroundOperationRowBinding((LinearLayout) rootView, approverItem, cancelButton,
          details, label, progressBar);
    }
    // Resolves the recorded id to its resource name so the message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
