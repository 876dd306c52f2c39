/*
 * Binds the document details screen, whose root is the app's KeyboardAwareLayout. Most fields are
 * direct views: a comment input, folder, project, work-package and geo-object choosers, and row
 * containers. Two fields are themselves bindings for included layouts, built by passing the found
 * sub-view to AttachmentsBinding.bind and FormInputDatetimeViewBinding.bind. bind resolves
 * everything in a fixed order and throws a NullPointerException naming the first ID it cannot
 * find.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.KeyboardAwareLayout;
import ch.abacus.android.abaclik2.widget.NestedScrollCoordinatorLayout;
import ch.abacus.android.lib.widget.ItemView;

import com.google.android.material.textfield.TextInputLayout;

public final class DocumentsDetailsActivityBinding implements ViewBinding {
  @NonNull
  private final KeyboardAwareLayout rootView;

  @NonNull
  public final AttachmentsBinding attachments;

  @NonNull
  public final FormInputDatetimeViewBinding beginDateTimeView;

  @NonNull
  public final TextInputLayout commentText;

  @NonNull
  public final LinearLayout configurableLayout;

  @NonNull
  public final LinearLayout dateTimeRow;

  @NonNull
  public final ItemView folderSpinner;

  @NonNull
  public final ItemView geoObjectChooser;

  @NonNull
  public final NestedScrollCoordinatorLayout keyboardLayoutContentView;

  @NonNull
  public final ItemView projectSpinner;

  @NonNull
  public final ItemView workPackageSpinner;

  private DocumentsDetailsActivityBinding(@NonNull KeyboardAwareLayout rootView,
      @NonNull AttachmentsBinding attachments,
      @NonNull FormInputDatetimeViewBinding beginDateTimeView,
      @NonNull TextInputLayout commentText, @NonNull LinearLayout configurableLayout,
      @NonNull LinearLayout dateTimeRow, @NonNull ItemView folderSpinner,
      @NonNull ItemView geoObjectChooser,
      @NonNull NestedScrollCoordinatorLayout keyboardLayoutContentView,
      @NonNull ItemView projectSpinner, @NonNull ItemView workPackageSpinner) {
    this.rootView = rootView;
    this.attachments = attachments;
    this.beginDateTimeView = beginDateTimeView;
    this.commentText = commentText;
    this.configurableLayout = configurableLayout;
    this.dateTimeRow = dateTimeRow;
    this.folderSpinner = folderSpinner;
    this.geoObjectChooser = geoObjectChooser;
    this.keyboardLayoutContentView = keyboardLayoutContentView;
    this.projectSpinner = projectSpinner;
    this.workPackageSpinner = workPackageSpinner;
  }

  @Override
  @NonNull
  public KeyboardAwareLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DocumentsDetailsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DocumentsDetailsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the KeyboardAwareLayout root itself. A parent is
    // only used for layout parameters unless attachToParent is true, which then needs it non-null.
    View root = inflater.inflate(R.layout.documents_details_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DocumentsDetailsActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.attachments;
      // Looked up as a plain View, because only its existence is checked here. Its children are
      // resolved by the nested binding on the line below.
      View attachments = rootView.findViewById(id);
      if (attachments == null) {
        break missingId;
      }
      // The nested bind runs before the remaining lookups of this method, so the included layout
      // is bound even if a later lookup in this layout then fails.
      AttachmentsBinding binding_attachments = AttachmentsBinding.bind(attachments);

      id = R.id.begin_date_time_view;
      View beginDateTimeView = rootView.findViewById(id);
      if (beginDateTimeView == null) {
        break missingId;
      }
      // Same pattern as the attachments include: the sub-view root goes to the nested binding and
      // only the binding object is kept.
      FormInputDatetimeViewBinding binding_beginDateTimeView = FormInputDatetimeViewBinding.bind(beginDateTimeView);

      id = R.id.comment_text;
      TextInputLayout commentText = rootView.findViewById(id);
      if (commentText == null) {
        break missingId;
      }

      id = R.id.configurable_layout;
      LinearLayout configurableLayout = rootView.findViewById(id);
      if (configurableLayout == null) {
        break missingId;
      }

      id = R.id.date_time_row;
      LinearLayout dateTimeRow = rootView.findViewById(id);
      if (dateTimeRow == null) {
        break missingId;
      }

      id = R.id.folder_spinner;
      ItemView folderSpinner = rootView.findViewById(id);
      if (folderSpinner == null) {
        break missingId;
      }

      id = R.id.geo_object_chooser;
      ItemView geoObjectChooser = rootView.findViewById(id);
      if (geoObjectChooser == null) {
        break missingId;
      }

      id = R.id.keyboard_layout_content_view;
      // The view found must be a NestedScrollCoordinatorLayout or a subclass, or the assignment
      // fails with ClassCastException.
      NestedScrollCoordinatorLayout keyboardLayoutContentView = rootView.findViewById(id);
      if (keyboardLayoutContentView == null) {
        break missingId;
      }

      id = R.id.project_spinner;
      ItemView projectSpinner = rootView.findViewById(id);
      if (projectSpinner == null) {
        break missingId;
      }

      id = R.id.work_package_spinner;
      ItemView workPackageSpinner = rootView.findViewById(id);
      if (workPackageSpinner == null) {
        break missingId;
      }

      // Every lookup has succeeded at this point. The cast requires the root to be a
      // KeyboardAwareLayout.
      return new DocumentsDetailsActivityBinding((KeyboardAwareLayout) rootView,
          binding_attachments, binding_beginDateTimeView, commentText, configurableLayout, dateTimeRow,
          folderSpinner, geoObjectChooser, keyboardLayoutContentView, projectSpinner,
          workPackageSpinner);
    }
    // For example, if folder_spinner is absent, both nested bindings have already been built, id
    // holds R.id.folder_spinner, and the message ends with that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
