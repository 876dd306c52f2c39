/*
 * Wraps a dialog layout rooted at a LinearLayout that offers three Buttons: buttonCancel,
 * buttonCreateCompany and buttonExistingAccount. inflate creates the view tree and passes its root
 * to bind, which looks up each button in that order. bind can also be used directly on a tree
 * built elsewhere, and callers reach each button through its field without further lookups.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

/**
 * Each instance pairs one root with the buttons found under it, so binding the same root twice
 * yields two holders of the same views.
 */
public final class DialogAddAbaninjaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonCreateCompany;

  @NonNull
  public final Button buttonExistingAccount;

  private DialogAddAbaninjaBinding(@NonNull LinearLayout rootView, @NonNull Button buttonCancel,
      @NonNull Button buttonCreateCompany, @NonNull Button buttonExistingAccount) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonCreateCompany = buttonCreateCompany;
    this.buttonExistingAccount = buttonExistingAccount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddAbaninjaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddAbaninjaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent is used only for layout params. Attaching, if asked for, happens in the next
    // step and needs parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_add_abaninja, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddAbaninjaBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      // button_cancel is an id this dialog shares with DialogEnterAmidBinding. Because
      // findViewById searches only from the given root down, the two never mix when each binds its
      // own tree.
      Button buttonCancel = rootView.findViewById(R.id.button_cancel);
      if (buttonCancel == null) {
        id = R.id.button_cancel;
        break missingId;
      }
      Button buttonCreateCompany = rootView.findViewById(R.id.button_create_company);
      if (buttonCreateCompany == null) {
        id = R.id.button_create_company;
        break missingId;
      }
      Button buttonExistingAccount = rootView.findViewById(R.id.button_existing_account);
      if (buttonExistingAccount == null) {
        id = R.id.button_existing_account;
        break missingId;
      }
      return new DialogAddAbaninjaBinding((LinearLayout) rootView, buttonCancel, buttonCreateCompany,
          buttonExistingAccount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
