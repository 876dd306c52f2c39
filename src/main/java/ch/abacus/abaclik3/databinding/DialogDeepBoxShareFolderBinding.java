/*
 * Holds typed references to the views of the dialog_deep_box_share_folder layout, resolved once so
 * callers skip repeated lookups. inflate builds the tree from that layout resource and passes it
 * to bind, which finds ten views by id beneath the root. bind then either constructs the binding
 * or throws, naming the first id it could not find. The root is kept only in the private rootView
 * field, reached through getRoot.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class DialogDeepBoxShareFolderBinding implements ViewBinding {
  /**
   * Returned by getRoot; no public field aliases the root here, so callers reach it only through
   * that method.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextInputEditText emailAddressEditText;

  @NonNull
  public final TextInputLayout emailAddressInputLayout;

  @NonNull
  public final TextView errorTextView;

  @NonNull
  public final TextView errorView;

  @NonNull
  public final FloatingActionButton fabShareFolder;

  @NonNull
  public final RelativeLayout layoutHeaderContainer;

  @NonNull
  public final TextInputLayout menu;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Only bind calls this, after confirming every view exists, so no field is ever null.
   */
  private DialogDeepBoxShareFolderBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextInputEditText emailAddressEditText,
      @NonNull TextInputLayout emailAddressInputLayout, @NonNull TextView errorTextView,
      @NonNull TextView errorView, @NonNull FloatingActionButton fabShareFolder,
      @NonNull RelativeLayout layoutHeaderContainer, @NonNull TextInputLayout menu,
      @NonNull ProgressBar progressBar, @NonNull TextView titleTextView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.emailAddressEditText = emailAddressEditText;
    this.emailAddressInputLayout = emailAddressInputLayout;
    this.errorTextView = errorTextView;
    this.errorView = errorView;
    this.fabShareFolder = fabShareFolder;
    this.layoutHeaderContainer = layoutHeaderContainer;
    this.menu = menu;
    this.progressBar = progressBar;
    this.titleTextView = titleTextView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDeepBoxShareFolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * As with the one-argument form, a null parent is allowed only when attachToParent is false,
   * since attaching calls addView on it.
   */
  @NonNull
  public static DialogDeepBoxShareFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so the call returns the layout's own root, which bind
    // expects; attaching happens afterwards through addView.
    View root = inflater.inflate(R.layout.dialog_deep_box_share_folder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDeepBoxShareFolderBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out with its id.
    int id;
    // On any null lookup the break skips the return and leaves id at the failing constant; with
    // errorView absent, three lookups pass first and the message names errorView.
    missingId: {
      id = R.id.emailAddressEditText;
      TextInputEditText emailAddressEditText = rootView.findViewById(id);
      if (emailAddressEditText == null) {
        break missingId;
      }

      id = R.id.emailAddressInputLayout;
      TextInputLayout emailAddressInputLayout = rootView.findViewById(id);
      if (emailAddressInputLayout == null) {
        break missingId;
      }

      id = R.id.errorTextView;
      TextView errorTextView = rootView.findViewById(id);
      if (errorTextView == null) {
        break missingId;
      }

      id = R.id.errorView;
      TextView errorView = rootView.findViewById(id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.fabShareFolder;
      FloatingActionButton fabShareFolder = rootView.findViewById(id);
      if (fabShareFolder == null) {
        break missingId;
      }

      id = R.id.layout_header_container;
      RelativeLayout layoutHeaderContainer = rootView.findViewById(id);
      if (layoutHeaderContainer == null) {
        break missingId;
      }

      id = R.id.menu;
      TextInputLayout menu = rootView.findViewById(id);
      if (menu == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = rootView.findViewById(id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast only here, after all ten lookups, so a missing view is reported before a
      // non-CoordinatorLayout root raises ClassCastException.
      return new DialogDeepBoxShareFolderBinding((CoordinatorLayout) rootView, emailAddressEditText,
          emailAddressInputLayout, errorTextView, errorView, fabShareFolder, layoutHeaderContainer,
          menu, progressBar, titleTextView, toolbar);
    }
    // getResourceName turns the numeric id into a readable package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
