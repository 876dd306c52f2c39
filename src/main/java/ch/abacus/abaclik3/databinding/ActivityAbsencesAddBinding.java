/*
 * Keeps direct references to the views of the absence-entry layout, so callers reach them without
 * repeated lookups. The static inflate methods build the view tree from the layout resource and
 * pass its root to bind. bind looks up each required child by id and hands them all to the private
 * constructor. The fields are final and point at the views inside that tree. A layout change that
 * drops or renames one of these ids therefore fails at bind time with the missing id's name,
 * rather than later as a null reference.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;
import ch.abacus.android.lib.calendar.RangeCalendarView;

public final class ActivityAbsencesAddBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout absenceTypeWrapper;

  @NonNull
  public final RecyclerView attachmentsList;

  @NonNull
  public final RelativeLayout attachmentsWrapper;

  @NonNull
  public final RelativeLayout commentWrapper;

  @NonNull
  public final ImageView imgAttachmentsLeft;

  @NonNull
  public final ImageView imgCommentLeft;

  @NonNull
  public final ImageView imgEnumeratorLeft;

  @NonNull
  public final RangeCalendarView rangeCalendarView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView txtAbsenceType;

  @NonNull
  public final TextView txtAbsenceTypeUnit;

  @NonNull
  public final TextView txtComment;

  /**
   * Called only from bind, and only after every lookup has succeeded, so each public field is
   * non-null for the whole life of the binding.
   */
  private ActivityAbsencesAddBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout absenceTypeWrapper, @NonNull RecyclerView attachmentsList,
      @NonNull RelativeLayout attachmentsWrapper, @NonNull RelativeLayout commentWrapper,
      @NonNull ImageView imgAttachmentsLeft, @NonNull ImageView imgCommentLeft,
      @NonNull ImageView imgEnumeratorLeft, @NonNull RangeCalendarView rangeCalendarView,
      @NonNull Toolbar toolbar, @NonNull TextView txtAbsenceType,
      @NonNull TextView txtAbsenceTypeUnit, @NonNull TextView txtComment) {
    this.rootView = rootView;
    this.absenceTypeWrapper = absenceTypeWrapper;
    this.attachmentsList = attachmentsList;
    this.attachmentsWrapper = attachmentsWrapper;
    this.commentWrapper = commentWrapper;
    this.imgAttachmentsLeft = imgAttachmentsLeft;
    this.imgCommentLeft = imgCommentLeft;
    this.imgEnumeratorLeft = imgEnumeratorLeft;
    this.rangeCalendarView = rangeCalendarView;
    this.toolbar = toolbar;
    this.txtAbsenceType = txtAbsenceType;
    this.txtAbsenceTypeUnit = txtAbsenceTypeUnit;
    this.txtComment = txtComment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAbsencesAddBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to resolve the root's layout attributes
    // against; use the three-argument form when the target parent is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAbsencesAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout parameters for the root;
    // attaching is always false here and done by hand below.
    View root = inflater.inflate(R.layout.activity_absences_add, parent, false);
    // When attachToParent is true, parent must be non-null, otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attach, so if a required view is missing the exception is thrown with
    // the root already added to the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityAbsencesAddBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each step stores the id before calling findViewById, so after a break the variable still
    // holds the id that failed. The checks run in the order written, so if both toolbar and
    // txt_comment are absent, toolbar is the one reported. findViewById searches only rootView and
    // its descendants.
    missingId: {
      id = R.id.absence_type_wrapper;
      RelativeLayout absenceTypeWrapper = rootView.findViewById(id);
      if (absenceTypeWrapper == null) {
        break missingId;
      }

      id = R.id.attachments_list;
      RecyclerView attachmentsList = rootView.findViewById(id);
      if (attachmentsList == null) {
        break missingId;
      }

      id = R.id.attachments_wrapper;
      RelativeLayout attachmentsWrapper = rootView.findViewById(id);
      if (attachmentsWrapper == null) {
        break missingId;
      }

      id = R.id.comment_wrapper;
      RelativeLayout commentWrapper = rootView.findViewById(id);
      if (commentWrapper == null) {
        break missingId;
      }

      id = R.id.img_attachments_left;
      ImageView imgAttachmentsLeft = rootView.findViewById(id);
      if (imgAttachmentsLeft == null) {
        break missingId;
      }

      id = R.id.img_comment_left;
      ImageView imgCommentLeft = rootView.findViewById(id);
      if (imgCommentLeft == null) {
        break missingId;
      }

      id = R.id.img_enumerator_left;
      ImageView imgEnumeratorLeft = rootView.findViewById(id);
      if (imgEnumeratorLeft == null) {
        break missingId;
      }

      id = R.id.range_calendar_view;
      RangeCalendarView rangeCalendarView = rootView.findViewById(id);
      if (rangeCalendarView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txt_absence_type;
      TextView txtAbsenceType = rootView.findViewById(id);
      if (txtAbsenceType == null) {
        break missingId;
      }

      id = R.id.txt_absence_type_unit;
      TextView txtAbsenceTypeUnit = rootView.findViewById(id);
      if (txtAbsenceTypeUnit == null) {
        break missingId;
      }

      id = R.id.txt_comment;
      TextView txtComment = rootView.findViewById(id);
      if (txtComment == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root class throws
      // ClassCastException here even after every child was found.
      return new ActivityAbsencesAddBinding((LinearLayout) rootView, absenceTypeWrapper,
          attachmentsList, attachmentsWrapper, commentWrapper, imgAttachmentsLeft, imgCommentLeft,
          imgEnumeratorLeft, rangeCalendarView, toolbar, txtAbsenceType, txtAbsenceTypeUnit,
          txtComment);
    }
    // Reached only through a break. getResourceName turns the numeric id into a readable name of
    // the form package:id/entry, which goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
