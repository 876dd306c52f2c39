/*
 * Holds typed references to the views of the dialog_deep_box_info layout, so callers reach each
 * widget through a final field instead of looking it up by ID themselves. The inflate methods turn
 * the layout resource into a view tree and pass its root to bind. bind finds every required view
 * under that root in a fixed order and hands them all to the private constructor. If any lookup
 * returns null, bind stops and throws a NullPointerException naming the missing resource, so a
 * built instance never holds a null field. The root must be a CoordinatorLayout, and getRoot and
 * the public rootView field both return that same object.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

/**
 * Every field is final and set once by the constructor, so an instance stays tied to the view tree
 * it was bound to; inflating the layout again needs a new binding, because an old instance keeps
 * pointing at the old views.
 */
public final class DialogDeepBoxInfoBinding implements ViewBinding {
  /**
   * Same object as the public rootView field; it is private and exposed through getRoot, which is
   * the method the ViewBinding interface requires.
   */
  @NonNull
  private final CoordinatorLayout root;

  @NonNull
  public final ImageView addImageViewShare;

  /**
   * Each of the can… image views below is looked up by its own ID in bind; the binding only holds
   * the references, and nothing in this class sets their images, tint or visibility.
   */
  @NonNull
  public final ImageView canAddChildrenImageView;

  @NonNull
  public final ImageView canBeDeletedImageView;

  @NonNull
  public final ImageView canBeDownloadedImageView;

  @NonNull
  public final ImageView canBeMovedShareOutImageView;

  @NonNull
  public final ImageView canBeMovedToInboxImageView;

  @NonNull
  public final ImageView canBeMovedWithinShareImageView;

  @NonNull
  public final ImageView canBePurgedImageView;

  @NonNull
  public final ImageView canBeRenamedImageView;

  @NonNull
  public final ImageView canBeSharedImageView;

  @NonNull
  public final ImageView canBeUndeletedImageView;

  @NonNull
  public final ImageView canListChildrenImageView;

  @NonNull
  public final ImageView canReadInfoImageView;

  @NonNull
  public final MaterialButton commentsAdd;

  @NonNull
  public final CardView commentsCardView;

  @NonNull
  public final LinearLayout commentsContainer;

  @NonNull
  public final LinearLayout commentsHolder;

  @NonNull
  public final RelativeLayout commentsView;

  @NonNull
  public final TextView createdTextView;

  @NonNull
  public final TextView docTypeTextView;

  @NonNull
  public final CardView documentTypeContainer;

  /**
   * errorView and errorViewRetry are plain references; showing or hiding them and reacting to a
   * retry tap is left to the code that uses this binding.
   */
  @NonNull
  public final TextView errorView;

  @NonNull
  public final MaterialButton errorViewRetry;

  /**
   * The four expand… image views share their section words with the comments, info, policy and
   * shares fields, but this class wires no click handling or expand and collapse behaviour between
   * them.
   */
  @NonNull
  public final ImageView expandCommentsImageView;

  @NonNull
  public final ImageView expandInfoImageView;

  @NonNull
  public final ImageView expandPolicyImageView;

  @NonNull
  public final ImageView expandSharesImageView;

  @NonNull
  public final LinearLayout infoContainer;

  @NonNull
  public final RelativeLayout infoView;

  @NonNull
  public final TextView kindTextView;

  @NonNull
  public final TextView lastAccessedTextView;

  /**
   * Field name is the camel-case form of the layout ID layout_header_container used in bind;
   * renaming the ID in the layout changes the R constant bind looks up.
   */
  @NonNull
  public final RelativeLayout layoutHeaderContainer;

  @NonNull
  public final LinearProgressIndicator loadingIndicator;

  @NonNull
  public final TextView modifiedTextView;

  @NonNull
  public final TextView noSharesTextView;

  @NonNull
  public final TextView openTextView;

  @NonNull
  public final TextView ownerTextView;

  @NonNull
  public final LinearLayout policyContainer;

  @NonNull
  public final RelativeLayout policyView;

