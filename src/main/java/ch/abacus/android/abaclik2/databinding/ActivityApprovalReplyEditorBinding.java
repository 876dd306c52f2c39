/*
 * Collects typed references for the activity_approval_reply_editor layout: a RelativeLayout root,
 * one TextInputEditText, one FloatingActionButton, eight TextViews and a nested binding for the
 * included app bar. inflate builds the tree and hands it to bind, which resolves ids in a fixed
 * order, stops at the first absent one and reports it by name. The app bar view is passed to
 * DefaultAppbarLayoutBinding.bind as soon as it is found, so the nested binding is created before
 * the remaining children are looked up.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;

public final class ActivityApprovalReplyEditorBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextInputEditText activityApprovalReplyEditorEdittext;

  /**
   * Unlike the other fields this holds a binding, not a view; the included layout's children are
   * reached through it.
   */
  @NonNull
  public final DefaultAppbarLayoutBinding activityInboxItemAppbar;

  @NonNull
  public final TextView detailsHeader;

  @NonNull
  public final TextView end;

  @NonNull
  public final TextView endHalfDay;

  @NonNull
  public final FloatingActionButton messageEditorActionSend;

  @NonNull
  public final TextView requestText;

  @NonNull
  public final TextView requestedAt;

  @NonNull
  public final TextView start;

  @NonNull
  public final TextView startHalfDay;

  @NonNull
  public final TextView type;

  private ActivityApprovalReplyEditorBinding(@NonNull RelativeLayout rootView,
      @NonNull TextInputEditText activityApprovalReplyEditorEdittext,
      @NonNull DefaultAppbarLayoutBinding activityInboxItemAppbar,
      @NonNull TextView detailsHeader, @NonNull TextView end, @NonNull TextView endHalfDay,
      @NonNull FloatingActionButton messageEditorActionSend, @NonNull TextView requestText,
      @NonNull TextView requestedAt, @NonNull TextView start, @NonNull TextView startHalfDay,
      @NonNull TextView type) {
    this.rootView = rootView;
    this.activityApprovalReplyEditorEdittext = activityApprovalReplyEditorEdittext;
    this.activityInboxItemAppbar = activityInboxItemAppbar;
    this.detailsHeader = detailsHeader;
    this.end = end;
    this.endHalfDay = endHalfDay;
    this.messageEditorActionSend = messageEditorActionSend;
    this.requestText = requestText;
    this.requestedAt = requestedAt;
    this.start = start;
    this.startHalfDay = startHalfDay;
    this.type = type;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityApprovalReplyEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityApprovalReplyEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout parameters. Attaching happens below through addView,
    // which fails on a null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_approval_reply_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityApprovalReplyEditorBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps the id of the view that was not found.
    int id;
    missingId: {
      id = R.id.activity_approval_reply_editor_edittext;
      TextInputEditText activityApprovalReplyEditorEdittext = rootView.findViewById(id);
      if (activityApprovalReplyEditorEdittext == null) {
        break missingId;
      }

      id = R.id.activity_inbox_item_appbar;
      // Looked up as a plain View because only the nested binding is kept. This view becomes the
      // root handed to the nested bind.
      View activityInboxItemAppbar = rootView.findViewById(id);
      if (activityInboxItemAppbar == null) {
        break missingId;
      }
      // Any exception from the nested bind passes straight out of this method, so in that case
      // none of the ids below are checked.
      DefaultAppbarLayoutBinding binding_activityInboxItemAppbar = DefaultAppbarLayoutBinding.bind(activityInboxItemAppbar);

      id = R.id.details_header;
      TextView detailsHeader = rootView.findViewById(id);
      if (detailsHeader == null) {
        break missingId;
      }

      id = R.id.end;
      TextView end = rootView.findViewById(id);
      if (end == null) {
        break missingId;
      }

      id = R.id.end_half_day;
      TextView endHalfDay = rootView.findViewById(id);
      if (endHalfDay == null) {
        break missingId;
      }

      id = R.id.message_editor_action_send;
      FloatingActionButton messageEditorActionSend = rootView.findViewById(id);
      if (messageEditorActionSend == null) {
        break missingId;
      }

      id = R.id.request_text;
      TextView requestText = rootView.findViewById(id);
      if (requestText == null) {
        break missingId;
      }

      id = R.id.requested_at;
      TextView requestedAt = rootView.findViewById(id);
      if (requestedAt == null) {
        break missingId;
      }

      id = R.id.start;
      TextView start = rootView.findViewById(id);
      if (start == null) {
        break missingId;
      }

      id = R.id.start_half_day;
      TextView startHalfDay = rootView.findViewById(id);
      if (startHalfDay == null) {
        break missingId;
      }

      id = R.id.type;
      TextView type = rootView.findViewById(id);
      if (type == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order. Eight of them are TextViews, so a
      // swap would still compile and put views in the wrong fields.
      return new ActivityApprovalReplyEditorBinding((RelativeLayout) rootView,
          activityApprovalReplyEditorEdittext, binding_activityInboxItemAppbar, detailsHeader, end,
          endHalfDay, messageEditorActionSend, requestText, requestedAt, start, startHalfDay, type);
    }
    // id holds the last value assigned before the break. For example, if every lookup through
    // requested_at succeeded but start did not, the message names R.id.start.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
