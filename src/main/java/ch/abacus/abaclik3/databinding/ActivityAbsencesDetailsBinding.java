/*
 * Binds the views of the absence detail layout, which shows an absence's title, summary, state,
 * comments and attachments, so callers can fill them in through typed fields. Either inflate
 * method creates the view tree and passes its root to bind. bind resolves every required child by
 * id in a fixed order and passes them all to the private constructor. If any lookup returns null,
 * no binding is built; instead an exception names the first missing id. The binding holds no state
 * of its own beyond these final references, so it stays valid only as long as the views it points
 * to are the ones on screen.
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

public final class ActivityAbsencesDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout absenceApproverCommentWrapper;

  @NonNull
  public final RelativeLayout absenceStateWrapper;

  @NonNull
  public final RecyclerView attachmentsList;

  @NonNull
  public final RelativeLayout attachmentsWrapper;

  @NonNull
  public final ImageView imgAbsenceComment;

  @NonNull
  public final ImageView imgAbsenceIcon;

  @NonNull
  public final ImageView imgAbsenceState;

  @NonNull
  public final ImageView imgAttachmentsLeft;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView txtAbsenceApproverComment;

  @NonNull
  public final TextView txtAbsenceComment;

  @NonNull
  public final TextView txtAbsenceState;

  @NonNull
  public final TextView txtAbsenceSummary;

  @NonNull
  public final TextView txtAbsenceTitle;

  /**
   * Private so that instances come only from bind, which checks every view for null before calling
   * it.
   */
  private ActivityAbsencesDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout absenceApproverCommentWrapper,
      @NonNull RelativeLayout absenceStateWrapper, @NonNull RecyclerView attachmentsList,
      @NonNull RelativeLayout attachmentsWrapper, @NonNull ImageView imgAbsenceComment,
      @NonNull ImageView imgAbsenceIcon, @NonNull ImageView imgAbsenceState,
      @NonNull ImageView imgAttachmentsLeft, @NonNull Toolbar toolbar,
      @NonNull TextView txtAbsenceApproverComment, @NonNull TextView txtAbsenceComment,
      @NonNull TextView txtAbsenceState, @NonNull TextView txtAbsenceSummary,
      @NonNull TextView txtAbsenceTitle) {
    this.rootView = rootView;
    this.absenceApproverCommentWrapper = absenceApproverCommentWrapper;
    this.absenceStateWrapper = absenceStateWrapper;
    this.attachmentsList = attachmentsList;
    this.attachmentsWrapper = attachmentsWrapper;
    this.imgAbsenceComment = imgAbsenceComment;
    this.imgAbsenceIcon = imgAbsenceIcon;
    this.imgAbsenceState = imgAbsenceState;
    this.imgAttachmentsLeft = imgAttachmentsLeft;
    this.toolbar = toolbar;
    this.txtAbsenceApproverComment = txtAbsenceApproverComment;
    this.txtAbsenceComment = txtAbsenceComment;
    this.txtAbsenceState = txtAbsenceState;
    this.txtAbsenceSummary = txtAbsenceSummary;
    this.txtAbsenceTitle = txtAbsenceTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same object that was passed to bind, not a copy, so adding it to a window or
    // parent moves these views with it.
    return rootView;
  }

  @NonNull
  public static ActivityAbsencesDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the root's layout attributes are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAbsencesDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater only for layout parameters; the false flag stops the
    // inflater from attaching, and the branch below decides instead.
    View root = inflater.inflate(R.layout.activity_absences_details, parent, false);
    if (attachToParent) {
      // A true flag with a null parent throws NullPointerException from addView, so callers that
      // attach must supply a parent.
      parent.addView(root);
    }
    // bind is called after any attach, so a missing view is reported with the root already inside
    // the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityAbsencesDetailsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The id variable is set before each lookup so that, on a break, it identifies the failing
    // view. For example, if img_absence_state is missing but the views checked before it are
    // present, the break leaves id equal to R.id.img_absence_state and later views are not looked
    // up at all.
    missingId: {
      id = R.id.absence_approver_comment_wrapper;
      RelativeLayout absenceApproverCommentWrapper = rootView.findViewById(id);
      if (absenceApproverCommentWrapper == null) {
        break missingId;
      }

      id = R.id.absence_state_wrapper;
      RelativeLayout absenceStateWrapper = rootView.findViewById(id);
      if (absenceStateWrapper == null) {
        break missingId;
      }

      // These attachment ids also appear in the absence-entry layout; each binding looks them up
      // only under its own root, so the two never pick up each other's views.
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

      id = R.id.img_absence_comment;
      ImageView imgAbsenceComment = rootView.findViewById(id);
      if (imgAbsenceComment == null) {
        break missingId;
      }

      id = R.id.img_absence_icon;
      ImageView imgAbsenceIcon = rootView.findViewById(id);
      if (imgAbsenceIcon == null) {
        break missingId;
      }

      id = R.id.img_absence_state;
      ImageView imgAbsenceState = rootView.findViewById(id);
      if (imgAbsenceState == null) {
        break missingId;
      }

      id = R.id.img_attachments_left;
      ImageView imgAttachmentsLeft = rootView.findViewById(id);
      if (imgAttachmentsLeft == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txt_absence_approver_comment;
      TextView txtAbsenceApproverComment = rootView.findViewById(id);
      if (txtAbsenceApproverComment == null) {
        break missingId;
      }

      id = R.id.txt_absence_comment;
      TextView txtAbsenceComment = rootView.findViewById(id);
      if (txtAbsenceComment == null) {
        break missingId;
      }

      id = R.id.txt_absence_state;
      TextView txtAbsenceState = rootView.findViewById(id);
      if (txtAbsenceState == null) {
        break missingId;
      }

      id = R.id.txt_absence_summary;
      TextView txtAbsenceSummary = rootView.findViewById(id);
      if (txtAbsenceSummary == null) {
        break missingId;
      }

      id = R.id.txt_absence_title;
      TextView txtAbsenceTitle = rootView.findViewById(id);
      if (txtAbsenceTitle == null) {
        break missingId;
      }

      // The root cast to LinearLayout happens only here, after all child lookups, so a missing
      // child is reported before a wrong root class would be.
      return new ActivityAbsencesDetailsBinding((LinearLayout) rootView,
          absenceApproverCommentWrapper, absenceStateWrapper, attachmentsList, attachmentsWrapper,
          imgAbsenceComment, imgAbsenceIcon, imgAbsenceState, imgAttachmentsLeft, toolbar,
          txtAbsenceApproverComment, txtAbsenceComment, txtAbsenceState, txtAbsenceSummary,
          txtAbsenceTitle);
    }
    // Converts the failing numeric id into its resource name so the message points at a layout
    // entry rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
