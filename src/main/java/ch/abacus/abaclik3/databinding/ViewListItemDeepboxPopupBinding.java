/*
 * Exposes the views of a popup action layout as typed fields: a ScrollView root, six action
 * CardViews, six RelativeLayout containers, two LinearLayout containers, six ImageViews and one
 * TextView. inflate creates the view tree from the layout resource and passes the root to bind,
 * which looks up all 21 children by id in field order and passes them positionally to the private
 * constructor. The first id not found ends binding with a NullPointerException, so a returned
 * binding holds no null field. Nothing is stored beyond these final references.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

public final class ViewListItemDeepboxPopupBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Each of the six action fields is a CardView; bind assigns the lookup result to this type, so a
   * layout element of another class fails with ClassCastException at that lookup.
   */
  @NonNull
  public final CardView actionDelete;

  @NonNull
  public final CardView actionInfo;

  @NonNull
  public final CardView actionMove;

  @NonNull
  public final CardView actionRename;

  @NonNull
  public final CardView actionRestore;

  @NonNull
  public final CardView actionShare;

  @NonNull
  public final ImageView addImageViewInfo;

  @NonNull
  public final ImageView addImageViewShare;

  @NonNull
  public final ImageView addImageViewShareDelete;

  @NonNull
  public final ImageView addImageViewShareRename;

  @NonNull
  public final RelativeLayout deleteContainer;

  /**
   * Declared as LinearLayout, unlike the RelativeLayout containers around it, so changing the
   * layout element's class means changing this field and its lookup together.
   */
  @NonNull
  public final LinearLayout filesContainer;

  @NonNull
  public final RelativeLayout infoContainer;

  @NonNull
  public final RelativeLayout moveContainer;

  @NonNull
  public final ImageView moveToImageView;

  @NonNull
  public final RelativeLayout renameContainer;

  @NonNull
  public final RelativeLayout restoreContainer;

  @NonNull
  public final ImageView restoreImage;

  @NonNull
  public final RelativeLayout shareContainer;

  @NonNull
  public final TextView shareSubtitle;

  /**
   * Last in lookup order, so it is reported missing only when every other view was found.
   */
  @NonNull
  public final LinearLayout trashContainer;

  /**
   * Parameters follow the declaration order of the fields; several neighbours share a type (six
   * CardViews, then four ImageViews in a row), so a swapped argument in bind still compiles and
   * binds the wrong view.
   */
  private ViewListItemDeepboxPopupBinding(@NonNull ScrollView rootView,
      @NonNull CardView actionDelete, @NonNull CardView actionInfo, @NonNull CardView actionMove,
      @NonNull CardView actionRename, @NonNull CardView actionRestore,
      @NonNull CardView actionShare, @NonNull ImageView addImageViewInfo,
      @NonNull ImageView addImageViewShare, @NonNull ImageView addImageViewShareDelete,
      @NonNull ImageView addImageViewShareRename, @NonNull RelativeLayout deleteContainer,
      @NonNull LinearLayout filesContainer, @NonNull RelativeLayout infoContainer,
      @NonNull RelativeLayout moveContainer, @NonNull ImageView moveToImageView,
      @NonNull RelativeLayout renameContainer, @NonNull RelativeLayout restoreContainer,
      @NonNull ImageView restoreImage, @NonNull RelativeLayout shareContainer,
      @NonNull TextView shareSubtitle, @NonNull LinearLayout trashContainer) {
    this.rootView = rootView;
    this.actionDelete = actionDelete;
    this.actionInfo = actionInfo;
    this.actionMove = actionMove;
    this.actionRename = actionRename;
    this.actionRestore = actionRestore;
    this.actionShare = actionShare;
    this.addImageViewInfo = addImageViewInfo;
    this.addImageViewShare = addImageViewShare;
    this.addImageViewShareDelete = addImageViewShareDelete;
    this.addImageViewShareRename = addImageViewShareRename;
    this.deleteContainer = deleteContainer;
    this.filesContainer = filesContainer;
    this.infoContainer = infoContainer;
    this.moveContainer = moveContainer;
    this.moveToImageView = moveToImageView;
    this.renameContainer = renameContainer;
    this.restoreContainer = restoreContainer;
    this.restoreImage = restoreImage;
    this.shareContainer = shareContainer;
    this.shareSubtitle = shareSubtitle;
    this.trashContainer = trashContainer;
  }

  /**
   * Returns the ScrollView that bind received, the same object inflate produced, so adding it to a
   * parent is the caller's job when inflate was called without attaching.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewListItemDeepboxPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout_ attributes are not applied and the view
    // stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewListItemDeepboxPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater create matching layout parameters
    // without adding the view; the addView step then attaches it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.view_list_item_deepbox_popup, parent, false);
    if (attachToParent) {
      // The root already carries the layout parameters made during inflation, so addView uses
      // those instead of defaults.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewListItemDeepboxPopupBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id kept for the error message.
    int id;
    // Twenty-one lookups run in field order and stop at the first failure; if actionMove and
    // shareSubtitle are both absent, the message names actionMove's id alone.
    missingId: {
      id = R.id.actionDelete;
      CardView actionDelete = rootView.findViewById(id);
      if (actionDelete == null) {
        break missingId;
      }

      id = R.id.actionInfo;
      CardView actionInfo = rootView.findViewById(id);
      if (actionInfo == null) {
        break missingId;
      }

      id = R.id.actionMove;
      CardView actionMove = rootView.findViewById(id);
      if (actionMove == null) {
        break missingId;
      }

      id = R.id.actionRename;
      CardView actionRename = rootView.findViewById(id);
      if (actionRename == null) {
        break missingId;
      }

      id = R.id.actionRestore;
      CardView actionRestore = rootView.findViewById(id);
      if (actionRestore == null) {
        break missingId;
      }

      id = R.id.actionShare;
      CardView actionShare = rootView.findViewById(id);
      if (actionShare == null) {
        break missingId;
      }

      id = R.id.addImageViewInfo;
      ImageView addImageViewInfo = rootView.findViewById(id);
      if (addImageViewInfo == null) {
        break missingId;
      }

      id = R.id.addImageViewShare;
      ImageView addImageViewShare = rootView.findViewById(id);
      if (addImageViewShare == null) {
        break missingId;
      }

      id = R.id.addImageViewShareDelete;
      ImageView addImageViewShareDelete = rootView.findViewById(id);
      if (addImageViewShareDelete == null) {
        break missingId;
      }

      id = R.id.addImageViewShareRename;
      ImageView addImageViewShareRename = rootView.findViewById(id);
      if (addImageViewShareRename == null) {
        break missingId;
      }

      id = R.id.deleteContainer;
      RelativeLayout deleteContainer = rootView.findViewById(id);
      if (deleteContainer == null) {
        break missingId;
      }

      id = R.id.filesContainer;
      LinearLayout filesContainer = rootView.findViewById(id);
      if (filesContainer == null) {
        break missingId;
      }

      id = R.id.infoContainer;
      RelativeLayout infoContainer = rootView.findViewById(id);
      if (infoContainer == null) {
        break missingId;
      }

      id = R.id.moveContainer;
      RelativeLayout moveContainer = rootView.findViewById(id);
      if (moveContainer == null) {
        break missingId;
      }

      id = R.id.moveToImageView;
      ImageView moveToImageView = rootView.findViewById(id);
      if (moveToImageView == null) {
        break missingId;
      }

      id = R.id.renameContainer;
      RelativeLayout renameContainer = rootView.findViewById(id);
      if (renameContainer == null) {
        break missingId;
      }

      id = R.id.restoreContainer;
      RelativeLayout restoreContainer = rootView.findViewById(id);
      if (restoreContainer == null) {
        break missingId;
      }

      id = R.id.restoreImage;
      ImageView restoreImage = rootView.findViewById(id);
      if (restoreImage == null) {
        break missingId;
      }

      id = R.id.shareContainer;
      RelativeLayout shareContainer = rootView.findViewById(id);
      if (shareContainer == null) {
        break missingId;
      }

      id = R.id.shareSubtitle;
      TextView shareSubtitle = rootView.findViewById(id);
      if (shareSubtitle == null) {
        break missingId;
      }

      id = R.id.trashContainer;
      LinearLayout trashContainer = rootView.findViewById(id);
      if (trashContainer == null) {
        break missingId;
      }

      // The ScrollView cast happens after every lookup has passed, so a root of the wrong type
      // surfaces as ClassCastException rather than the missing-view message.
      return new ViewListItemDeepboxPopupBinding((ScrollView) rootView, actionDelete, actionInfo,
          actionMove, actionRename, actionRestore, actionShare, addImageViewInfo, addImageViewShare,
          addImageViewShareDelete, addImageViewShareRename, deleteContainer, filesContainer,
          infoContainer, moveContainer, moveToImageView, renameContainer, restoreContainer,
          restoreImage, shareContainer, shareSubtitle, trashContainer);
    }
    // id still holds the value set just before the failed lookup, which getResourceName resolves
    // to the full resource name shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
