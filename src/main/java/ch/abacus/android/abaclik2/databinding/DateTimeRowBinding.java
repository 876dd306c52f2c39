/*
 * Holds the date_time_row views: date and time texts, an error view, an IconView, and a server
 * date-time checkbox with its wrapper. Unlike the other bindings here, inflate always attaches the
 * layout straight into a required parent and then binds the parent itself. As a result, getRoot
 * returns that parent. bind accepts any View as root without a cast, and an absent child among its
 * six lookups aborts with a NullPointerException naming it.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconView;

import java.util.Objects;

public final class DateTimeRowBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView date;

  @NonNull
  public final View errorText;

  @NonNull
  public final IconView icon;

  @NonNull
  public final CheckBox serverDateTimeCheckbox;

  @NonNull
  public final LinearLayout serverDateTimeWrapper;

  @NonNull
  public final TextView time;

  private DateTimeRowBinding(@NonNull View rootView, @NonNull TextView date,
      @NonNull View errorText, @NonNull IconView icon, @NonNull CheckBox serverDateTimeCheckbox,
      @NonNull LinearLayout serverDateTimeWrapper, @NonNull TextView time) {
    this.rootView = rootView;
    this.date = date;
    this.errorText = errorText;
    this.icon = icon;
    this.serverDateTimeCheckbox = serverDateTimeCheckbox;
    this.serverDateTimeWrapper = serverDateTimeWrapper;
    this.time = time;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DateTimeRowBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here with a NullPointerException whose message is "parent", before any
    // inflation happens.
    Objects.requireNonNull(parent, "parent");
    // This two-argument inflate attaches the inflated views to parent immediately, so calling it
    // again adds another set of row views to the same parent.
    inflater.inflate(R.layout.date_time_row, parent);
    // Binding the parent means each lookup searches the parent's whole subtree, including any
    // views it held before this inflation.
    return bind(parent);
  }

  @NonNull
  public static DateTimeRowBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      TextView date = rootView.findViewById(R.id.date);
      if (date == null) {
        id = R.id.date;
        break missingId;
      }
      // errorText is kept as a plain View, so callers get no TextView methods on it without a
      // cast.
      View errorText = rootView.findViewById(R.id.errorText);
      if (errorText == null) {
        id = R.id.errorText;
        break missingId;
      }
      IconView icon = rootView.findViewById(R.id.icon);
      if (icon == null) {
        id = R.id.icon;
        break missingId;
      }
      CheckBox serverDateTimeCheckbox = rootView.findViewById(R.id.serverDateTimeCheckbox);
      if (serverDateTimeCheckbox == null) {
        id = R.id.serverDateTimeCheckbox;
        break missingId;
      }
      LinearLayout serverDateTimeWrapper = rootView.findViewById(R.id.serverDateTimeWrapper);
      if (serverDateTimeWrapper == null) {
        id = R.id.serverDateTimeWrapper;
        break missingId;
      }
      TextView time = rootView.findViewById(R.id.time);
      if (time == null) {
        id = R.id.time;
        break missingId;
      }
      return new DateTimeRowBinding(rootView, date, errorText, icon, serverDateTimeCheckbox,
          serverDateTimeWrapper, time);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
