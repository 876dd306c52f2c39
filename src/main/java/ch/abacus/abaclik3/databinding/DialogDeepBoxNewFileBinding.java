/*
 * Wraps an inflated dialog layout so callers get typed, non-null references to its views instead
 * of repeated lookups. inflate turns the layout resource into a view tree, optionally adds it to a
 * parent, and hands it to bind. bind resolves each view by id beneath the root and either builds
 * the binding or throws, naming the first id it could not find. The root must be a
 * CoordinatorLayout and is stored twice, as the private rootView_ returned by getRoot and as the
 * public rootView field. Every field is final and set once by the private constructor, so an
 * instance never changes after bind returns it.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;

public final class DialogDeepBoxNewFileBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot; the underscore keeps it apart from the public
   * rootView field, which holds the same object.
   */
  @NonNull
  private final CoordinatorLayout rootView_;

  @NonNull
  public final CardView bottomLayout;

  @NonNull
  public final LinearLayout commentsContainer;

  @NonNull
  public final TextInputEditText commentsEditText;

  @NonNull
  public final CardView docTypeContainer;

  @NonNull
  public final ImageView expandCommentsImageView;

  @NonNull
  public final ImageView expandInfoImageView;

  @NonNull
  public final EditText fileNameEditText;

  @NonNull
  public final TextView folderName;

  @NonNull
  public final LinearLayout infoContainer;

  @NonNull
  public final TextView kindTextView;

  @NonNull
  public final RelativeLayout layoutHeaderContainer;

  @NonNull
  public final LinearProgressIndicator loadingIndicator;

  /**
   * Not looked up by id: bind fills it with the root view itself cast to CoordinatorLayout, so it
   * is the same instance getRoot returns.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout sizeContainer;

  @NonNull
  public final TextView sizeTextView;

  @NonNull
  public final ImageView thumbnailImageView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final Spinner typeSpinner;

  @NonNull
  public final TextView typeTitle;

  @NonNull
  public final Button uploadButton;

  @NonNull
  public final CardView uploadToBoxContainer;

  @NonNull
  public final TextView uploadToBusinessBox;

  @NonNull
  public final CheckBox uploadToBusinessBoxCheckBox;

  @NonNull
  public final TextView uploadToPrivateBox;

  @NonNull
  public final CheckBox uploadToPrivateBoxCheckBox;

  /**
   * Private so that instances come only from bind, which has already confirmed every argument is
   * non-null; the constructor only stores references and does no checks of its own.
   */
  private DialogDeepBoxNewFileBinding(@NonNull CoordinatorLayout rootView_,
      @NonNull CardView bottomLayout, @NonNull LinearLayout commentsContainer,
      @NonNull TextInputEditText commentsEditText, @NonNull CardView docTypeContainer,
      @NonNull ImageView expandCommentsImageView, @NonNull ImageView expandInfoImageView,
      @NonNull EditText fileNameEditText, @NonNull TextView folderName,
      @NonNull LinearLayout infoContainer, @NonNull TextView kindTextView,
      @NonNull RelativeLayout layoutHeaderContainer,
      @NonNull LinearProgressIndicator loadingIndicator, @NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout sizeContainer, @NonNull TextView sizeTextView,
      @NonNull ImageView thumbnailImageView, @NonNull TextView titleText, @NonNull Toolbar toolbar,
      @NonNull TextView txtTitle, @NonNull Spinner typeSpinner, @NonNull TextView typeTitle,
      @NonNull Button uploadButton, @NonNull CardView uploadToBoxContainer,
      @NonNull TextView uploadToBusinessBox, @NonNull CheckBox uploadToBusinessBoxCheckBox,
      @NonNull TextView uploadToPrivateBox, @NonNull CheckBox uploadToPrivateBoxCheckBox) {
    this.rootView_ = rootView_;
    this.bottomLayout = bottomLayout;
    this.commentsContainer = commentsContainer;
    this.commentsEditText = commentsEditText;
    this.docTypeContainer = docTypeContainer;
    this.expandCommentsImageView = expandCommentsImageView;
    this.expandInfoImageView = expandInfoImageView;
    this.fileNameEditText = fileNameEditText;
    this.folderName = folderName;
    this.infoContainer = infoContainer;
    this.kindTextView = kindTextView;
    this.layoutHeaderContainer = layoutHeaderContainer;
    this.loadingIndicator = loadingIndicator;
    this.rootView = rootView;
    this.sizeContainer = sizeContainer;
    this.sizeTextView = sizeTextView;
    this.thumbnailImageView = thumbnailImageView;
    this.titleText = titleText;
    this.toolbar = toolbar;
    this.txtTitle = txtTitle;
    this.typeSpinner = typeSpinner;
    this.typeTitle = typeTitle;
    this.uploadButton = uploadButton;
    this.uploadToBoxContainer = uploadToBoxContainer;
    this.uploadToBusinessBox = uploadToBusinessBox;
    this.uploadToBusinessBoxCheckBox = uploadToBusinessBoxCheckBox;
    this.uploadToPrivateBox = uploadToPrivateBox;
    this.uploadToPrivateBoxCheckBox = uploadToPrivateBoxCheckBox;
  }

  /**
   * Returns the top of the tree; every public field was found at or below this view by
   * findViewById, or is this view itself in the case of rootView.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView_;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is left
   * detached; the caller decides where it goes.
   */
  @NonNull
  public static DialogDeepBoxNewFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing attachToParent true with a null parent reaches parent.addView on null and throws a
   * NullPointerException, so a parent is required whenever attaching.
   */
  @NonNull
  public static DialogDeepBoxNewFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed even when attaching: the parent only supplies layout params during
    // inflation, and the explicit addView below does the attaching, so the layout's own root comes
    // back for bind rather than the parent.
    View root = inflater.inflate(R.layout.dialog_deep_box_new_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view already inflated from this layout; a tree lacking one of the ids throws
   * NullPointerException with that id's resource name, and a root that is not a CoordinatorLayout
   * throws ClassCastException at the cast.
   */
  @NonNull
  public static DialogDeepBoxNewFileBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out with its id.
    int id;
    // The labeled block lets each failed lookup jump straight to the throw below with id still set
    // to the view it was seeking; for instance, if folderName is absent, the seven earlier lookups
    // succeed, id holds R.id.folderName, and the message names that resource.
    missingId: {
      id = R.id.bottomLayout;
      CardView bottomLayout = rootView.findViewById(id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.commentsContainer;
      LinearLayout commentsContainer = rootView.findViewById(id);
      if (commentsContainer == null) {
        break missingId;
      }

      id = R.id.commentsEditText;
      TextInputEditText commentsEditText = rootView.findViewById(id);
      if (commentsEditText == null) {
        break missingId;
      }

      id = R.id.docTypeContainer;
      CardView docTypeContainer = rootView.findViewById(id);
      if (docTypeContainer == null) {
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

      id = R.id.fileNameEditText;
      EditText fileNameEditText = rootView.findViewById(id);
      if (fileNameEditText == null) {
        break missingId;
      }

      id = R.id.folderName;
      TextView folderName = rootView.findViewById(id);
      if (folderName == null) {
        break missingId;
      }

      id = R.id.infoContainer;
      LinearLayout infoContainer = rootView.findViewById(id);
      if (infoContainer == null) {
        break missingId;
      }

      id = R.id.kindTextView;
      TextView kindTextView = rootView.findViewById(id);
      if (kindTextView == null) {
        break missingId;
      }

      // The id is layout_header_container while the field is layoutHeaderContainer; renaming the
      // field does not change the lookup, only the id constant here does.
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

      // The root is cast here, after twelve lookups, so a layout missing one of those views
      // reports the missing id before a wrong root type would surface as a ClassCastException.
      CoordinatorLayout rootView_ = (CoordinatorLayout) rootView;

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

      id = R.id.titleText;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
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

      id = R.id.typeSpinner;
      Spinner typeSpinner = rootView.findViewById(id);
      if (typeSpinner == null) {
        break missingId;
      }

      id = R.id.typeTitle;
      TextView typeTitle = rootView.findViewById(id);
      if (typeTitle == null) {
        break missingId;
      }

      id = R.id.uploadButton;
      Button uploadButton = rootView.findViewById(id);
      if (uploadButton == null) {
        break missingId;
      }

      id = R.id.uploadToBoxContainer;
      CardView uploadToBoxContainer = rootView.findViewById(id);
      if (uploadToBoxContainer == null) {
        break missingId;
      }

      id = R.id.uploadToBusinessBox;
      TextView uploadToBusinessBox = rootView.findViewById(id);
      if (uploadToBusinessBox == null) {
        break missingId;
      }

      id = R.id.uploadToBusinessBoxCheckBox;
      CheckBox uploadToBusinessBoxCheckBox = rootView.findViewById(id);
      if (uploadToBusinessBoxCheckBox == null) {
        break missingId;
      }

      id = R.id.uploadToPrivateBox;
      TextView uploadToPrivateBox = rootView.findViewById(id);
      if (uploadToPrivateBox == null) {
        break missingId;
      }

      id = R.id.uploadToPrivateBoxCheckBox;
      CheckBox uploadToPrivateBoxCheckBox = rootView.findViewById(id);
      if (uploadToPrivateBoxCheckBox == null) {
        break missingId;
      }

      // The root goes in twice, once cast for getRoot and once as rootView_ for the public
      // rootView field; argument order must follow the constructor's parameter list, since many
      // neighbours share a type such as TextView and a swap would still compile.
      return new DialogDeepBoxNewFileBinding((CoordinatorLayout) rootView, bottomLayout,
          commentsContainer, commentsEditText, docTypeContainer, expandCommentsImageView,
          expandInfoImageView, fileNameEditText, folderName, infoContainer, kindTextView,
          layoutHeaderContainer, loadingIndicator, rootView_, sizeContainer, sizeTextView,
          thumbnailImageView, titleText, toolbar, txtTitle, typeSpinner, typeTitle, uploadButton,
          uploadToBoxContainer, uploadToBusinessBox, uploadToBusinessBoxCheckBox,
          uploadToPrivateBox, uploadToPrivateBoxCheckBox);
    }
    // Reached only through a break, so id names the first lookup that returned null;
    // getResourceName turns it into a package:type/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning a partial binding, which keeps the @NonNull promise on every
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
