/*
 * Inflates or wraps the PDF view layout and binds a page-count text view and a VerticalViewPager
 * under a FrameLayout root. bind looks up the text view first and the pager second. It returns
 * only when both exist and otherwise raises a NullPointerException naming the absent ID, so a
 * binding always carries both views.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.pdf.VerticalViewPager;

public final class FragmentPdfViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView pageCount;

  @NonNull
  public final VerticalViewPager pdfPager;

  private FragmentPdfViewBinding(@NonNull FrameLayout rootView, @NonNull TextView pageCount,
      @NonNull VerticalViewPager pdfPager) {
    this.rootView = rootView;
    this.pageCount = pageCount;
    this.pdfPager = pdfPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPdfViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPdfViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, but attaching waits for the explicit addView, which needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_pdf_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPdfViewBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the error can name the first missing view.
    int id;
    // If pageCount is missing, the pager is never looked up and the message names pageCount; if
    // only the pager is missing, id holds R.id.pdfPager when the break jumps past the return.
    missingId: {
      id = R.id.pageCount;
      TextView pageCount = rootView.findViewById(id);
      if (pageCount == null) {
        break missingId;
      }

      id = R.id.pdfPager;
      VerticalViewPager pdfPager = rootView.findViewById(id);
      if (pdfPager == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException here, after both children were
      // already found.
      return new FragmentPdfViewBinding((FrameLayout) rootView, pageCount, pdfPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
