/*
 * Holds direct references to the views of the activity_list_footer layout: text views, row
 * containers, dividers and an add button under a RelativeLayout root. inflate builds the layout,
 * and bind resolves every child by ID before the private constructor stores them. An instance
 * therefore exists only when all fifteen children were found. A missing child ends in a
 * NullPointerException that names its ID.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

public final class ActivityListFooterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout addButtonContainer;

  /**
   * addItemButtonDivider and divider are both plain Views, each bound to its own ID.
   */
  @NonNull
  public final View addItemButtonDivider;

  @NonNull
  public final ImageButton buttonAddItem;

  @NonNull
  public final TextView differenceHeader;

  @NonNull
  public final TextView differenceTotal;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView firstHeader;

  @NonNull
  public final RelativeLayout firstRow;

  @NonNull
  public final TextView firstSpan;

  @NonNull
  public final TextView firstTotal;

  @NonNull
  public final TextView secondHeader;

  @NonNull
  public final RelativeLayout secondRow;

  @NonNull
  public final TextView secondSpan;

  @NonNull
  public final TextView secondTotal;

  /**
   * Bound from the ID third_row, the only one here that differs in spelling from its field name,
   * so a rename of that ID has to be matched in bind.
   */
  @NonNull
  public final RelativeLayout thirdRow;

  /**
   * Parameters follow the field order, which follows the alphabetical order of the looked-up IDs.
   * bind passes them by position, and many share a type, so two swapped TextView arguments would
   * still compile. Adding a view means changing the fields, this list and the call together.
   */
  private ActivityListFooterBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout addButtonContainer, @NonNull View addItemButtonDivider,
      @NonNull ImageButton buttonAddItem, @NonNull TextView differenceHeader,
      @NonNull TextView differenceTotal, @NonNull View divider, @NonNull TextView firstHeader,
      @NonNull RelativeLayout firstRow, @NonNull TextView firstSpan, @NonNull TextView firstTotal,
      @NonNull TextView secondHeader, @NonNull RelativeLayout secondRow,
      @NonNull TextView secondSpan, @NonNull TextView secondTotal,
      @NonNull RelativeLayout thirdRow) {
    this.rootView = rootView;
    this.addButtonContainer = addButtonContainer;
    this.addItemButtonDivider = addItemButtonDivider;
    this.buttonAddItem = buttonAddItem;
    this.differenceHeader = differenceHeader;
    this.differenceTotal = differenceTotal;
    this.divider = divider;
    this.firstHeader = firstHeader;
    this.firstRow = firstRow;
    this.firstSpan = firstSpan;
    this.firstTotal = firstTotal;
    this.secondHeader = secondHeader;
    this.secondRow = secondRow;
    this.secondSpan = secondSpan;
    this.secondTotal = secondTotal;
    this.thirdRow = thirdRow;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Returns the new binding whether or not the root was added to parent; with attachToParent true,
   * parent must be non-null because addView is called on it.
   */
  @NonNull
  public static ActivityListFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_list_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListFooterBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it still holds the ID that was not found.
    int id;
    // Checks run in field order; the first absent view breaks out and is the only one reported.
    missingId: {
      id = R.id.addButtonContainer;
      RelativeLayout addButtonContainer = rootView.findViewById(id);
      if (addButtonContainer == null) {
        break missingId;
      }

      id = R.id.addItemButtonDivider;
      View addItemButtonDivider = rootView.findViewById(id);
      if (addItemButtonDivider == null) {
        break missingId;
      }

      id = R.id.buttonAddItem;
      ImageButton buttonAddItem = rootView.findViewById(id);
      if (buttonAddItem == null) {
        break missingId;
      }

      id = R.id.differenceHeader;
      TextView differenceHeader = rootView.findViewById(id);
      if (differenceHeader == null) {
        break missingId;
      }

      id = R.id.differenceTotal;
      TextView differenceTotal = rootView.findViewById(id);
      if (differenceTotal == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.firstHeader;
      TextView firstHeader = rootView.findViewById(id);
      if (firstHeader == null) {
        break missingId;
      }

      id = R.id.firstRow;
      RelativeLayout firstRow = rootView.findViewById(id);
      if (firstRow == null) {
        break missingId;
      }

      id = R.id.firstSpan;
      TextView firstSpan = rootView.findViewById(id);
      if (firstSpan == null) {
        break missingId;
      }

      id = R.id.firstTotal;
      TextView firstTotal = rootView.findViewById(id);
      if (firstTotal == null) {
        break missingId;
      }

      id = R.id.secondHeader;
      TextView secondHeader = rootView.findViewById(id);
      if (secondHeader == null) {
        break missingId;
      }

      id = R.id.secondRow;
      RelativeLayout secondRow = rootView.findViewById(id);
      if (secondRow == null) {
        break missingId;
      }

      id = R.id.secondSpan;
      TextView secondSpan = rootView.findViewById(id);
      if (secondSpan == null) {
        break missingId;
      }

      id = R.id.secondTotal;
      TextView secondTotal = rootView.findViewById(id);
      if (secondTotal == null) {
        break missingId;
      }

      // Last lookup; if every earlier ID was found but this one was not, the message names
      // third_row.
      id = R.id.third_row;
      RelativeLayout thirdRow = rootView.findViewById(id);
      if (thirdRow == null) {
        break missingId;
      }

      // Argument order must mirror the constructor's parameters, since several neighbouring
      // parameters share the TextView or RelativeLayout type. The cast needs a RelativeLayout
      // root.
      return new ActivityListFooterBinding((RelativeLayout) rootView, addButtonContainer,
          addItemButtonDivider, buttonAddItem, differenceHeader, differenceTotal, divider,
          firstHeader, firstRow, firstSpan, firstTotal, secondHeader, secondRow, secondSpan,
          secondTotal, thirdRow);
    }
    // The full resource name of the failed ID is appended to the message text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
