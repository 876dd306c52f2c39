/*
 * Binds the PDF viewer fragment layout to typed fields: a LinearLayout root holding a zoomable
 * TouchImageView and a row of previous and next buttons. Callers either inflate the layout through
 * one of the inflate overloads or hand an already inflated view to bind. Both paths end in bind,
 * which looks up each required child by ID and builds the immutable binding only when all of them
 * are found. A missing child stops construction with a NullPointerException that names its ID
 * resource.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.TouchImageView;

/**
 * <p>View binding class that provides direct access to its views.</p>
 * <p>You don't need to keep references to the views inside your fragment or activity.
 * Call {@link #inflate(LayoutInflater, ViewGroup, boolean)} to inflate
 * the layout and attach it to a parent view as well.</p>
 */
public final class FragmentShowPdfBinding implements ViewBinding {

  /**
   * Root of the layout, kept private and exposed through getRoot with its concrete LinearLayout
   * type.
   */
  @NonNull private final LinearLayout rootView;

  @NonNull public final TouchImageView fragmentPdfViewerImage;

  @NonNull public final Button fragmentShowPdfButtonNext;

  @NonNull public final Button fragmentShowPdfButtonPrevious;

  @NonNull public final LinearLayout fragmentShowPdfLayoutButtons;

  /**
   * Private so that instances come only from bind, which has already checked each argument for
   * null.
   */
  private FragmentShowPdfBinding(
      @NonNull LinearLayout rootView,
      @NonNull TouchImageView fragmentPdfViewerImage, @NonNull Button fragmentShowPdfButtonNext,
      @NonNull Button fragmentShowPdfButtonPrevious,
      @NonNull LinearLayout fragmentShowPdfLayoutButtons) {
    this.rootView = rootView;
    this.fragmentPdfViewerImage = fragmentPdfViewerImage;
    this.fragmentShowPdfButtonNext = fragmentShowPdfButtonNext;
    this.fragmentShowPdfButtonPrevious = fragmentShowPdfButtonPrevious;
    this.fragmentShowPdfLayoutButtons = fragmentShowPdfLayoutButtons;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShowPdfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always called with attachToParent false, so a non-null parent only supplies
   * layout parameters for the root, and attaching is done separately with addView. Passing true
   * with a null parent throws a NullPointerException at addView.
   */
  @NonNull
  public static FragmentShowPdfBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_show_pdf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShowPdfBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before every lookup, so when a break leaves this labeled block it still holds
    // the ID of the first view not found. Lookups run in field order, so with two missing views
    // only the first is reported.
    missingId: {
      id = R.id.fragment_pdf_viewer_image;
      TouchImageView fragmentPdfViewerImage = rootView.findViewById(id);
      if (fragmentPdfViewerImage == null) {
        break missingId;
      }

      id = R.id.fragment_show_pdf_button_next;
      Button fragmentShowPdfButtonNext = rootView.findViewById(id);
      if (fragmentShowPdfButtonNext == null) {
        break missingId;
      }

      id = R.id.fragment_show_pdf_button_previous;
      Button fragmentShowPdfButtonPrevious = rootView.findViewById(id);
      if (fragmentShowPdfButtonPrevious == null) {
        break missingId;
      }

      id = R.id.fragment_show_pdf_layout_buttons;
      LinearLayout fragmentShowPdfLayoutButtons = rootView.findViewById(id);
      if (fragmentShowPdfLayoutButtons == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given view is not a LinearLayout, for example
      // when bind is handed a child view instead of the layout root.
      return new FragmentShowPdfBinding((LinearLayout) rootView, fragmentPdfViewerImage,
          fragmentShowPdfButtonNext, fragmentShowPdfButtonPrevious, fragmentShowPdfLayoutButtons);
    }
    // getResourceName turns the numeric ID into its "package:id/name" form, so a missing next
    // button gives a message ending in id/fragment_show_pdf_button_next.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
