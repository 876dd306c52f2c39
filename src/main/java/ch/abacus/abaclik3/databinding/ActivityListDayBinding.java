/*
 * Binds the views of the activity_list_day layout, whose root is a CardView. inflate creates the
 * view tree from that layout and passes it to bind. bind finds each of the fifteen children by ID
 * and throws a NullPointerException naming the first one that is absent. The resulting object
 * keeps those views in public final fields, so later code reads them directly and never repeats
 * the lookups.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;
import ch.abacus.android.lib.widget.IconButton;

public final class ActivityListDayBinding implements ViewBinding {
  /**
   * Top element of the layout; bind casts the given View to CardView when it constructs the
   * binding.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final RelativeLayout addButtonContainer;

  @NonNull
  public final ImageButton buttonAddItem;

  @NonNull
  public final RelativeLayout cardViewContent;

  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final RecyclerView dailyItemList;

  @NonNull
  public final RelativeLayout dayHeader;

  /**
   * Typed only as View, so a widget of any class under the divider ID is accepted.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView entryListSwitch;

  @NonNull
  public final TextView headerDate;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * bind assigns the view found under tileButton to this type, so a view of another class under
   * that ID throws ClassCastException.
   */
  @NonNull
  public final IconButton tileButton;

  /**
   * A CardView looked up by ID like the other children, separate from the root CardView held in
   * rootView.
   */
  @NonNull
  public final CardView timerButton;

  @NonNull
  public final TextView totalTime;

  @NonNull
  public final ImageView warningImage;

  @NonNull
  public final ImageView warningMissingLocationImage;

  private ActivityListDayBinding(@NonNull CardView rootView,
      @NonNull RelativeLayout addButtonContainer, @NonNull ImageButton buttonAddItem,
      @NonNull RelativeLayout cardViewContent, @NonNull RelativeLayout content,
      @NonNull RecyclerView dailyItemList, @NonNull RelativeLayout dayHeader, @NonNull View divider,
      @NonNull ImageView entryListSwitch, @NonNull TextView headerDate,
      @NonNull ProgressBar progressBar, @NonNull IconButton tileButton,
      @NonNull CardView timerButton, @NonNull TextView totalTime, @NonNull ImageView warningImage,
      @NonNull ImageView warningMissingLocationImage) {
    this.rootView = rootView;
    this.addButtonContainer = addButtonContainer;
    this.buttonAddItem = buttonAddItem;
    this.cardViewContent = cardViewContent;
    this.content = content;
    this.dailyItemList = dailyItemList;
    this.dayHeader = dayHeader;
    this.divider = divider;
    this.entryListSwitch = entryListSwitch;
    this.headerDate = headerDate;
    this.progressBar = progressBar;
    this.tileButton = tileButton;
    this.timerButton = timerButton;
    this.totalTime = totalTime;
    this.warningImage = warningImage;
    this.warningMissingLocationImage = warningMissingLocationImage;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListDayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is not asked to attach, because then it would return the parent rather than the
   * layout's root; the root is added to parent afterwards only when attachToParent is true, and
   * that needs a non-null parent.
   */
  @NonNull
  public static ActivityListDayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_list_day, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListDayBinding bind(@NonNull View rootView) {
    // Records the ID being looked up, so the message after the block can name it.
    int id;
    // Each failed lookup breaks out of this block to the throw below; the checks run top to
    // bottom, so the earliest missing ID in this order is the one reported.
    missingId: {
      id = R.id.addButtonContainer;
      RelativeLayout addButtonContainer = rootView.findViewById(id);
      if (addButtonContainer == null) {
        break missingId;
      }

      id = R.id.buttonAddItem;
      ImageButton buttonAddItem = rootView.findViewById(id);
      if (buttonAddItem == null) {
        break missingId;
      }

      id = R.id.cardViewContent;
      RelativeLayout cardViewContent = rootView.findViewById(id);
      if (cardViewContent == null) {
        break missingId;
      }

      id = R.id.content;
      RelativeLayout content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.dailyItemList;
      RecyclerView dailyItemList = rootView.findViewById(id);
      if (dailyItemList == null) {
        break missingId;
      }

      id = R.id.dayHeader;
      RelativeLayout dayHeader = rootView.findViewById(id);
      if (dayHeader == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.entryListSwitch;
      ImageView entryListSwitch = rootView.findViewById(id);
      if (entryListSwitch == null) {
        break missingId;
      }

      id = R.id.headerDate;
      TextView headerDate = rootView.findViewById(id);
      if (headerDate == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tileButton;
      IconButton tileButton = rootView.findViewById(id);
      if (tileButton == null) {
        break missingId;
      }

      id = R.id.timerButton;
      CardView timerButton = rootView.findViewById(id);
      if (timerButton == null) {
        break missingId;
      }

      id = R.id.totalTime;
      TextView totalTime = rootView.findViewById(id);
      if (totalTime == null) {
        break missingId;
      }

      id = R.id.warningImage;
      ImageView warningImage = rootView.findViewById(id);
      if (warningImage == null) {
        break missingId;
      }

      id = R.id.warningMissingLocationImage;
      ImageView warningMissingLocationImage = rootView.findViewById(id);
      if (warningMissingLocationImage == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded. The CardView cast comes after the
      // lookups, so a missing child is reported first by the NullPointerException below, and a
      // root of the wrong type with every child present fails here with ClassCastException.
      return new ActivityListDayBinding((CardView) rootView, addButtonContainer, buttonAddItem,
          cardViewContent, content, dailyItemList, dayHeader, divider, entryListSwitch, headerDate,
          progressBar, tileButton, timerButton, totalTime, warningImage, warningMissingLocationImage);
    }
    // Runs only after a break out of missingId; the full resource name of the failed ID, for
    // example one ending in /warningImage, is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
