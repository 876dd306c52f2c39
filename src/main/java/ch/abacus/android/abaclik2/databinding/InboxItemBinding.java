/*
 * Holds typed references to the views of the inbox_item layout so callers can reach them without
 * repeated lookups. The one-argument inflate delegates to the three-argument one, which inflates
 * the layout, optionally adds it to a parent, and hands the root to bind. bind is the only caller
 * of the private constructor. It looks up seventeen child views by ID in a fixed order and stops
 * at the first one it cannot find, so a returned binding never holds a null view. All fields are
 * final and set once, so each binding stays tied to the one view tree it was built from.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public final class InboxItemBinding implements ViewBinding {
  /**
   * The root is kept private and exposed only through getRoot, typed as RelativeLayout because
   * bind casts the passed view to that class.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView groupTitle;

  @NonNull
  public final LinearLayout inboxItemAttachmentWrapper;

  @NonNull
  public final TextView inboxItemBody;

  /**
   * Seven IconButton fields follow, from accept through reply-all; each is resolved by its own ID
   * in bind, so the inbox_item layout must contain all seven under these IDs.
   */
  @NonNull
  public final IconButton inboxItemButtonAccept;

  @NonNull
  public final IconButton inboxItemButtonComplete;

  @NonNull
  public final IconButton inboxItemButtonDelete;

  @NonNull
  public final IconButton inboxItemButtonForward;

  @NonNull
  public final IconButton inboxItemButtonReject;

  @NonNull
  public final IconButton inboxItemButtonReply;

  @NonNull
  public final IconButton inboxItemButtonReplyAll;

  @NonNull
  public final TextView inboxItemFrom;

  @NonNull
  public final IconView inboxItemHasAttachment;

  @NonNull
  public final CheckBox inboxItemMultiselectCheckbox;

  @NonNull
  public final ImageView inboxItemPriority;

  @NonNull
  public final TextView inboxItemReceived;

  @NonNull
  public final TextView inboxItemSubject;

  /**
   * slider is the last lookup in bind, so it is only checked after the sixteen views before it
   * were found.
   */
  @NonNull
  public final LayerSliderLayout slider;

  /**
   * Private, so the only way to obtain a binding is through bind, which has already checked every
   * argument for null.
   */
  private InboxItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView groupTitle,
      @NonNull LinearLayout inboxItemAttachmentWrapper, @NonNull TextView inboxItemBody,
      @NonNull IconButton inboxItemButtonAccept, @NonNull IconButton inboxItemButtonComplete,
      @NonNull IconButton inboxItemButtonDelete, @NonNull IconButton inboxItemButtonForward,
      @NonNull IconButton inboxItemButtonReject, @NonNull IconButton inboxItemButtonReply,
      @NonNull IconButton inboxItemButtonReplyAll, @NonNull TextView inboxItemFrom,
      @NonNull IconView inboxItemHasAttachment, @NonNull CheckBox inboxItemMultiselectCheckbox,
      @NonNull ImageView inboxItemPriority, @NonNull TextView inboxItemReceived,
      @NonNull TextView inboxItemSubject, @NonNull LayerSliderLayout slider) {
    this.rootView = rootView;
    this.groupTitle = groupTitle;
    this.inboxItemAttachmentWrapper = inboxItemAttachmentWrapper;
    this.inboxItemBody = inboxItemBody;
    this.inboxItemButtonAccept = inboxItemButtonAccept;
    this.inboxItemButtonComplete = inboxItemButtonComplete;
    this.inboxItemButtonDelete = inboxItemButtonDelete;
    this.inboxItemButtonForward = inboxItemButtonForward;
    this.inboxItemButtonReject = inboxItemButtonReject;
    this.inboxItemButtonReply = inboxItemButtonReply;
    this.inboxItemButtonReplyAll = inboxItemButtonReplyAll;
    this.inboxItemFrom = inboxItemFrom;
    this.inboxItemHasAttachment = inboxItemHasAttachment;
    this.inboxItemMultiselectCheckbox = inboxItemMultiselectCheckbox;
    this.inboxItemPriority = inboxItemPriority;
    this.inboxItemReceived = inboxItemReceived;
    this.inboxItemSubject = inboxItemSubject;
    this.slider = slider;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InboxItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InboxItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.inbox_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InboxItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in field order. For example, if group_title and inbox_item_attachment_wrapper
      // exist but inbox_item_body does not, the break leaves id at R.id.inbox_item_body and no
      // later view is looked up.
      id = R.id.group_title;
      TextView groupTitle = rootView.findViewById(id);
      if (groupTitle == null) {
        break missingId;
      }

      id = R.id.inbox_item_attachment_wrapper;
      LinearLayout inboxItemAttachmentWrapper = rootView.findViewById(id);
      if (inboxItemAttachmentWrapper == null) {
        break missingId;
      }

      id = R.id.inbox_item_body;
      TextView inboxItemBody = rootView.findViewById(id);
      if (inboxItemBody == null) {
        break missingId;
      }

      id = R.id.inbox_item_button_accept;
      // findViewById casts its result to the declared type, so a view with this ID of another
      // class throws ClassCastException here instead of reaching the null check.
      IconButton inboxItemButtonAccept = rootView.findViewById(id);
      if (inboxItemButtonAccept == null) {
        break missingId;
      }

      id = R.id.inbox_item_button_complete;
      IconButton inboxItemButtonComplete = rootView.findViewById(id);
      if (inboxItemButtonComplete == null) {
        break missingId;
      }

      id = R.id.inbox_item_button_delete;
      IconButton inboxItemButtonDelete = rootView.findViewById(id);
      if (inboxItemButtonDelete == null) {
        break missingId;
      }

      id = R.id.inbox_item_button_forward;
      IconButton inboxItemButtonForward = rootView.findViewById(id);
      if (inboxItemButtonForward == null) {
        break missingId;
      }

      id = R.id.inbox_item_button_reject;
      IconButton inboxItemButtonReject = rootView.findViewById(id);
      if (inboxItemButtonReject == null) {
        break missingId;
      }

      id = R.id.inbox_item_button_reply;
      IconButton inboxItemButtonReply = rootView.findViewById(id);
      if (inboxItemButtonReply == null) {
        break missingId;
      }

      id = R.id.inbox_item_button_reply_all;
      IconButton inboxItemButtonReplyAll = rootView.findViewById(id);
      if (inboxItemButtonReplyAll == null) {
        break missingId;
      }

      id = R.id.inbox_item_from;
      TextView inboxItemFrom = rootView.findViewById(id);
      if (inboxItemFrom == null) {
        break missingId;
      }

      id = R.id.inbox_item_has_attachment;
      IconView inboxItemHasAttachment = rootView.findViewById(id);
      if (inboxItemHasAttachment == null) {
        break missingId;
      }

      id = R.id.inbox_item_multiselect_checkbox;
      CheckBox inboxItemMultiselectCheckbox = rootView.findViewById(id);
      if (inboxItemMultiselectCheckbox == null) {
        break missingId;
      }

      id = R.id.inbox_item_priority;
      ImageView inboxItemPriority = rootView.findViewById(id);
      if (inboxItemPriority == null) {
        break missingId;
      }

      id = R.id.inbox_item_received;
      TextView inboxItemReceived = rootView.findViewById(id);
      if (inboxItemReceived == null) {
        break missingId;
      }

      id = R.id.inbox_item_subject;
      TextView inboxItemSubject = rootView.findViewById(id);
      if (inboxItemSubject == null) {
        break missingId;
      }

      id = R.id.slider;
      LayerSliderLayout slider = rootView.findViewById(id);
      if (slider == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the passed view is not a RelativeLayout, even when
      // every child lookup succeeded.
      return new InboxItemBinding((RelativeLayout) rootView, groupTitle, inboxItemAttachmentWrapper,
          inboxItemBody, inboxItemButtonAccept, inboxItemButtonComplete, inboxItemButtonDelete,
          inboxItemButtonForward, inboxItemButtonReject, inboxItemButtonReply,
          inboxItemButtonReplyAll, inboxItemFrom, inboxItemHasAttachment,
          inboxItemMultiselectCheckbox, inboxItemPriority, inboxItemReceived, inboxItemSubject,
          slider);
    }
    // Reached only through a break. getResourceName turns the numeric ID into a package:id/name
    // string, so the example above reports "Missing required view with ID: " followed by the app
    // package and id/inbox_item_body.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
