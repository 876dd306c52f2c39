/*
 * Binds the fragment_branch layout to typed fields: its LinearLayout root and two TextViews for
 * text and title. inflate builds the layout and hands it to bind, and bind can also be called on a
 * view already inflated from that layout. Children are looked up by id in a fixed order, and a
 * binding is returned only when all of them are found.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class FragmentBranchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView fragmentBranchTextviewText;

  @NonNull
  public final TextView fragmentBranchTextviewTitle;

  private FragmentBranchBinding(@NonNull LinearLayout rootView,
      @NonNull TextView fragmentBranchTextviewText, @NonNull TextView fragmentBranchTextviewTitle) {
    this.rootView = rootView;
    this.fragmentBranchTextviewText = fragmentBranchTextviewText;
    this.fragmentBranchTextviewTitle = fragmentBranchTextviewTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBranchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBranchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets it shape the root's layout params, while
    // addView below does the attaching, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_branch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBranchBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so a break leaves it on the id that failed; a layout lacking
    // only the title view yields a message naming fragment_branch_textview_title.
    missingId: {
      id = R.id.fragment_branch_textview_text;
      TextView fragmentBranchTextviewText = rootView.findViewById(id);
      if (fragmentBranchTextviewText == null) {
        break missingId;
      }

      id = R.id.fragment_branch_textview_title;
      TextView fragmentBranchTextviewTitle = rootView.findViewById(id);
      if (fragmentBranchTextviewTitle == null) {
        break missingId;
      }

      return new FragmentBranchBinding((LinearLayout) rootView, fragmentBranchTextviewText,
          fragmentBranchTextviewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
