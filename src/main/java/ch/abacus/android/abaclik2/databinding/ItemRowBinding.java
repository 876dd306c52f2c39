/*
 * Holds typed references to the views of the item_row layout, whose root is a CardView, plus a
 * nested ItemMessageListBinding for the collapsibleMessageList subtree. Callers either use one of
 * the inflate methods, which end in bind, or call bind on an already inflated root. bind resolves
 * every required id under that root in a fixed order and calls the private constructor only when
 * all of them were found. The result keeps final references, so each view is looked up once per
 * binding instead of on every access.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.lib.widget.LayerSliderLayout;

/**
 * Instances come only from bind, since the constructor is private, and every public field is final
 * and non-null once construction succeeds.
 */
public final class ItemRowBinding implements ViewBinding {
  /**
   * The inflated root, exposed through getRoot with its CardView type rather than as a public
   * field.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView accountText;

  @NonNull
  public final IconButton buttonDelete;

  @NonNull
  public final IconButton buttonMail;

  @NonNull
  public final IconButton buttonPurge;

  @NonNull
  public final IconButton buttonSync;

  @NonNull
  public final IconButton buttonUndelete;

  @NonNull
  public final IconButton buttonUnflag;

  /**
   * Not a view but a child binding over the collapsibleMessageList view, so its own fields reach
   * into that subtree.
   */
  @NonNull
  public final ItemMessageListBinding collapsibleMessageList;

  @NonNull
  public final TextView itemLabel1;

  @NonNull
  public final TextView itemLabel2;

  @NonNull
  public final TextView itemLabel3;

  @NonNull
  public final LinearLayout itemRow1;

  @NonNull
  public final LinearLayout itemRow2;

  @NonNull
  public final LinearLayout itemRow3;

  @NonNull
  public final CheckBox multiselectCheckbox;

  @NonNull
  public final IconView rangeIcon;

  @NonNull
  public final TextView rangeText;

  @NonNull
  public final LayerSliderLayout slider;

  @NonNull
  public final TextView unitText;

  @NonNull
  public final TextView valueText;

  /**
   * Only stores references; all lookups and null checks happen in bind before this runs.
   */
  private ItemRowBinding(@NonNull CardView rootView, @NonNull TextView accountText,
      @NonNull IconButton buttonDelete, @NonNull IconButton buttonMail,
      @NonNull IconButton buttonPurge, @NonNull IconButton buttonSync,
      @NonNull IconButton buttonUndelete, @NonNull IconButton buttonUnflag,
      @NonNull ItemMessageListBinding collapsibleMessageList, @NonNull TextView itemLabel1,
      @NonNull TextView itemLabel2, @NonNull TextView itemLabel3, @NonNull LinearLayout itemRow1,
      @NonNull LinearLayout itemRow2, @NonNull LinearLayout itemRow3,
      @NonNull CheckBox multiselectCheckbox, @NonNull IconView rangeIcon,
      @NonNull TextView rangeText, @NonNull LayerSliderLayout slider, @NonNull TextView unitText,
      @NonNull TextView valueText) {
    this.rootView = rootView;
    this.accountText = accountText;
    this.buttonDelete = buttonDelete;
    this.buttonMail = buttonMail;
    this.buttonPurge = buttonPurge;
    this.buttonSync = buttonSync;
    this.buttonUndelete = buttonUndelete;
    this.buttonUnflag = buttonUnflag;
    this.collapsibleMessageList = collapsibleMessageList;
    this.itemLabel1 = itemLabel1;
    this.itemLabel2 = itemLabel2;
    this.itemLabel3 = itemLabel3;
    this.itemRow1 = itemRow1;
    this.itemRow2 = itemRow2;
    this.itemRow3 = itemRow3;
    this.multiselectCheckbox = multiselectCheckbox;
    this.rangeIcon = rangeIcon;
    this.rangeText = rangeText;
    this.slider = slider;
    this.unitText = unitText;
    this.valueText = valueText;
  }

