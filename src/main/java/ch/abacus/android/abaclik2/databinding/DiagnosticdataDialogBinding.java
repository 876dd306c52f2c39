/*
 * Binds the diagnosticdata_dialog layout, rooted at a RelativeLayout, to seven child views: title,
 * description and footer texts, a RadioGroup of options, a ScrollView, a button row container and
 * a confirm Button. Callers get an instance either by inflating through one of the two inflate
 * overloads or by passing an already inflated root to bind. Both routes end in the same sequence
 * of checked lookups. The holder keeps only references, so the views stay owned by their hierarchy
 * while the fields stay final once set.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

/**
 * Instances come only from bind, since the constructor is private, so each field refers to a view
 * actually found under the root.
 */
public final class DiagnosticdataDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button diagnosticdataBConfirm;

  @NonNull
  public final TextView diagnosticdataDesc;

  @NonNull
  public final TextView diagnosticdataFooter;

  @NonNull
  public final RadioGroup diagnosticdataOptions;

  @NonNull
  public final ScrollView diagnosticdataScroller;

  @NonNull
  public final TextView diagnosticdataTitle;

  @NonNull
  public final LinearLayout layButtons;

  private DiagnosticdataDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull Button diagnosticdataBConfirm, @NonNull TextView diagnosticdataDesc,
      @NonNull TextView diagnosticdataFooter, @NonNull RadioGroup diagnosticdataOptions,
      @NonNull ScrollView diagnosticdataScroller, @NonNull TextView diagnosticdataTitle,
      @NonNull LinearLayout layButtons) {
    this.rootView = rootView;
    this.diagnosticdataBConfirm = diagnosticdataBConfirm;
    this.diagnosticdataDesc = diagnosticdataDesc;
    this.diagnosticdataFooter = diagnosticdataFooter;
    this.diagnosticdataOptions = diagnosticdataOptions;
    this.diagnosticdataScroller = diagnosticdataScroller;
    this.diagnosticdataTitle = diagnosticdataTitle;
    this.layButtons = layButtons;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiagnosticdataDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the returned root carries no layout params
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiagnosticdataDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching even when attachToParent is true, and addView
    // follows afterwards. Inflating with attach true would return the parent instead of the dialog
    // root.
    View root = inflater.inflate(R.layout.diagnosticdata_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiagnosticdataDialogBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      // The confirm button is checked first and lay_buttons last, so a layout lacking both reports
      // diagnosticdata_b_confirm.
      Button diagnosticdataBConfirm = rootView.findViewById(R.id.diagnosticdata_b_confirm);
      if (diagnosticdataBConfirm == null) {
        id = R.id.diagnosticdata_b_confirm;
        break missingId;
      }
      TextView diagnosticdataDesc = rootView.findViewById(R.id.diagnosticdata_desc);
      if (diagnosticdataDesc == null) {
        id = R.id.diagnosticdata_desc;
        break missingId;
      }
      TextView diagnosticdataFooter = rootView.findViewById(R.id.diagnosticdata_footer);
      if (diagnosticdataFooter == null) {
        id = R.id.diagnosticdata_footer;
        break missingId;
      }
      RadioGroup diagnosticdataOptions = rootView.findViewById(R.id.diagnosticdata_options);
      if (diagnosticdataOptions == null) {
        id = R.id.diagnosticdata_options;
        break missingId;
      }
      ScrollView diagnosticdataScroller = rootView.findViewById(R.id.diagnosticdata_scroller);
      if (diagnosticdataScroller == null) {
        id = R.id.diagnosticdata_scroller;
        break missingId;
      }
      TextView diagnosticdataTitle = rootView.findViewById(R.id.diagnosticdata_title);
      if (diagnosticdataTitle == null) {
        id = R.id.diagnosticdata_title;
        break missingId;
      }
      LinearLayout layButtons = rootView.findViewById(R.id.lay_buttons);
      if (layButtons == null) {
        id = R.id.lay_buttons;
        break missingId;
      }
      // The ClassCastException from this cast can only come after all seven lookups have
      // succeeded, so a wrong root type is reported after any missing-id problem.
      return new DiagnosticdataDialogBinding((RelativeLayout) rootView, diagnosticdataBConfirm,
          diagnosticdataDesc, diagnosticdataFooter, diagnosticdataOptions, diagnosticdataScroller,
          diagnosticdataTitle, layButtons);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