  /**
   * Holds the same CoordinatorLayout as root, cast in bind rather than found by ID; it is
   * unrelated to the bind parameter of the same name except that it refers to the same object.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton shareFab;

  @NonNull
  public final LinearLayout shareView;

  @NonNull
  public final LinearLayout sharedUsersContainer;

  @NonNull
  public final LinearLayout sharesContainer;

  @NonNull
  public final LinearLayout sizeContainer;

  @NonNull
  public final TextView sizeTextView;

  @NonNull
  public final ImageView thumbnailImageView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Bound from the layout ID txt_title, so the field name and the ID differ only by case
   * convention.
   */
  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final TextView typeTitle;

  /**
   * Only bind calls this constructor, and the argument order must match that call exactly; many
   * parameters share a type, so swapping two ImageView or TextView arguments would still compile
   * but bind each field to the wrong view.
   */
  private DialogDeepBoxInfoBinding(@NonNull CoordinatorLayout root,
      @NonNull ImageView addImageViewShare, @NonNull ImageView canAddChildrenImageView,
      @NonNull ImageView canBeDeletedImageView, @NonNull ImageView canBeDownloadedImageView,
      @NonNull ImageView canBeMovedShareOutImageView,
      @NonNull ImageView canBeMovedToInboxImageView,
      @NonNull ImageView canBeMovedWithinShareImageView, @NonNull ImageView canBePurgedImageView,
      @NonNull ImageView canBeRenamedImageView, @NonNull ImageView canBeSharedImageView,
      @NonNull ImageView canBeUndeletedImageView, @NonNull ImageView canListChildrenImageView,
      @NonNull ImageView canReadInfoImageView, @NonNull MaterialButton commentsAdd,
      @NonNull CardView commentsCardView, @NonNull LinearLayout commentsContainer,
      @NonNull LinearLayout commentsHolder, @NonNull RelativeLayout commentsView,
      @NonNull TextView createdTextView, @NonNull TextView docTypeTextView,
      @NonNull CardView documentTypeContainer, @NonNull TextView errorView,
      @NonNull MaterialButton errorViewRetry, @NonNull ImageView expandCommentsImageView,
      @NonNull ImageView expandInfoImageView, @NonNull ImageView expandPolicyImageView,
      @NonNull ImageView expandSharesImageView, @NonNull LinearLayout infoContainer,
      @NonNull RelativeLayout infoView, @NonNull TextView kindTextView,
      @NonNull TextView lastAccessedTextView, @NonNull RelativeLayout layoutHeaderContainer,
      @NonNull LinearProgressIndicator loadingIndicator, @NonNull TextView modifiedTextView,
      @NonNull TextView noSharesTextView, @NonNull TextView openTextView,
      @NonNull TextView ownerTextView, @NonNull LinearLayout policyContainer,
      @NonNull RelativeLayout policyView, @NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton shareFab, @NonNull LinearLayout shareView,
      @NonNull LinearLayout sharedUsersContainer, @NonNull LinearLayout sharesContainer,
      @NonNull LinearLayout sizeContainer, @NonNull TextView sizeTextView,
      @NonNull ImageView thumbnailImageView, @NonNull Toolbar toolbar, @NonNull TextView txtTitle,
      @NonNull TextView typeTitle) {
    // Plain assignments with no null checks; the non-null guarantee comes entirely from bind,
    // which aborts before reaching the constructor when any view is missing.
    this.root = root;
    this.addImageViewShare = addImageViewShare;
    this.canAddChildrenImageView = canAddChildrenImageView;
    this.canBeDeletedImageView = canBeDeletedImageView;
    this.canBeDownloadedImageView = canBeDownloadedImageView;
    this.canBeMovedShareOutImageView = canBeMovedShareOutImageView;
    this.canBeMovedToInboxImageView = canBeMovedToInboxImageView;
    this.canBeMovedWithinShareImageView = canBeMovedWithinShareImageView;
    this.canBePurgedImageView = canBePurgedImageView;
    this.canBeRenamedImageView = canBeRenamedImageView;
    this.canBeSharedImageView = canBeSharedImageView;
    this.canBeUndeletedImageView = canBeUndeletedImageView;
    this.canListChildrenImageView = canListChildrenImageView;
    this.canReadInfoImageView = canReadInfoImageView;
    this.commentsAdd = commentsAdd;
    this.commentsCardView = commentsCardView;
    this.commentsContainer = commentsContainer;
    this.commentsHolder = commentsHolder;
    this.commentsView = commentsView;
    this.createdTextView = createdTextView;
    this.docTypeTextView = docTypeTextView;
    this.documentTypeContainer = documentTypeContainer;
    this.errorView = errorView;
    this.errorViewRetry = errorViewRetry;
    this.expandCommentsImageView = expandCommentsImageView;
    this.expandInfoImageView = expandInfoImageView;
    this.expandPolicyImageView = expandPolicyImageView;
    this.expandSharesImageView = expandSharesImageView;
    this.infoContainer = infoContainer;
    this.infoView = infoView;
    this.kindTextView = kindTextView;
    this.lastAccessedTextView = lastAccessedTextView;
    this.layoutHeaderContainer = layoutHeaderContainer;
    this.loadingIndicator = loadingIndicator;
    this.modifiedTextView = modifiedTextView;
    this.noSharesTextView = noSharesTextView;
    this.openTextView = openTextView;
    this.ownerTextView = ownerTextView;
    this.policyContainer = policyContainer;
    this.policyView = policyView;
    this.rootView = rootView;
    this.shareFab = shareFab;
    this.shareView = shareView;
    this.sharedUsersContainer = sharedUsersContainer;
    this.sharesContainer = sharesContainer;
    this.sizeContainer = sizeContainer;
    this.sizeTextView = sizeTextView;
    this.thumbnailImageView = thumbnailImageView;
    this.toolbar = toolbar;
    this.txtTitle = txtTitle;
    this.typeTitle = typeTitle;
  }