  /**
   * Narrows the ViewBinding return type to CardView, so callers need no cast.
   */
  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes get no parent LayoutParams and the
   * view is left detached.
   */
  @NonNull
  public static ItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false keeps the return value the inflated layout root; with true the inflater would
    // return the parent instead, and bind would search the wrong view.
    View root = inflater.inflate(R.layout.item_row, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; with a null parent this call
      // throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Fails with NullPointerException naming the first missing id, or with ClassCastException if a
   * found view or the root has another type than declared.
   */
  @NonNull
  public static ItemRowBinding bind(@NonNull View rootView) {
    // The first required view that is missing leaves the block with its id kept in "id".
    int id;
    missingId: {
      // findViewById matches the root itself as well as its descendants, and the generic result is
      // cast to the declared type on assignment.
      id = R.id.account_text;
      TextView accountText = rootView.findViewById(id);
      if (accountText == null) {
        break missingId;
      }

      id = R.id.button_delete;
      IconButton buttonDelete = rootView.findViewById(id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.button_mail;
      IconButton buttonMail = rootView.findViewById(id);
      if (buttonMail == null) {
        break missingId;
      }

      id = R.id.button_purge;
      IconButton buttonPurge = rootView.findViewById(id);
      if (buttonPurge == null) {
        break missingId;
      }

      id = R.id.button_sync;
      IconButton buttonSync = rootView.findViewById(id);
      if (buttonSync == null) {
        break missingId;
      }

      id = R.id.button_undelete;
      IconButton buttonUndelete = rootView.findViewById(id);
      if (buttonUndelete == null) {
        break missingId;
      }

      id = R.id.button_unflag;
      IconButton buttonUnflag = rootView.findViewById(id);
      if (buttonUnflag == null) {
        break missingId;
      }

      // Looked up as a plain View, because only the nested binding, not the view itself, is
      // stored.
      id = R.id.collapsibleMessageList;
      View collapsibleMessageList = rootView.findViewById(id);
      if (collapsibleMessageList == null) {
        break missingId;
      }
      // Any exception from the nested bind propagates from here before the ids after this one are
      // checked.
      ItemMessageListBinding binding_collapsibleMessageList = ItemMessageListBinding.bind(collapsibleMessageList);

      id = R.id.itemLabel1;
      TextView itemLabel1 = rootView.findViewById(id);
      if (itemLabel1 == null) {
        break missingId;
      }

      id = R.id.itemLabel2;
      TextView itemLabel2 = rootView.findViewById(id);
      if (itemLabel2 == null) {
        break missingId;
      }

      id = R.id.itemLabel3;
      TextView itemLabel3 = rootView.findViewById(id);
      if (itemLabel3 == null) {
        break missingId;
      }

      id = R.id.itemRow1;
      LinearLayout itemRow1 = rootView.findViewById(id);
      if (itemRow1 == null) {
        break missingId;
      }

      id = R.id.itemRow2;
      LinearLayout itemRow2 = rootView.findViewById(id);
      if (itemRow2 == null) {
        break missingId;
      }

      id = R.id.itemRow3;
      LinearLayout itemRow3 = rootView.findViewById(id);
      if (itemRow3 == null) {
        break missingId;
      }

      id = R.id.multiselect_checkbox;
      CheckBox multiselectCheckbox = rootView.findViewById(id);
      if (multiselectCheckbox == null) {
        break missingId;
      }

      id = R.id.range_icon;
      IconView rangeIcon = rootView.findViewById(id);
      if (rangeIcon == null) {
        break missingId;
      }

      id = R.id.range_text;
      TextView rangeText = rootView.findViewById(id);
      if (rangeText == null) {
        break missingId;
      }

      id = R.id.slider;
      LayerSliderLayout slider = rootView.findViewById(id);
      if (slider == null) {
        break missingId;
      }

      id = R.id.unit_text;
      TextView unitText = rootView.findViewById(id);
      if (unitText == null) {
        break missingId;
      }

      id = R.id.value_text;
      TextView valueText = rootView.findViewById(id);
      if (valueText == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root is cast last, so a root that is not a
      // CardView throws ClassCastException only after all child ids were found.
      return new ItemRowBinding((CardView) rootView, accountText, buttonDelete, buttonMail,
          buttonPurge, buttonSync, buttonUndelete, buttonUnflag, binding_collapsibleMessageList,
          itemLabel1, itemLabel2, itemLabel3, itemRow1, itemRow2, itemRow3, multiselectCheckbox,
          rangeIcon, rangeText, slider, unitText, valueText);
    }
    // id still holds the id of the lookup that failed, e.g. R.id.button_mail if that was the first
    // null, and getResourceName turns it into its package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the missing id's name, so the log points to the exact view absent from
    // the inflated layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
