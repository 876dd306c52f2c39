/*
 * Binds attachment_view_activity, whose whole layout is a single ViewPager. The root and
 * attachmentPager are therefore the same object, and bind has no child lookups that could fail.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import ch.abacus.android.abaclik2.R;

public final class AttachmentViewActivityBinding implements ViewBinding {
  @NonNull
  private final ViewPager rootView;

  /**
   * Identical to what getRoot() returns.
   */
  @NonNull
  public final ViewPager attachmentPager;

  private AttachmentViewActivityBinding(@NonNull ViewPager rootView,
      @NonNull ViewPager attachmentPager) {
    this.rootView = rootView;
    this.attachmentPager = attachmentPager;
  }

  @Override
  @NonNull
  public ViewPager getRoot() {
    return rootView;
  }

  @NonNull
  public static AttachmentViewActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttachmentViewActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout params here; adding to it is a separate step below and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.attachment_view_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttachmentViewActivityBinding bind(@NonNull View rootView) {
    // Casting null would succeed and yield a binding holding null views, so a null root is
    // rejected here at once.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root of any other type throws ClassCastException at this cast.
    ViewPager attachmentPager = (ViewPager) rootView;
    return new AttachmentViewActivityBinding((ViewPager) rootView, attachmentPager);
  }
}
