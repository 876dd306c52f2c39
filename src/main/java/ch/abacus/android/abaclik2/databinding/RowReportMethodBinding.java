/*
 * Binds the row_report_method layout: a LinearLayout root holding an ImageView and a TextView.
 * inflate builds the tree and gives its root to bind, which finds both children and returns the
 * holder or throws a NullPointerException naming the absent id.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class RowReportMethodBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView text1;

  private RowReportMethodBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
      @NonNull TextView text1) {
    this.rootView = rootView;
    this.icon = icon;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowReportMethodBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowReportMethodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; addView attaches the root afterward, so a
    // non-null parent is needed when attachToParent is true.
    View root = inflater.inflate(R.layout.row_report_method, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowReportMethodBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      // The icon is checked first, so when both views are missing, the exception names the icon
      // id.
      id = R.id.icon;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      // This id comes from the platform's android.R rather than the app's R, so the layout must
      // use the framework id for this TextView, and a failure reports a name in the android
      // package.
      id = android.R.id.text1;
      TextView text1 = rootView.findViewById(id);
      if (text1 == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the row's root is not a LinearLayout.
      return new RowReportMethodBinding((LinearLayout) rootView, icon, text1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
