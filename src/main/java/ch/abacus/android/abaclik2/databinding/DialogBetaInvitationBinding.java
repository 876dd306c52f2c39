/*
 * Holds the views of the dialog_beta_invitation layout: a LinearLayout root, the invitation
 * TextView and two Buttons, buttonYes and buttonNo. Both inflate overloads build the tree and then
 * hand its root to bind. bind checks the three lookups in order and constructs the holder only
 * once all have been found.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class DialogBetaInvitationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonNo;

  @NonNull
  public final Button buttonYes;

  @NonNull
  public final TextView invitationText;

  private DialogBetaInvitationBinding(@NonNull LinearLayout rootView, @NonNull Button buttonNo,
      @NonNull Button buttonYes, @NonNull TextView invitationText) {
    this.rootView = rootView;
    this.buttonNo = buttonNo;
    this.buttonYes = buttonYes;
    this.invitationText = invitationText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBetaInvitationBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root is created unattached and without layout
    // params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBetaInvitationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_beta_invitation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBetaInvitationBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      // The buttons are looked up before the text, so an absence is reported in the order
      // buttonNo, then buttonYes, then invitationText.
      Button buttonNo = rootView.findViewById(R.id.button_no);
      if (buttonNo == null) {
        id = R.id.button_no;
        break missingId;
      }
      Button buttonYes = rootView.findViewById(R.id.button_yes);
      if (buttonYes == null) {
        id = R.id.button_yes;
        break missingId;
      }
      TextView invitationText = rootView.findViewById(R.id.invitation_text);
      if (invitationText == null) {
        id = R.id.invitation_text;
        break missingId;
      }
      return new DialogBetaInvitationBinding((LinearLayout) rootView, buttonNo, buttonYes,
          invitationText);
    }
    // The message carries the entry name rather than the raw integer, for example ending in
    // id/button_yes when that button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
