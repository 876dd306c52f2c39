/*
 * Binds the fragment_edit_datarecord layout, whose root is a ScrollView, to a LinearLayout of
 * fields and two TextViews for text and title. inflate creates the view and passes it to bind,
 * which looks up the fields container, then the text view, then the title view. A binding is
 * returned only when all three exist; otherwise a NullPointerException names the first one
 * missing.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class FragmentEditDatarecordBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Found by id anywhere below the ScrollView, since findViewById searches the whole subtree, so
   * it need not be the scroll view's direct child.
   */
  @NonNull
  public final LinearLayout fragmentEditDatarecordFields;

  @NonNull
  public final TextView fragmentEditDatarecordTextviewText;

  @NonNull
  public final TextView fragmentEditDatarecordTextviewTitle;

  private FragmentEditDatarecordBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout fragmentEditDatarecordFields,
      @NonNull TextView fragmentEditDatarecordTextviewText,
      @NonNull TextView fragmentEditDatarecordTextviewTitle) {
    this.rootView = rootView;
    this.fragmentEditDatarecordFields = fragmentEditDatarecordFields;
    this.fragmentEditDatarecordTextviewText = fragmentEditDatarecordTextviewText;
    this.fragmentEditDatarecordTextviewTitle = fragmentEditDatarecordTextviewTitle;
  }

  /**
   * The return type is narrowed to ScrollView, so callers get the scroll container without a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditDatarecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditDatarecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false, so the parent only supplies layout params; the addView below attaches the
    // view, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_edit_datarecord, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditDatarecordBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If the text and title views are both missing, id stops at
    // R.id.fragment_edit_datarecord_textview_text, so only that name is reported.
    missingId: {
      id = R.id.fragment_edit_datarecord_fields;
      LinearLayout fragmentEditDatarecordFields = rootView.findViewById(id);
      if (fragmentEditDatarecordFields == null) {
        break missingId;
      }

      id = R.id.fragment_edit_datarecord_textview_text;
      TextView fragmentEditDatarecordTextviewText = rootView.findViewById(id);
      if (fragmentEditDatarecordTextviewText == null) {
        break missingId;
      }

      id = R.id.fragment_edit_datarecord_textview_title;
      TextView fragmentEditDatarecordTextviewTitle = rootView.findViewById(id);
      if (fragmentEditDatarecordTextviewTitle == null) {
        break missingId;
      }

      return new FragmentEditDatarecordBinding((ScrollView) rootView, fragmentEditDatarecordFields,
          fragmentEditDatarecordTextviewText, fragmentEditDatarecordTextviewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
