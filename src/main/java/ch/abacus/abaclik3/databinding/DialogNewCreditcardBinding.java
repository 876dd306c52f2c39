/*
 * Gives typed access to the views of the new-credit-card dialog layout, so callers don't look up
 * ids one by one. Both inflate methods create the layout and pass its root to bind, and bind also
 * accepts a view that is already inflated. bind finds each required child in a fixed order and
 * throws on the first one that is absent. Otherwise it hands them all to the private constructor.
 * instituteView and usageView are wrapped by DialogCreditcardSelectionBinding, so the same pass
 * also checks their own children.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class DialogNewCreditcardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView_;

  @NonNull
  public final DialogCreditcardSelectionBinding instituteView;

  @NonNull
  public final TextInputLayout outlinedTextField;

  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextInputEditText textInput;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final DialogCreditcardSelectionBinding usageView;

  @NonNull
  public final ViewStub viewStub;

  @NonNull
  public final ViewStub viewStubCardBack;

  /**
   * Private, so bind is the only way to get an instance, and bind passes only lookups it has
   * checked for null.
   */
  private DialogNewCreditcardBinding(@NonNull LinearLayout rootView_,
      @NonNull DialogCreditcardSelectionBinding instituteView,
      @NonNull TextInputLayout outlinedTextField, @NonNull LinearLayout rootView,
      @NonNull NestedScrollView scrollView, @NonNull TextInputEditText textInput,
      @NonNull Toolbar toolbar, @NonNull DialogCreditcardSelectionBinding usageView,
      @NonNull ViewStub viewStub, @NonNull ViewStub viewStubCardBack) {
    this.rootView_ = rootView_;
    this.instituteView = instituteView;
    this.outlinedTextField = outlinedTextField;
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.textInput = textInput;
    this.toolbar = toolbar;
    this.usageView = usageView;
    this.viewStub = viewStub;
    this.viewStubCardBack = viewStubCardBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static DialogNewCreditcardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNewCreditcardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build matching layout params
    // without attaching. Attaching is done below, and parent must be non-null when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.dialog_new_creditcard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNewCreditcardBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.instituteView;
      View instituteView;
      instituteView = rootView.findViewById(id);
      if (instituteView == null) {
        break missingId;
      }
      // Binding the nested layout here checks its children right away. If a later lookup in this
      // method fails, this nested binding is discarded with the rest.
      DialogCreditcardSelectionBinding binding_instituteView = DialogCreditcardSelectionBinding.bind(instituteView);

      id = R.id.outlinedTextField;
      TextInputLayout outlinedTextField = rootView.findViewById(id);
      if (outlinedTextField == null) {
        break missingId;
      }

      id = R.id.rootView;
      LinearLayout rootView_ = rootView.findViewById(id);
      if (rootView_ == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.textInput;
      TextInputEditText textInput = rootView.findViewById(id);
      if (textInput == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.usageView;
      View usageView;
      usageView = rootView.findViewById(id);
      if (usageView == null) {
        break missingId;
      }
      DialogCreditcardSelectionBinding binding_usageView = DialogCreditcardSelectionBinding.bind(usageView);

      id = R.id.viewStub;
      ViewStub viewStub = rootView.findViewById(id);
      if (viewStub == null) {
        break missingId;
      }

      id = R.id.viewStubCardBack;
      ViewStub viewStubCardBack = rootView.findViewById(id);
      if (viewStubCardBack == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view passed to bind is not a LinearLayout. It
      // runs only after every lookup succeeds, so a missing child is reported first.
      return new DialogNewCreditcardBinding((LinearLayout) rootView, binding_instituteView,
          outlinedTextField, rootView_, scrollView, textInput, toolbar, binding_usageView, viewStub,
          viewStubCardBack);
    }
    // Reached only through a break, with id still holding the lookup that failed. For example, if
    // toolbar is absent, id is R.id.toolbar and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
