/*
 * Binds the views of an account details layout. The layout pairs label and value text views for
 * the account's fields, adds connect and delete buttons and a connection-state text, and holds
 * separate loading and content containers. Either inflate method builds the view tree and passes
 * its root to bind. bind resolves every required child by its id in a fixed order and passes them
 * to the private constructor, or throws naming the first id it cannot find. bind only finds views
 * and changes none of them. Which of the loading or content containers is visible, and the text
 * each view shows, are left to the caller.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class ActivityDeepboxAccountDetailsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout boxContainer;

  @NonNull
  public final MaterialButton btnConnect;

  @NonNull
  public final MaterialButton btnDelete;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final RelativeLayout deepboxContainer;

  @NonNull
  public final TextView labelBox;

  @NonNull
  public final TextView labelDeepbox;

  @NonNull
  public final TextView labelEmail;

  @NonNull
  public final TextView labelUsedBy;

  @NonNull
  public final TextView labelUser;

  /**
   * Bound together with contentContainer whether or not the layout shows them; bind does not
   * change the visibility of either.
   */
  @NonNull
  public final LinearLayout loadingContainer;

  @NonNull
  public final LinearProgressIndicator loadingIndicator;

  @NonNull
  public final TextView loadingText;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView txtBox;

  @NonNull
  public final TextView txtConnectionState;

  @NonNull
  public final TextView txtDeepbox;

  @NonNull
  public final TextView txtEmail;

  @NonNull
  public final TextView txtUsedBy;

  @NonNull
  public final TextView txtUser;

  @NonNull
  public final RelativeLayout usedByContainer;

  /**
   * Only bind calls this, after confirming each argument is non-null, so callers may use every
   * field without null checks.
   */
  private ActivityDeepboxAccountDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout boxContainer, @NonNull MaterialButton btnConnect,
      @NonNull MaterialButton btnDelete, @NonNull LinearLayout contentContainer,
      @NonNull RelativeLayout deepboxContainer, @NonNull TextView labelBox,
      @NonNull TextView labelDeepbox, @NonNull TextView labelEmail, @NonNull TextView labelUsedBy,
      @NonNull TextView labelUser, @NonNull LinearLayout loadingContainer,
      @NonNull LinearProgressIndicator loadingIndicator, @NonNull TextView loadingText,
      @NonNull Toolbar toolbar, @NonNull TextView txtBox, @NonNull TextView txtConnectionState,
      @NonNull TextView txtDeepbox, @NonNull TextView txtEmail, @NonNull TextView txtUsedBy,
      @NonNull TextView txtUser, @NonNull RelativeLayout usedByContainer) {
    this.rootView = rootView;
    this.boxContainer = boxContainer;
    this.btnConnect = btnConnect;
    this.btnDelete = btnDelete;
    this.contentContainer = contentContainer;
    this.deepboxContainer = deepboxContainer;
    this.labelBox = labelBox;
    this.labelDeepbox = labelDeepbox;
    this.labelEmail = labelEmail;
    this.labelUsedBy = labelUsedBy;
    this.labelUser = labelUser;
    this.loadingContainer = loadingContainer;
    this.loadingIndicator = loadingIndicator;
    this.loadingText = loadingText;
    this.toolbar = toolbar;
    this.txtBox = txtBox;
    this.txtConnectionState = txtConnectionState;
    this.txtDeepbox = txtDeepbox;
    this.txtEmail = txtEmail;
    this.txtUsedBy = txtUsedBy;
    this.txtUser = txtUser;
    this.usedByContainer = usedByContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // The returned root is the same instance that was inflated or passed to bind.
    return rootView;
  }

  @NonNull
  public static ActivityDeepboxAccountDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater does not resolve the root's layout attributes against a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeepboxAccountDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater create matching layout parameters for the root, while
    // the false flag keeps it from attaching; the branch below attaches by hand.
    View root = inflater.inflate(R.layout.activity_deepbox_account_details, parent, false);
    // A null parent with attachToParent true makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attach, so a missing view raises its exception with the root already in
    // the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityDeepboxAccountDetailsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Lookups run in declaration order and stop at the first null, leaving that id in the
    // variable. For example, if both loadingIndicator and txtUser are absent, the reported id is
    // loadingIndicator, and nothing after it is looked up.
    missingId: {
      id = R.id.boxContainer;
      RelativeLayout boxContainer = rootView.findViewById(id);
      if (boxContainer == null) {
        break missingId;
      }

      id = R.id.btnConnect;
      MaterialButton btnConnect = rootView.findViewById(id);
      if (btnConnect == null) {
        break missingId;
      }

      id = R.id.btnDelete;
      MaterialButton btnDelete = rootView.findViewById(id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      LinearLayout contentContainer = rootView.findViewById(id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.deepboxContainer;
      RelativeLayout deepboxContainer = rootView.findViewById(id);
      if (deepboxContainer == null) {
        break missingId;
      }

      id = R.id.labelBox;
      TextView labelBox = rootView.findViewById(id);
      if (labelBox == null) {
        break missingId;
      }

      id = R.id.labelDeepbox;
      TextView labelDeepbox = rootView.findViewById(id);
      if (labelDeepbox == null) {
        break missingId;
      }

      id = R.id.labelEmail;
      TextView labelEmail = rootView.findViewById(id);
      if (labelEmail == null) {
        break missingId;
      }

      id = R.id.labelUsedBy;
      TextView labelUsedBy = rootView.findViewById(id);
      if (labelUsedBy == null) {
        break missingId;
      }

      id = R.id.labelUser;
      TextView labelUser = rootView.findViewById(id);
      if (labelUser == null) {
        break missingId;
      }

      id = R.id.loadingContainer;
      LinearLayout loadingContainer = rootView.findViewById(id);
      if (loadingContainer == null) {
        break missingId;
      }

      id = R.id.loadingIndicator;
      LinearProgressIndicator loadingIndicator = rootView.findViewById(id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.loadingText;
      TextView loadingText = rootView.findViewById(id);
      if (loadingText == null) {
        break missingId;
      }

      // Unlike the other camelCase ids in this layout, the toolbar id uses the same name as in the
      // other screens; the lookup is limited to this root's subtree, so there is no clash.
      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txtBox;
      TextView txtBox = rootView.findViewById(id);
      if (txtBox == null) {
        break missingId;
      }

      id = R.id.txtConnectionState;
      TextView txtConnectionState = rootView.findViewById(id);
      if (txtConnectionState == null) {
        break missingId;
      }

      id = R.id.txtDeepbox;
      TextView txtDeepbox = rootView.findViewById(id);
      if (txtDeepbox == null) {
        break missingId;
      }

      id = R.id.txtEmail;
      TextView txtEmail = rootView.findViewById(id);
      if (txtEmail == null) {
        break missingId;
      }

      id = R.id.txtUsedBy;
      TextView txtUsedBy = rootView.findViewById(id);
      if (txtUsedBy == null) {
        break missingId;
      }

      id = R.id.txtUser;
      TextView txtUser = rootView.findViewById(id);
      if (txtUser == null) {
        break missingId;
      }

      id = R.id.usedByContainer;
      RelativeLayout usedByContainer = rootView.findViewById(id);
      if (usedByContainer == null) {
        break missingId;
      }

      // The root cast comes only after every child lookup succeeds, so a missing child is always
      // reported before a wrong root class is.
      return new ActivityDeepboxAccountDetailsBinding((RelativeLayout) rootView, boxContainer,
          btnConnect, btnDelete, contentContainer, deepboxContainer, labelBox, labelDeepbox,
          labelEmail, labelUsedBy, labelUser, loadingContainer, loadingIndicator, loadingText,
          toolbar, txtBox, txtConnectionState, txtDeepbox, txtEmail, txtUsedBy, txtUser,
          usedByContainer);
    }
    // Turns the numeric id held at the break into its resource name, so the exception message
    // names the layout entry that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
