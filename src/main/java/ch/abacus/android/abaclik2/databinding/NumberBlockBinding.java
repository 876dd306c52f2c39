/*
 * Binds the number_block layout, a GridLayout holding ten digit buttons numbered 0 to 9. inflate
 * creates the grid from the layout resource and passes it to bind, which casts the root once, then
 * looks the buttons up in ascending order and stores each in its own field. The first button that
 * cannot be found stops the lookups, and its id is reported by resource name in a
 * NullPointerException. The binding keeps no other state, only references to the inflated views.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.gridlayout.widget.GridLayout;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class NumberBlockBinding implements ViewBinding {
  @NonNull
  private final GridLayout rootView;

  /**
   * Refers to the same GridLayout object as the private root, so buttons and getRoot() return one
   * view.
   */
  @NonNull
  public final GridLayout buttons;

  /**
   * Digit buttons; the number in each field name matches the number in its layout id, for example
   * numberBlock7 comes from number_block_7.
   */
  @NonNull
  public final Button numberBlock0;

  @NonNull
  public final Button numberBlock1;

  @NonNull
  public final Button numberBlock2;

  @NonNull
  public final Button numberBlock3;

  @NonNull
  public final Button numberBlock4;

  @NonNull
  public final Button numberBlock5;

  @NonNull
  public final Button numberBlock6;

  @NonNull
  public final Button numberBlock7;

  @NonNull
  public final Button numberBlock8;

  @NonNull
  public final Button numberBlock9;

  private NumberBlockBinding(@NonNull final GridLayout rootView,
      @NonNull final GridLayout buttons, @NonNull final Button numberBlock0,
      @NonNull final Button numberBlock1, @NonNull final Button numberBlock2,
      @NonNull final Button numberBlock3, @NonNull final Button numberBlock4,
      @NonNull final Button numberBlock5, @NonNull final Button numberBlock6,
      @NonNull final Button numberBlock7, @NonNull final Button numberBlock8,
      @NonNull final Button numberBlock9) {
    this.rootView = rootView;
    this.buttons = buttons;
    this.numberBlock0 = numberBlock0;
    this.numberBlock1 = numberBlock1;
    this.numberBlock2 = numberBlock2;
    this.numberBlock3 = numberBlock3;
    this.numberBlock4 = numberBlock4;
    this.numberBlock5 = numberBlock5;
    this.numberBlock6 = numberBlock6;
    this.numberBlock7 = numberBlock7;
    this.numberBlock8 = numberBlock8;
    this.numberBlock9 = numberBlock9;
  }

  @Override
  @NonNull
  public GridLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NumberBlockBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the grid is inflated without parent layout parameters and not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NumberBlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends only layout parameters; the addView below attaches, and needs a non-null
    // parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.number_block, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NumberBlockBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the first missing one can be reported by name.
    GridLayout buttons = (GridLayout) rootView;
    int id;
    // The root was cast before this block, so a non-GridLayout root throws ClassCastException
    // before any button lookup runs.
    missingId: {
      id = R.id.number_block_0;
      Button numberBlock0 = rootView.findViewById(id);
      if (numberBlock0 == null) {
        break missingId;
      }

      id = R.id.number_block_1;
      Button numberBlock1 = rootView.findViewById(id);
      if (numberBlock1 == null) {
        break missingId;
      }

      id = R.id.number_block_2;
      Button numberBlock2 = rootView.findViewById(id);
      if (numberBlock2 == null) {
        break missingId;
      }

      id = R.id.number_block_3;
      Button numberBlock3 = rootView.findViewById(id);
      if (numberBlock3 == null) {
        break missingId;
      }

      id = R.id.number_block_4;
      Button numberBlock4 = rootView.findViewById(id);
      if (numberBlock4 == null) {
        break missingId;
      }

      id = R.id.number_block_5;
      Button numberBlock5 = rootView.findViewById(id);
      if (numberBlock5 == null) {
        break missingId;
      }

      id = R.id.number_block_6;
      Button numberBlock6 = rootView.findViewById(id);
      if (numberBlock6 == null) {
        break missingId;
      }

      id = R.id.number_block_7;
      Button numberBlock7 = rootView.findViewById(id);
      if (numberBlock7 == null) {
        break missingId;
      }

      id = R.id.number_block_8;
      Button numberBlock8 = rootView.findViewById(id);
      if (numberBlock8 == null) {
        break missingId;
      }

      // Last lookup; if, say, buttons 0 through 8 exist but number_block_9 does not, id still
      // holds number_block_9 at the break and that id is the one named.
      id = R.id.number_block_9;
      Button numberBlock9 = rootView.findViewById(id);
      if (numberBlock9 == null) {
        break missingId;
      }

      // Both the root and buttons arguments are the same rootView, cast twice to GridLayout.
      return new NumberBlockBinding((GridLayout) rootView, buttons, numberBlock0, numberBlock1,
          numberBlock2, numberBlock3, numberBlock4, numberBlock5, numberBlock6, numberBlock7,
          numberBlock8, numberBlock9);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
