/*
 * Holds typed references to the views of the message editor layout so callers need not look them
 * up one by one. A caller gets an instance from one of the inflate methods, which inflate
 * R.layout.activity_message_editor and hand the root to bind, or from bind called directly on a
 * tree that already exists. bind looks up each of the thirteen required children by ID in a fixed
 * order and stops at the first one that is absent, throwing with that ID's resource name. Only
 * when every lookup succeeds does it build the instance, and its fields never change after that.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;

public final class ActivityMessageEditorBinding implements ViewBinding {
  /**
   * Root of the bound tree. bind casts the view it receives to CoordinatorLayout, so a root of any
   * other type fails with ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout contentPane;

  @NonNull
  public final FloatingActionButton messageEditorActionSend;

  /**
   * This is not a view but a nested binding built from the view with ID message_editor_appbar, so
   * its children are reached through this object.
   */
  @NonNull
  public final DefaultAppbarLayoutBinding messageEditorAppbar;

  @NonNull
  public final CheckBox messageEditorCheckboxReceipt;

  @NonNull
  public final TextInputEditText messageEditorEdittextBody;

  @NonNull
  public final EditText messageEditorEdittextSubject;

  @NonNull
  public final RelativeLayout messageEditorFooter;

  @NonNull
  public final LinearLayout messageEditorLayoutAccount;

  @NonNull
  public final LinearLayout messageEditorLayoutAttachments;

  @NonNull
  public final HorizontalScrollView messageEditorLayoutScrollviewAttachments;

  @NonNull
  public final LinearLayout messageEditorLayoutTo;

  @NonNull
  public final ScrollView messageEditorMain;

  @NonNull
  public final Spinner messageEditorSpinnerAccount;

  /**
   * Private, so every instance comes from bind, which has already checked each of these arguments
   * for null.
   */
  private ActivityMessageEditorBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout contentPane, @NonNull FloatingActionButton messageEditorActionSend,
      @NonNull DefaultAppbarLayoutBinding messageEditorAppbar,
      @NonNull CheckBox messageEditorCheckboxReceipt,
      @NonNull TextInputEditText messageEditorEdittextBody,
      @NonNull EditText messageEditorEdittextSubject, @NonNull RelativeLayout messageEditorFooter,
      @NonNull LinearLayout messageEditorLayoutAccount,
      @NonNull LinearLayout messageEditorLayoutAttachments,
      @NonNull HorizontalScrollView messageEditorLayoutScrollviewAttachments,
      @NonNull LinearLayout messageEditorLayoutTo, @NonNull ScrollView messageEditorMain,
      @NonNull Spinner messageEditorSpinnerAccount) {
    this.rootView = rootView;
    this.contentPane = contentPane;
    this.messageEditorActionSend = messageEditorActionSend;
    this.messageEditorAppbar = messageEditorAppbar;
    this.messageEditorCheckboxReceipt = messageEditorCheckboxReceipt;
    this.messageEditorEdittextBody = messageEditorEdittextBody;
    this.messageEditorEdittextSubject = messageEditorEdittextSubject;
    this.messageEditorFooter = messageEditorFooter;
    this.messageEditorLayoutAccount = messageEditorLayoutAccount;
    this.messageEditorLayoutAttachments = messageEditorLayoutAttachments;
    this.messageEditorLayoutScrollviewAttachments = messageEditorLayoutScrollviewAttachments;
    this.messageEditorLayoutTo = messageEditorLayoutTo;
    this.messageEditorMain = messageEditorMain;
    this.messageEditorSpinnerAccount = messageEditorSpinnerAccount;
  }

  /**
   * Returns the top view of the bound tree, the same object that was passed to bind.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is attached
   * nowhere.
   */
  @NonNull
  public static ActivityMessageEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMessageEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when a parent is given. The parent then only supplies
    // layout params for the root, and the step below does the attaching.
    View root = inflater.inflate(R.layout.activity_message_editor, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a view is missing the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityMessageEditorBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it still names the view that was
    // not found.
    int id;
    // Any break out of this labeled block skips the return below and lands on the error path.
    // Lookups run in field order, so only the first missing ID is reported: if both the footer and
    // the spinner are absent, the message names message_editor_footer.
    missingId: {
      id = R.id.content_pane;
      LinearLayout contentPane = rootView.findViewById(id);
      if (contentPane == null) {
        break missingId;
      }

      id = R.id.message_editor_action_send;
      FloatingActionButton messageEditorActionSend = rootView.findViewById(id);
      if (messageEditorActionSend == null) {
        break missingId;
      }

      id = R.id.message_editor_appbar;
      View messageEditorAppbar = rootView.findViewById(id);
      if (messageEditorAppbar == null) {
        break missingId;
      }
      // Passes the app bar view found above to the nested binding's bind. This runs before the
      // remaining lookups, so anything it throws comes before a missing checkbox or any later view
      // is reported.
      DefaultAppbarLayoutBinding binding_messageEditorAppbar = DefaultAppbarLayoutBinding.bind(messageEditorAppbar);

      id = R.id.message_editor_checkbox_receipt;
      CheckBox messageEditorCheckboxReceipt = rootView.findViewById(id);
      if (messageEditorCheckboxReceipt == null) {
        break missingId;
      }

      id = R.id.message_editor_edittext_body;
      TextInputEditText messageEditorEdittextBody = rootView.findViewById(id);
      if (messageEditorEdittextBody == null) {
        break missingId;
      }

      id = R.id.message_editor_edittext_subject;
      EditText messageEditorEdittextSubject = rootView.findViewById(id);
      if (messageEditorEdittextSubject == null) {
        break missingId;
      }

      id = R.id.message_editor_footer;
      RelativeLayout messageEditorFooter = rootView.findViewById(id);
      if (messageEditorFooter == null) {
        break missingId;
      }

      id = R.id.message_editor_layout_account;
      LinearLayout messageEditorLayoutAccount = rootView.findViewById(id);
      if (messageEditorLayoutAccount == null) {
        break missingId;
      }

      id = R.id.message_editor_layout_attachments;
      LinearLayout messageEditorLayoutAttachments = rootView.findViewById(id);
      if (messageEditorLayoutAttachments == null) {
        break missingId;
      }

      id = R.id.message_editor_layout_scrollview_attachments;
      HorizontalScrollView messageEditorLayoutScrollviewAttachments = rootView.findViewById(id);
      if (messageEditorLayoutScrollviewAttachments == null) {
        break missingId;
      }

      id = R.id.message_editor_layout_to;
      LinearLayout messageEditorLayoutTo = rootView.findViewById(id);
      if (messageEditorLayoutTo == null) {
        break missingId;
      }

      id = R.id.message_editor_main;
      ScrollView messageEditorMain = rootView.findViewById(id);
      if (messageEditorMain == null) {
        break missingId;
      }

      id = R.id.message_editor_spinner_account;
      Spinner messageEditorSpinnerAccount = rootView.findViewById(id);
      if (messageEditorSpinnerAccount == null) {
        break missingId;
      }

      // The root is cast only after every lookup has succeeded, so a root of the wrong type shows
      // up as ClassCastException rather than as a missing-ID message.
      return new ActivityMessageEditorBinding((CoordinatorLayout) rootView, contentPane,
          messageEditorActionSend, binding_messageEditorAppbar, messageEditorCheckboxReceipt,
          messageEditorEdittextBody, messageEditorEdittextSubject, messageEditorFooter,
          messageEditorLayoutAccount, messageEditorLayoutAttachments,
          messageEditorLayoutScrollviewAttachments, messageEditorLayoutTo, messageEditorMain,
          messageEditorSpinnerAccount);
    }
    // getResourceName turns the int ID back into a name of the form package:type/entry, which
    // makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
