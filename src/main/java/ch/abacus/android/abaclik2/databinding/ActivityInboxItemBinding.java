/*
 * Binds the activity_inbox_item layout, whose root must be a RelativeLayout, and exposes its text
 * fields, footer, attachment containers and an included app bar. The app bar is held as a nested
 * DefaultAppbarLayoutBinding rather than as a plain view. Both inflate overloads end in bind. bind
 * resolves each id in a fixed order, delegates the app bar's children to
 * DefaultAppbarLayoutBinding.bind, and builds the object only when every required view was found.
 * On the first missing id it throws a NullPointerException naming that id.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class ActivityInboxItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Holds the included app bar as its own binding; its views are reached through this object, not
   * through fields of this class.
   */
  @NonNull
  public final DefaultAppbarLayoutBinding activityInboxItemAppbar;

  @NonNull
  public final TextView activityInboxItemBody;

  @NonNull
  public final TextView activityInboxItemDueDate;

  /**
   * Typed as a RelativeLayout container, not a text view, so content must be added to it or read
   * from its children.
   */
  @NonNull
  public final RelativeLayout activityInboxItemFooter;

  @NonNull
  public final TextView activityInboxItemFrom;

  /**
   * activityInboxItemLayoutAttachments and activityInboxItemScrollviewAttachments are looked up
   * separately, so each is guaranteed present but their parent-child relation is set only by the
   * layout.
   */
  @NonNull
  public final LinearLayout activityInboxItemLayoutAttachments;

  @NonNull
  public final TextView activityInboxItemReceived;

  @NonNull
  public final HorizontalScrollView activityInboxItemScrollviewAttachments;

  @NonNull
  public final TextView activityInboxItemStartDate;

  @NonNull
  public final TextView activityInboxItemSubject;

  @NonNull
  public final TextView activityInboxItemTo;

  private ActivityInboxItemBinding(@NonNull RelativeLayout rootView,
      @NonNull DefaultAppbarLayoutBinding activityInboxItemAppbar,
      @NonNull TextView activityInboxItemBody, @NonNull TextView activityInboxItemDueDate,
      @NonNull RelativeLayout activityInboxItemFooter, @NonNull TextView activityInboxItemFrom,
      @NonNull LinearLayout activityInboxItemLayoutAttachments,
      @NonNull TextView activityInboxItemReceived,
      @NonNull HorizontalScrollView activityInboxItemScrollviewAttachments,
      @NonNull TextView activityInboxItemStartDate, @NonNull TextView activityInboxItemSubject,
      @NonNull TextView activityInboxItemTo) {
    this.rootView = rootView;
    this.activityInboxItemAppbar = activityInboxItemAppbar;
    this.activityInboxItemBody = activityInboxItemBody;
    this.activityInboxItemDueDate = activityInboxItemDueDate;
    this.activityInboxItemFooter = activityInboxItemFooter;
    this.activityInboxItemFrom = activityInboxItemFrom;
    this.activityInboxItemLayoutAttachments = activityInboxItemLayoutAttachments;
    this.activityInboxItemReceived = activityInboxItemReceived;
    this.activityInboxItemScrollviewAttachments = activityInboxItemScrollviewAttachments;
    this.activityInboxItemStartDate = activityInboxItemStartDate;
    this.activityInboxItemSubject = activityInboxItemSubject;
    this.activityInboxItemTo = activityInboxItemTo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInboxItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is not attached and its XML layout_ attributes are not
    // applied until it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInboxItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that inflate returns the RelativeLayout root, which bind must receive.
    // Adding to the parent is done separately.
    View root = inflater.inflate(R.layout.activity_inbox_item, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInboxItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Setting id first means that, after any break, the id is the one whose lookup returned
      // null.
      id = R.id.activity_inbox_item_appbar;
      // Looked up as a plain View because it is the root of an included layout; the typed wrapper
      // is built from it next.
      View activityInboxItemAppbar = rootView.findViewById(R.id.activity_inbox_item_appbar);
      if (activityInboxItemAppbar == null) {
        break missingId;
      }
      // The included layout's children are resolved by DefaultAppbarLayoutBinding.bind, not by the
      // lookups in this method; only the include's root id is checked here.
      DefaultAppbarLayoutBinding binding_activityInboxItemAppbar = DefaultAppbarLayoutBinding.bind(activityInboxItemAppbar);

      id = R.id.activity_inbox_item_body;
      // Lookups run in this fixed order, so if both the body and the subject are missing, only the
      // body's id is reported.
      TextView activityInboxItemBody = rootView.findViewById(R.id.activity_inbox_item_body);
      if (activityInboxItemBody == null) {
        break missingId;
      }

      id = R.id.activity_inbox_item_due_date;
      TextView activityInboxItemDueDate = rootView.findViewById(R.id.activity_inbox_item_due_date);
      if (activityInboxItemDueDate == null) {
        break missingId;
      }

      id = R.id.activity_inbox_item_footer;
      RelativeLayout activityInboxItemFooter = rootView.findViewById(R.id.activity_inbox_item_footer);
      if (activityInboxItemFooter == null) {
        break missingId;
      }

      id = R.id.activity_inbox_item_from;
      TextView activityInboxItemFrom = rootView.findViewById(R.id.activity_inbox_item_from);
      if (activityInboxItemFrom == null) {
        break missingId;
      }

      id = R.id.activity_inbox_item_layout_attachments;
      LinearLayout activityInboxItemLayoutAttachments = rootView.findViewById(R.id.activity_inbox_item_layout_attachments);
      if (activityInboxItemLayoutAttachments == null) {
        break missingId;
      }

      id = R.id.activity_inbox_item_received;
      TextView activityInboxItemReceived = rootView.findViewById(R.id.activity_inbox_item_received);
      if (activityInboxItemReceived == null) {
        break missingId;
      }

      id = R.id.activity_inbox_item_scrollview_attachments;
      // Generic findViewById casts at this assignment, so a view with this id that is not a
      // HorizontalScrollView throws ClassCastException, not the missing-view error.
      HorizontalScrollView activityInboxItemScrollviewAttachments = rootView.findViewById(R.id.activity_inbox_item_scrollview_attachments);
      if (activityInboxItemScrollviewAttachments == null) {
        break missingId;
      }

      id = R.id.activity_inbox_item_start_date;
      TextView activityInboxItemStartDate = rootView.findViewById(R.id.activity_inbox_item_start_date);
      if (activityInboxItemStartDate == null) {
        break missingId;
      }

      id = R.id.activity_inbox_item_subject;
      TextView activityInboxItemSubject = rootView.findViewById(R.id.activity_inbox_item_subject);
      if (activityInboxItemSubject == null) {
        break missingId;
      }

      id = R.id.activity_inbox_item_to;
      TextView activityInboxItemTo = rootView.findViewById(R.id.activity_inbox_item_to);
      if (activityInboxItemTo == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeed; the root is cast to RelativeLayout here, so
      // another root type throws ClassCastException.
      return new ActivityInboxItemBinding((RelativeLayout) rootView, binding_activityInboxItemAppbar,
          activityInboxItemBody, activityInboxItemDueDate, activityInboxItemFooter,
          activityInboxItemFrom, activityInboxItemLayoutAttachments, activityInboxItemReceived,
          activityInboxItemScrollviewAttachments, activityInboxItemStartDate,
          activityInboxItemSubject, activityInboxItemTo);
    }
    // Converts the failing numeric id into its resource name for the exception text, e.g. a name
    // ending in id/activity_inbox_item_to.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