  /**
   * Declares the narrower CoordinatorLayout return type, so callers can use coordinator-specific
   * methods on the root without casting.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return root;
  }

  @NonNull
  public static DialogDeepBoxInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root view receives no layout params from a
    // parent and the caller decides where to place it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDeepBoxInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while always giving false lets the inflater build layout params suited to
    // that parent without attaching; the attaching is done separately by the next lines.
    View root = inflater.inflate(R.layout.dialog_deep_box_info, parent, false);
    // When attachToParent is true the parent must be non-null, since addView is called on it
    // directly and a null parent throws a NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, so if a required view is missing the exception is thrown
    // while the root is already added to the parent.
    return bind(root);
  }

  /**
   * Works on any view tree whose root is a CoordinatorLayout and contains every required ID; it
   * can be used on an already inflated view as well as through inflate.
   */
  @NonNull
  public static DialogDeepBoxInfoBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the ID whose
    // lookup failed and can be turned into a readable name.
    int id;
    // Labeled block used as an early exit: any failed lookup breaks out past the return at the end
    // of the block, straight to the exception code below it.
    missingId: {
      // Each lookup first stores its ID in id and then searches; for example, if commentsHolder is
      // absent, id holds R.id.commentsHolder when the break happens, and the error message names
      // that view.
      id = R.id.addImageViewShare;
      // findViewById searches rootView itself and all its descendants, returning null when no view
      // has the ID; the result is assigned to the declared type without a check, so a view of
      // another class under this ID would fail with a ClassCastException instead.
      ImageView addImageViewShare = rootView.findViewById(id);
      if (addImageViewShare == null) {
        break missingId;
      }

      id = R.id.canAddChildrenImageView;
      ImageView canAddChildrenImageView = rootView.findViewById(id);
      if (canAddChildrenImageView == null) {
        break missingId;
      }

      id = R.id.canBeDeletedImageView;
      ImageView canBeDeletedImageView = rootView.findViewById(id);
      if (canBeDeletedImageView == null) {
        break missingId;
      }

      id = R.id.canBeDownloadedImageView;
      ImageView canBeDownloadedImageView = rootView.findViewById(id);
      if (canBeDownloadedImageView == null) {
        break missingId;
      }

      id = R.id.canBeMovedShareOutImageView;
      ImageView canBeMovedShareOutImageView = rootView.findViewById(id);
      if (canBeMovedShareOutImageView == null) {
        break missingId;
      }

      id = R.id.canBeMovedToInboxImageView;
      ImageView canBeMovedToInboxImageView = rootView.findViewById(id);
      if (canBeMovedToInboxImageView == null) {
        break missingId;
      }

      id = R.id.canBeMovedWithinShareImageView;
      ImageView canBeMovedWithinShareImageView = rootView.findViewById(id);
      if (canBeMovedWithinShareImageView == null) {
        break missingId;
      }

      id = R.id.canBePurgedImageView;
      ImageView canBePurgedImageView = rootView.findViewById(id);
      if (canBePurgedImageView == null) {
        break missingId;
      }

      id = R.id.canBeRenamedImageView;
      ImageView canBeRenamedImageView = rootView.findViewById(id);
      if (canBeRenamedImageView == null) {
        break missingId;
      }

      id = R.id.canBeSharedImageView;
      ImageView canBeSharedImageView = rootView.findViewById(id);
      if (canBeSharedImageView == null) {
        break missingId;
      }

      id = R.id.canBeUndeletedImageView;
      ImageView canBeUndeletedImageView = rootView.findViewById(id);
      if (canBeUndeletedImageView == null) {
        break missingId;
      }

      id = R.id.canListChildrenImageView;
      ImageView canListChildrenImageView = rootView.findViewById(id);
      if (canListChildrenImageView == null) {
        break missingId;
      }

      id = R.id.canReadInfoImageView;
      ImageView canReadInfoImageView = rootView.findViewById(id);
      if (canReadInfoImageView == null) {
        break missingId;
      }

      id = R.id.commentsAdd;
      MaterialButton commentsAdd = rootView.findViewById(id);
      if (commentsAdd == null) {
        break missingId;
      }

      id = R.id.commentsCardView;
      CardView commentsCardView = rootView.findViewById(id);
      if (commentsCardView == null) {
        break missingId;
      }

      id = R.id.commentsContainer;
      LinearLayout commentsContainer = rootView.findViewById(id);
      if (commentsContainer == null) {
        break missingId;
      }

      id = R.id.commentsHolder;
      LinearLayout commentsHolder = rootView.findViewById(id);
      if (commentsHolder == null) {
        break missingId;
      }

      id = R.id.commentsView;
      RelativeLayout commentsView = rootView.findViewById(id);
      if (commentsView == null) {
        break missingId;
      }

      id = R.id.createdTextView;
      TextView createdTextView = rootView.findViewById(id);
      if (createdTextView == null) {
        break missingId;
      }

      id = R.id.docTypeTextView;
      TextView docTypeTextView = rootView.findViewById(id);
      if (docTypeTextView == null) {
        break missingId;
      }

      id = R.id.documentTypeContainer;
      CardView documentTypeContainer = rootView.findViewById(id);
      if (documentTypeContainer == null) {
        break missingId;
      }

      id = R.id.errorView;
      TextView errorView = rootView.findViewById(id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.errorViewRetry;
      MaterialButton errorViewRetry = rootView.findViewById(id);
      if (errorViewRetry == null) {
        break missingId;
      }

      id = R.id.expandCommentsImageView;
      ImageView expandCommentsImageView = rootView.findViewById(id);
      if (expandCommentsImageView == null) {
        break missingId;
      }

      id = R.id.expandInfoImageView;
      ImageView expandInfoImageView = rootView.findViewById(id);
      if (expandInfoImageView == null) {
        break missingId;
      }

      id = R.id.expandPolicyImageView;
      ImageView expandPolicyImageView = rootView.findViewById(id);
      if (expandPolicyImageView == null) {
        break missingId;
      }

      id = R.id.expandSharesImageView;
      ImageView expandSharesImageView = rootView.findViewById(id);
      if (expandSharesImageView == null) {
        break missingId;
      }

      id = R.id.infoContainer;
      LinearLayout infoContainer = rootView.findViewById(id);
      if (infoContainer == null) {
        break missingId;
      }

      id = R.id.infoView;
      RelativeLayout infoView = rootView.findViewById(id);
      if (infoView == null) {
        break missingId;
      }

      id = R.id.kindTextView;
      TextView kindTextView = rootView.findViewById(id);
      if (kindTextView == null) {
        break missingId;
      }

      id = R.id.lastAccessedTextView;
      TextView lastAccessedTextView = rootView.findViewById(id);
      if (lastAccessedTextView == null) {
        break missingId;
      }

      id = R.id.layout_header_container;
      RelativeLayout layoutHeaderContainer = rootView.findViewById(id);
      if (layoutHeaderContainer == null) {
        break missingId;
      }

      id = R.id.loadingIndicator;
      LinearProgressIndicator loadingIndicator = rootView.findViewById(id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.modifiedTextView;
      TextView modifiedTextView = rootView.findViewById(id);
      if (modifiedTextView == null) {
        break missingId;
      }

      id = R.id.noSharesTextView;
      TextView noSharesTextView = rootView.findViewById(id);
      if (noSharesTextView == null) {
        break missingId;
      }

      id = R.id.openTextView;
      TextView openTextView = rootView.findViewById(id);
      if (openTextView == null) {
        break missingId;
      }

      id = R.id.ownerTextView;
      TextView ownerTextView = rootView.findViewById(id);
      if (ownerTextView == null) {
        break missingId;
      }

      id = R.id.policyContainer;
      LinearLayout policyContainer = rootView.findViewById(id);
      if (policyContainer == null) {
        break missingId;
      }

      id = R.id.policyView;
      RelativeLayout policyView = rootView.findViewById(id);
      if (policyView == null) {
        break missingId;
      }

      // Casts the root here; if the root is not a CoordinatorLayout this throws a
      // ClassCastException, and since the cast sits after the policyView lookup, a missing view
      // earlier in the order is reported before a wrong root type is.
      CoordinatorLayout rootView2 = (CoordinatorLayout) rootView;

      // Lookups continue on the uncast rootView parameter; rootView2 is only a typed alias of the
      // same object for the constructor call.
      id = R.id.shareFab;
      FloatingActionButton shareFab = rootView.findViewById(id);
      if (shareFab == null) {
        break missingId;
      }

      id = R.id.shareView;
      LinearLayout shareView = rootView.findViewById(id);
      if (shareView == null) {
        break missingId;
      }

      id = R.id.sharedUsersContainer;
      LinearLayout sharedUsersContainer = rootView.findViewById(id);
      if (sharedUsersContainer == null) {
        break missingId;
      }

      id = R.id.sharesContainer;
      LinearLayout sharesContainer = rootView.findViewById(id);
      if (sharesContainer == null) {
        break missingId;
      }

      id = R.id.sizeContainer;
      LinearLayout sizeContainer = rootView.findViewById(id);
      if (sizeContainer == null) {
        break missingId;
      }

      id = R.id.sizeTextView;
      TextView sizeTextView = rootView.findViewById(id);
      if (sizeTextView == null) {
        break missingId;
      }

      id = R.id.thumbnailImageView;
      ImageView thumbnailImageView = rootView.findViewById(id);
      if (thumbnailImageView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txt_title;
      TextView txtTitle = rootView.findViewById(id);
      if (txtTitle == null) {
        break missingId;
      }

      // Last required lookup; control reaches the constructor call only when every lookup above
      // has returned a non-null view.
      id = R.id.typeTitle;
      TextView typeTitle = rootView.findViewById(id);
      if (typeTitle == null) {
        break missingId;
      }

      // The root is cast once more here, which yields the same object as rootView2, so the root
      // and rootView fields of the new binding always refer to one view.
      return new DialogDeepBoxInfoBinding((CoordinatorLayout) rootView, addImageViewShare,
          canAddChildrenImageView, canBeDeletedImageView, canBeDownloadedImageView,
          canBeMovedShareOutImageView, canBeMovedToInboxImageView, canBeMovedWithinShareImageView,
          canBePurgedImageView, canBeRenamedImageView, canBeSharedImageView, canBeUndeletedImageView,
          canListChildrenImageView, canReadInfoImageView, commentsAdd, commentsCardView,
          commentsContainer, commentsHolder, commentsView, createdTextView, docTypeTextView,
          documentTypeContainer, errorView, errorViewRetry, expandCommentsImageView,
          expandInfoImageView, expandPolicyImageView, expandSharesImageView, infoContainer, infoView,
          kindTextView, lastAccessedTextView, layoutHeaderContainer, loadingIndicator,
          modifiedTextView, noSharesTextView, openTextView, ownerTextView, policyContainer,
          policyView, rootView2, shareFab, shareView, sharedUsersContainer, sharesContainer,
          sizeContainer, sizeTextView, thumbnailImageView, toolbar, txtTitle, typeTitle);
    }
    // Reached only through a break, so id holds the ID of the first view that was missing in
    // lookup order; getResourceName turns it into the package:type/entry form, such as a name
    // ending in id/commentsHolder.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning a partial binding, so a missing view is reported here with its
    // name rather than later as a null field deep in calling code.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
